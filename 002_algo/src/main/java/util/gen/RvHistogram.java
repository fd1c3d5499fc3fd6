package util.gen;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import util.logging.Rvlog;

/**
 * Histogram of values in bins of equal width: bin i counts the values in
 * [xMin + i * step, xMin + (i + 1) * step).
 */
public class RvHistogram
{
	private int[] m_histo;
	private double m_xMin;
	private double m_step;
	private long m_nbRecords;
	private Object m_userData;

	/** Empty histogram of size bins */
	public RvHistogram(int size, double step, double xMin)
	{
		m_histo = new int[Math.max(0, size)];
		m_step = step;
		m_xMin = xMin;
	}

	/** Histogram of the values whose flag is not 0 (all values when flags is null), with the given bins */
	public RvHistogram(double[] values, short[] flags, int size, double step, double xMin)
	{
		this(size, step, xMin);
		for (int i = 0; i < values.length; i++)
			if (flags == null || flags[i] != 0)
				addRecord(values[i]);
	}

	/** Histogram of size bins spanning the range of the values whose flag is not 0 */
	public RvHistogram(double[] values, short[] flags, int size)
	{
		this(size, 1, 0);
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < values.length; i++)
			if (flags == null || flags[i] != 0)
			{
				min = Math.min(min, values[i]);
				max = Math.max(max, values[i]);
			}
		if (min > max)
			return;
		m_xMin = min;
		m_step = max > min ? (max - min) / size : 1;
		for (int i = 0; i < values.length; i++)
			if (flags == null || flags[i] != 0)
				addRecord(Math.max(min, Math.min(values[i], max - m_step / 2)));
	}

	/** Histogram over given bins */
	public RvHistogram(int[] histogram, double xMin, double xMax, double step, long nbRecords, int yMax)
	{
		m_histo = histogram;
		m_xMin = xMin;
		m_step = step;
		m_nbRecords = nbRecords;
	}

	/**
	 * Counts value in its bin
	 * @return the index of the bin, outside [0, size) when the value is out of range (not counted)
	 */
	public int addRecord(double value)
	{
		int index = (int) Math.floor((value - m_xMin) / m_step);
		if (index >= 0 && index < m_histo.length)
		{
			m_histo[index]++;
			m_nbRecords++;
		}
		return index;
	}

	/** The largest count of a bin */
	public int getMaxCount()
	{
		int max = 0;
		for (int v : m_histo)
			max = Math.max(max, v);
		return max;
	}

	/**
	 * Draws the first nbBins bins as bars (maxCount fills the height) in the PNG file filename,
	 * the bins of marks in red
	 */
	public void save(int nbBins, int maxCount, String filename, List<Integer> marks)
	{
		int w = Math.max(1, Math.min(nbBins, m_histo.length)), h = 100;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < w; i++)
		{
			int top = maxCount > 0 ? h - h * m_histo[i] / maxCount : h;
			for (int y = Math.max(0, top); y < h; y++)
				image.setRGB(i, y, marks.contains(i) ? 0xFF0000 : 0xFFFFFF);
		}
		try
		{
			ImageIO.write(image, "png", new File(filename));
		}
		catch (IOException e)
		{
			Rvlog.logger.error(Rvlog.toString(e));
		}
	}

	public int[] getHistogram()
	{
		return m_histo;
	}

	public int getHistoVal(int i)
	{
		return m_histo[i];
	}

	public double getHistoXMin()
	{
		return m_xMin;
	}

	public double getHistoStep()
	{
		return m_step;
	}

	public long getHistoNbRecords()
	{
		return m_nbRecords;
	}

	public Object getUserData()
	{
		return m_userData;
	}

	public void setUserData(Object userData)
	{
		m_userData = userData;
	}

	/**
	 * Histogram of the peaks: each bin holds the sum of the bins within integralRange / 2 of it
	 * when that sum is a local maximum, 0 elsewhere.
	 * @param bKeepOnlyTheBigOnes drop the peaks below pruneRatio times the highest one
	 */
	public RvHistogram getPicHistogram(int integralRange, boolean bKeepOnlyTheBigOnes, double pruneRatio)
	{
		int n = m_histo.length;
		int half = Math.max(0, integralRange / 2);
		int[] sum = new int[n];
		for (int i = 0; i < n; i++)
			for (int k = Math.max(0, i - half); k <= Math.min(n - 1, i + half); k++)
				sum[i] += m_histo[k];
		int[] pics = new int[n];
		int maxPic = 0;
		for (int i = 0; i < n; i++)
		{
			boolean bPic = sum[i] > 0 && (i == 0 || sum[i] >= sum[i - 1]) && (i == n - 1 || sum[i] > sum[i + 1]);
			if (bPic)
			{
				pics[i] = sum[i];
				maxPic = Math.max(maxPic, sum[i]);
			}
		}
		if (bKeepOnlyTheBigOnes)
			for (int i = 0; i < n; i++)
				if (pics[i] < pruneRatio * maxPic)
					pics[i] = 0;
		RvHistogram ret = new RvHistogram(pics, m_xMin, m_xMin + n * m_step, m_step, m_nbRecords, maxPic);
		return ret;
	}

	/** Lines "xMin:: v", "step:: v", "nbRecords:: v", "values:: a,b,..." read back by createFrom */
	public List<String> getDescriptionAsList()
	{
		List<String> lines = new ArrayList<>();
		lines.add("xMin:: " + m_xMin);
		lines.add("step:: " + m_step);
		lines.add("nbRecords:: " + m_nbRecords);
		StringBuilder sb = new StringBuilder("values:: ");
		for (int i = 0; i < m_histo.length; i++)
			sb.append(i > 0 ? "," : "").append(m_histo[i]);
		lines.add(sb.toString());
		return lines;
	}

	/**
	 * Histogram from the lines of getDescriptionAsList, in their order, whole or with only the values after
	 * their tags, as RvMeanSquareFitParameters.fromString keeps them; null when they are fewer than four
	 */
	public static RvHistogram createFrom(String description)
	{
		String[] lines = description.split("\n");
		if (lines.length < 4)
			return null;
		String[] v = new String[4];
		for (int i = 0; i < 4; i++)
		{
			String[] kv = lines[i].split("::", 2);
			v[i] = kv[kv.length - 1].trim();
		}
		double xMin = Double.parseDouble(v[0]), step = Double.parseDouble(v[1]);
		String[] s = v[3].isEmpty() ? new String[0] : v[3].split(",");
		int[] values = new int[s.length];
		for (int i = 0; i < s.length; i++)
			values[i] = Integer.parseInt(s[i].trim());
		return new RvHistogram(values, xMin, xMin + values.length * step, step, Long.parseLong(v[2]), 0);
	}
}
