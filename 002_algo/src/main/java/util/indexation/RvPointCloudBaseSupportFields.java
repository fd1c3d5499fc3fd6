package util.indexation;

import unnamed.PropertyMap;
import unnamed.AppPaths;
import io.files.CloudFileFormat;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tasks.RvTask;

import util.gen.RvBoundingBox;
import util.logging.Rvlog;

/**
 * Reads and writes point records as ASCII clouds (XYZ, PTS): "x y z" then either a grey level
 * or the red, green and blue levels (0-255); PTS adds the number of points as first line and an
 * intensity before the colour.
 */
public class RvPointCloudBaseSupportFields
{
	/** Appends one line per record: "x y z grey" when bGrayscale, otherwise "x y z r g b" */
	public static void appendRecordsAscii(BufferedWriter writer, List<IRvSpatialIndexingRecord> records, boolean bGrayscale) throws IOException
	{
		for (IRvSpatialIndexingRecord rec : records)
		{
			Color c = new Color(rec.getColor());
			String xyz = String.format(Locale.ROOT, "%.4f %.4f %.4f", rec.getXD(), rec.getYD(), rec.getZD());
			writer.write(bGrayscale ? xyz + " " + c.getRed() : xyz + " " + c.getRed() + " " + c.getGreen() + " " + c.getBlue());
			writer.newLine();
		}
	}

	/**
	 * Writes records to path in format
	 * @return "NB POINTS HR" and "BOUNDING BOX", or null on a write error or a cancellation
	 */
	public static PropertyMap createPointCloudFile(List<IRvSpatialIndexingRecord> records, Path path, RvTask task, CloudFileFormat format)
	{
		RvBoundingBox bb = new RvBoundingBox();
		if (path.getParent() != null)
			AppPaths.createDirectories(path.getParent());
		try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8))
		{
			if (format == CloudFileFormat.PTS)
			{
				writer.write(String.valueOf(records.size()));
				writer.newLine();
			}
			boolean bGrayscale = records.stream().allMatch(r -> {
				Color c = new Color(r.getColor());
				return c.getRed() == c.getGreen() && c.getRed() == c.getBlue();
			});
			appendRecordsAscii(writer, records, bGrayscale);
			bb.add(records);
		}
		catch (IOException e)
		{
			Rvlog.logger.error(Rvlog.toString(e));
			return null;
		}
		if (task != null && task.isRequestingCancellation())
			return null;
		PropertyMap mgr = new PropertyMap();
		mgr.put("NB POINTS HR", records.size());
		mgr.put("BOUNDING BOX", bb);
		return mgr;
	}

	/**
	 * Reads an ASCII cloud: lines of 3 (x y z), 4 (x y z grey), 6 (x y z r g b) or 7 (x y z
	 * intensity r g b) numbers; other lines (such as the count of a PTS file) are skipped
	 */
	public static List<IRvMutableSpatialIndexingRecord> readPointCloudFile(Path path) throws IOException
	{
		List<IRvMutableSpatialIndexingRecord> ret = new ArrayList<>();
		try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] t = line.trim().split("[\\s,;]+");
				if (t.length != 3 && t.length != 4 && t.length != 6 && t.length != 7)
					continue;
				try
				{
					float x = Float.parseFloat(t[0]), y = Float.parseFloat(t[1]), z = Float.parseFloat(t[2]);
					int color = 0xFFFFFFFF;
					if (t.length == 4)
					{
						int g = clamp(Integer.parseInt(t[3]));
						color = new Color(g, g, g).getRGB();
					}
					else if (t.length >= 6)
					{
						int k = t.length - 3;
						color = new Color(clamp(Integer.parseInt(t[k])), clamp(Integer.parseInt(t[k + 1])), clamp(Integer.parseInt(t[k + 2]))).getRGB();
					}
					ret.add(new IRvSpatialIndexingRecord.Default(x, y, z, color, -1, 0));
				}
				catch (NumberFormatException e)
				{
					// not a point line
				}
			}
		}
		return ret;
	}

	private static int clamp(int v)
	{
		return Math.max(0, Math.min(255, v));
	}
}
