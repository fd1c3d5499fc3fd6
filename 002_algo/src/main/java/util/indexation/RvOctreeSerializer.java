package util.indexation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import octree.RvPointCloudOctree;

import util.logging.Rvlog;

/**
 * Reads and writes the cells of an indexed cloud in a folder: files "cell&lt;n&gt;.oc", each an
 * int count then, per point, x, y, z (float), colour, layer id and flags (int).
 */
public class RvOctreeSerializer<T extends RvPointCloudOctree>
{
	public static final String CELL_PREFIX = "cell";
	public static final String CELL_EXT = ".oc";
	/** Points per cell file */
	public static final int CELL_CAPACITY = 1000000;

	private final T m_target;
	private final Path m_rootDir;
	private String m_name;
	private Consumer<Float> m_progressHandler;

	public RvOctreeSerializer(Class<T> clazz, Path rootDir)
	{
		try
		{
			m_target = clazz.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException(e);
		}
		m_rootDir = rootDir;
	}

	public T getTarget()
	{
		return m_target;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	/** Receives the share of cells read, from 0 to 1; null for none */
	public void setProgressHandler(Consumer<Float> progressHandler)
	{
		m_progressHandler = progressHandler;
	}

	/**
	 * Fills the target with the points of the cells of the folder
	 * @throws IllegalArgumentException when the folder does not exist or a cell cannot be read
	 */
	public void buildOctreeFromFolder()
	{
		if (m_rootDir == null || !Files.isDirectory(m_rootDir))
			throw new IllegalArgumentException("No indexed cloud in " + m_rootDir);
		List<Path> cells = new ArrayList<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(m_rootDir, CELL_PREFIX + "*" + CELL_EXT))
		{
			ds.forEach(cells::add);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(e);
		}
		cells.sort(null);
		List<IRvMutableSpatialIndexingRecord> records = new ArrayList<>();
		for (int i = 0; i < cells.size(); i++)
		{
			try (DataInputStream dis = new DataInputStream(new BufferedInputStream(Files.newInputStream(cells.get(i)))))
			{
				int nb = dis.readInt();
				for (int k = 0; k < nb; k++)
					records.add(new IRvSpatialIndexingRecord.Default(dis.readFloat(), dis.readFloat(), dis.readFloat(), dis.readInt(), dis.readInt(), dis.readInt()));
			}
			catch (IOException e)
			{
				Rvlog.logger.error("Cannot read " + cells.get(i) + ": " + Rvlog.toString(e));
				throw new IllegalArgumentException(e);
			}
			if (m_progressHandler != null)
				m_progressHandler.accept((i + 1) / (float) cells.size());
		}
		m_target.build(records);
	}

	/** Writes records as the cells of folder */
	public static void writeCells(List<? extends IRvSpatialIndexingRecord> records, Path folder) throws IOException
	{
		Files.createDirectories(folder);
		for (int c = 0; c * CELL_CAPACITY < Math.max(1, records.size()); c++)
		{
			int from = c * CELL_CAPACITY, to = Math.min(records.size(), from + CELL_CAPACITY);
			try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(folder.resolve(CELL_PREFIX + c + CELL_EXT)))))
			{
				dos.writeInt(to - from);
				for (IRvSpatialIndexingRecord rec : records.subList(from, to))
				{
					dos.writeFloat(rec.getX());
					dos.writeFloat(rec.getY());
					dos.writeFloat(rec.getZ());
					dos.writeInt(rec.getColor());
					dos.writeInt(rec.getId());
					dos.writeInt(rec.getFields());
				}
			}
		}
	}
}
