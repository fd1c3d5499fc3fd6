package pov;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import util.picking.CanvasDimensions;

/**
 * Kind of an image of a panoramic station: its mode (colour, grey, depth), its canvas
 * (high resolution, or that of the depth buffer), whether it is a mask, whether it is split into
 * a grid of mipmap tiles, and for a tile its column and row (-1 for the whole image).
 */
public final class LocImageType
{
	public static final LocImageType HIGH_RES_COLOR = new LocImageType(RvLocator.ImageMode.COLOR, CanvasDimensions.HIGH_RES, false);
	public static final LocImageType HIGH_RES_BW = new LocImageType(RvLocator.ImageMode.GRAY, CanvasDimensions.HIGH_RES, false);
	public static final LocImageType HIGH_RES_DEPTH = new LocImageType(RvLocator.ImageMode.DEPTH, CanvasDimensions.HIGH_RES, false);
	public static final LocImageType HIGH_RES_COLOR_MASK = HIGH_RES_COLOR.setMask(true);
	public static final LocImageType HIGH_RES_BW_MASK = HIGH_RES_BW.setMask(true);
	public static final LocImageType Z_RES_COLOR_MASK = new LocImageType(RvLocator.ImageMode.COLOR, CanvasDimensions.Z_RES, true);
	public static final LocImageType Z_RES_BW_MASK = new LocImageType(RvLocator.ImageMode.GRAY, CanvasDimensions.Z_RES, true);
	/** The kinds a station may have, tiles aside */
	public static final LocImageType[] VALUES = { HIGH_RES_COLOR, HIGH_RES_BW, HIGH_RES_DEPTH, HIGH_RES_COLOR_MASK, HIGH_RES_BW_MASK, Z_RES_COLOR_MASK,
			Z_RES_BW_MASK };

	private final RvLocator.ImageMode m_mode;
	private final CanvasDimensions m_canvas;
	private final boolean m_bMask;
	private final boolean m_bMipMapMulti;
	private final int m_col;
	private final int m_row;

	private LocImageType(RvLocator.ImageMode mode, CanvasDimensions canvas, boolean bMask, boolean bMipMapMulti, int col, int row)
	{
		m_mode = mode;
		m_canvas = canvas;
		m_bMask = bMask;
		m_bMipMapMulti = bMipMapMulti;
		m_col = col;
		m_row = row;
	}

	private LocImageType(RvLocator.ImageMode mode, CanvasDimensions canvas, boolean bMask)
	{
		this(mode, canvas, bMask, false, -1, -1);
	}

	/** type, as the tile (col, row) of its grid; (-1, -1) for the whole image */
	public LocImageType(LocImageType type, int col, int row)
	{
		this(type.m_mode, type.m_canvas, type.m_bMask, type.m_bMipMapMulti, col, row);
	}

	/** The tile (col, row) of this image, of a grid of several tiles when bMulti */
	public LocImageType mipMap(int col, int row, boolean bMulti)
	{
		return new LocImageType(m_mode, m_canvas, m_bMask, bMulti, col, row);
	}

	public RvLocator.ImageMode getMode()
	{
		return m_mode;
	}

	public CanvasDimensions getCanvasDim()
	{
		return m_canvas;
	}

	public boolean isMask()
	{
		return m_bMask;
	}

	/** Whether this is a tile of a grid */
	public boolean isMipMap()
	{
		return m_col >= 0;
	}

	/** Whether the image is split into a grid of several tiles */
	public boolean isMipMapMulti()
	{
		return m_bMipMapMulti;
	}

	/** Whether this is the first tile of its grid */
	public boolean isFirst()
	{
		return m_col == 0 && m_row == 0;
	}

	public boolean isRegularColor()
	{
		return m_mode == RvLocator.ImageMode.COLOR && !m_bMask;
	}

	public LocImageType setMask(boolean bMask)
	{
		return new LocImageType(m_mode, m_canvas, bMask, m_bMipMapMulti, m_col, m_row);
	}

	public LocImageType setMode(RvLocator.ImageMode mode)
	{
		return new LocImageType(mode, m_canvas, m_bMask, m_bMipMapMulti, m_col, m_row);
	}

	public void write(DataOutputStream dos) throws IOException
	{
		dos.writeUTF(m_mode.name());
		dos.writeUTF(m_canvas.name());
		dos.writeBoolean(m_bMask);
		dos.writeBoolean(m_bMipMapMulti);
		dos.writeInt(m_col);
		dos.writeInt(m_row);
	}

	public static LocImageType read(DataInputStream dis) throws IOException
	{
		return new LocImageType(RvLocator.ImageMode.valueOf(dis.readUTF()), CanvasDimensions.valueOf(dis.readUTF()), dis.readBoolean(), dis.readBoolean(),
				dis.readInt(), dis.readInt());
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof LocImageType t && t.m_mode == m_mode && t.m_canvas == m_canvas && t.m_bMask == m_bMask && t.m_bMipMapMulti == m_bMipMapMulti
				&& t.m_col == m_col && t.m_row == m_row;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(m_mode, m_canvas, m_bMask, m_bMipMapMulti, m_col, m_row);
	}

	/** E.g. HIGH_RES_COLOR, Z_RES_BW_MASK, HIGH_RES_COLOR_2_0 for a tile */
	@Override
	public String toString()
	{
		return m_canvas + "_" + (m_mode == RvLocator.ImageMode.GRAY ? "BW" : m_mode.name()) + (m_bMask ? "_MASK" : "") + (isMipMap() ? "_" + m_col + "_" + m_row : "");
	}
}
