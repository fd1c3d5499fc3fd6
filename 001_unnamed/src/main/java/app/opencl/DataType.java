package app.opencl;

/** The OpenCL element types of device buffers, with their size in bytes. */
public enum DataType
{
	CL_CHAR(1), CL_UCHAR(1), CL_INT(4), CL_FLOAT(4);

	public final int size;

	DataType(int size)
	{
		this.size = size;
	}
}
