package unnamed;

import java.io.FileFilter;

/**
 * A filter of files by type.
 */
public interface IFileFilter extends FileFilter {

	/**
	 * @return the extension of the accepted files, with its dot
	 */
	String getExtension();
}
