package unnamed;

import geometry.Point22;

import imaging.FilterType;
import imaging.ScanMode;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jogamp.java3d.BoundingBox;

/**
 * The settings of the image and point caches: the most cache levels a file keeps, and what the point-cache builder
 * reads (the scan files), where it writes, and the shape of its octree.
 */
public class CacheSettings {

	public IndexType indexType = IndexType.UNDEFINED;
	public PointFormat pointFormat = PointFormat.XYZ_RGB;
	/** The scan file, list or folder the sources are read from ({@link IndexType}). */
	public Path sourcePath;
	public List<ScanSource> sourceList;
	public Predicate<ScanSource> sourceFilter;
	/** The cache folder. */
	public Path storagePath;
	public String indexName;
	/** The cube of the octree; unset: the box of the points. */
	public BoundingBox initialBounds;
	/** A leaf's cells a side; with {@link #minNodeSize} the side of a leaf. */
	public int bucketSize;
	public float minNodeSize;
	public float tolerance;
	public int maxLevel;
	public int minLevel;
	public int levelStep;
	/** The points above which a leaf is kept in its own file, not in the cache file. */
	public long threshold;
	public long maxFileSize = Long.MAX_VALUE;
	public int maxThreads = 1;
	public int minValue;
	public Point22 origin;
	public ScanMode scanMode;
	public FilterType filterType;
	public boolean enabled;
	public boolean optionEnabled;
	public Date createdAt = new Date();
	public Consumer<String> callback;
	/** The E57 files whose scans go into the cache. */
	public List<E57Reader> geometry;
	/** The point-cache tool's second spacing, its format and stack size. */
	public float minY;
	public int format;
	public short stack;
	public boolean flagA;
	public boolean flagB;
	/** Keeps the measured points whose ray from the scanner it accepts; unset: all. */
	public Predicate<PointRay> pointFilter;
	/** The output options by name ({@link OptionFactory}). */
	public Map<String, Object> options;

	/** @return settings of one thread a processor, leaves of 1,000 points, 8 levels of 1 cm cells at the least */
	public static CacheSettings createDefault() {
		CacheSettings settings = new CacheSettings();
		settings.minNodeSize = 0.01f;
		settings.bucketSize = 10;
		settings.maxLevel = 8;
		settings.maxThreads = Runtime.getRuntime().availableProcessors();
		settings.threshold = 1000;
		return settings;
	}

	public void setThreads(Map<String, Object> options) {
		this.options = options;
	}

	/** @param blockSize the number of threads that read and write the blocks of points (MainFrame2 hands its thread count) */
	public void setBlockSize(int blockSize) {
		maxThreads = blockSize;
	}

	/** @param name the name of the index; @param limit the most cache levels a file keeps */
	public void setText(String name, int limit) {
		indexName = name;
		setLimit(limit);
	}

	private int limit;

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/** @return the most levels a file of the given format keeps: the one limit of the settings, 0 for none set */
	public int getLimit(String format) {
		return limit;
	}
}
