package pov.panoramic;

import pov.LocImageType;

import util.images.IRvFileExt;

/**
 * Layout of the images of a panoramic station: the grid of tiles of its colour image (1 x 1 for
 * one image) and the prefix of its image files (null: the name of the station).
 */
public class PanoLocParams
{
	private final int m_numCols;
	private final int m_numRows;
	private final String m_prefix;

	public PanoLocParams(int numCols, int numRows, String prefix)
	{
		m_numCols = numCols;
		m_numRows = numRows;
		m_prefix = prefix;
	}

	public int getNumCols()
	{
		return m_numCols;
	}

	public int getNumRows()
	{
		return m_numRows;
	}

	public String getImageSlicePrefix()
	{
		return m_prefix;
	}

	/** Name of the file of the image of key, e.g. ST1_HIGH_RES_COLOR.jpg */
	public String generateImageFileOriginalName(LocImageType key, String prefix, IRvFileExt ext)
	{
		return prefix + "_" + key + ext.getDotExt();
	}
}
