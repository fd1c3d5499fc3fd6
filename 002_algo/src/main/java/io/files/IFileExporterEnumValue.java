package io.files;

import util.images.IRvFileExt;

/**
 * A file format that the program can export, with its main extension.
 */
public interface IFileExporterEnumValue
{
	IRvFileExt getExtensionMain();
}
