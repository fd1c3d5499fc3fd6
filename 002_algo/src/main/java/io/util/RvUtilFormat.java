package io.util;

import util.images.IRvFileExt;

/**
 * Extensions of the files of the program.
 */
public class RvUtilFormat
{
	public static final IRvFileExt.RvFileExt EXT_XML = new IRvFileExt.RvFileExt("xml");
	/** launch file of a survey project */
	public static final IRvFileExt.RvFileExt EXT_MYP = new IRvFileExt.RvFileExt("myp");
	/** launch file of a virtual survey */
	public static final IRvFileExt.RvFileExt EXT_VYP = new IRvFileExt.RvFileExt("vyp");
}
