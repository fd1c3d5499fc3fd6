package util.indexation;

import tuples.Points;

/**
 * A point of a cloud: coordinates, colour (ARGB), intensity, layer id (the id of the station that
 * scanned it) and a bit field of flags.
 */
public interface IRvSpatialIndexingRecord
{
	float getX();

	float getY();

	float getZ();

	default double getXD()
	{
		return getX();
	}

	default double getYD()
	{
		return getY();
	}

	default double getZD()
	{
		return getZ();
	}

	default Points.Point3d getCoordsD()
	{
		return new Points.Point3d(getXD(), getYD(), getZD());
	}

	/** ARGB colour, opaque white when the record has none */
	default int getColor()
	{
		return 0xFFFFFFFF;
	}

	/** Intensity in [0, 1], the grey level of the colour when the record has none */
	default float getIntensity()
	{
		int c = getColor();
		return (((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF)) / (3 * 255f);
	}

	/** Layer (station) id, -1 when unknown */
	default int getId()
	{
		return -1;
	}

	default int getFields()
	{
		return 0;
	}

	default boolean isAnyFieldTrue(int mask)
	{
		return (getFields() & mask) != 0;
	}

	/** Coordinates only, in double precision */
	class SimpleCoord3D implements IRvSpatialIndexingRecord
	{
		public double x, y, z;

		public SimpleCoord3D(double x, double y, double z)
		{
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public float getX()
		{
			return (float) x;
		}

		public float getY()
		{
			return (float) y;
		}

		public float getZ()
		{
			return (float) z;
		}

		@Override
		public double getXD()
		{
			return x;
		}

		@Override
		public double getYD()
		{
			return y;
		}

		@Override
		public double getZD()
		{
			return z;
		}
	}

	/** Point in a plane */
	class SimpleCoord2D extends SimpleCoord3D
	{
		public SimpleCoord2D(double x, double y)
		{
			super(x, y, 0);
		}
	}

	/** Coordinates of a record */
	class Coord3D extends SimpleCoord3D
	{
		public Coord3D(IRvSpatialIndexingRecord rec)
		{
			super(rec.getXD(), rec.getYD(), rec.getZD());
		}

		public Coord3D(Points.Point3d p)
		{
			super(p.x, p.y, p.z);
		}
	}

	/** Coordinates and colour of a record */
	class ColoredCoord3D extends Coord3D
	{
		private final int m_color;

		public ColoredCoord3D(IRvSpatialIndexingRecord rec)
		{
			super(rec);
			m_color = rec.getColor();
		}

		@Override
		public int getColor()
		{
			return m_color;
		}
	}

	/** Full, mutable copy of a record */
	class Default implements IRvMutableSpatialIndexingRecord
	{
		private float m_x, m_y, m_z;
		private int m_color = 0xFFFFFFFF;
		private int m_id = -1;
		private int m_fields;
		private int m_normalPacked;

		public Default()
		{
		}

		public Default(float x, float y, float z, int color, int id, int fields)
		{
			set(x, y, z, color);
			m_id = id;
			m_fields = fields;
		}

		public Default(IRvSpatialIndexingRecord rec)
		{
			this(rec.getX(), rec.getY(), rec.getZ(), rec.getColor(), rec.getId(), rec.getFields());
			if (rec instanceof Default)
				m_normalPacked = ((Default) rec).getNormalPacked();
		}

		public float getX()
		{
			return m_x;
		}

		public float getY()
		{
			return m_y;
		}

		public float getZ()
		{
			return m_z;
		}

		@Override
		public int getColor()
		{
			return m_color;
		}

		@Override
		public int getId()
		{
			return m_id;
		}

		@Override
		public int getFields()
		{
			return m_fields;
		}

		@Override
		public void set(float x, float y, float z, int color)
		{
			m_x = x;
			m_y = y;
			m_z = z;
			m_color = color;
		}

		@Override
		public void setColor(int color)
		{
			m_color = color;
		}

		@Override
		public void setNormalPacked(int normalPacked)
		{
			m_normalPacked = normalPacked;
		}

		public int getNormalPacked()
		{
			return m_normalPacked;
		}
	}
}
