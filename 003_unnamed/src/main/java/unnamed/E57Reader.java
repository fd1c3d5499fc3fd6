/*
 * Opens a scan archive, parses its XML scene description into named point layers, layer bounds and
 * image entries, and serves point samples one at a time or in blocks. open validates the path,
 * then runs readFile before parseScene, because parseScene and every sampling method read through
 * the archive entry that readFile stores in fileInfo. Layers sit in a name-sorted map, while
 * firstLayer keeps the first layer in document order. main prints sample points, times point
 * iteration against block iteration, and exports either a text point dump with depth and color
 * images or the scan's stored images.
 */
package unnamed;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Quaternion;
import geometry.Rotation;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteOrder;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a scan file: its XML scene description, its point layers and its
 * images.
 */
public class E57Reader {
	/**
	 * Sums pointCount over every layer. An empty layer map yields -1 rather than 0, so a caller
	 * can tell that nothing was parsed apart from layers that hold no points.
	 */
	public long totalSampleCount() {
		if (layersByName == null || layersByName.size() <= 0)
			return -1;

		long sum = 0;
		for (SectionInfo si : layersByName.values()) {
			sum += si.pointCount;
		}
		return sum;
	}

	/**
	 * Returns 0 instead of throwing when parsing fails with NumberFormatException, and logs only
	 * when warn is true. The warning quotes the text only when it is non-null, and names the
	 * message only when it is non-empty.
	 */
	public static float parseFloat(String text, String message, boolean warn) {
		float i = 0;
		try {
			i = Float.parseFloat(text);
		} catch (NumberFormatException e) {
			if (warn == true) {
				String details = "";
				if (text != null)
					details = strings[73] + text + "";

				if (message == null || message.equals(""))
					AppLog.logger.warn(strings[1] + details);
				else
					AppLog.logger.warn(strings[2] + message + details);
			}
		}
		return i;
	}

	/**
	 * Same fallback as parseFloat: a malformed value becomes 0.0, so a bad value cannot be told
	 * from a real zero unless warn is on.
	 */
	public static double parseDouble(String text, String message, boolean warn) {
		double i = 0;
		try {
			i = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			if (warn == true) {
				String details = "";
				if (text != null)
					details = strings[39] + text + "";

				if (message != null && !message.equals(""))
					AppLog.logger.warn(strings[53] + message + details);
				else
					AppLog.logger.warn(strings[32] + details);
			}
		}
		return i;
	}

	/**
	 * Text outside the int range also yields 0, because Integer.parseInt reports overflow as a
	 * NumberFormatException; "3000000000" returns 0.
	 */
	public static int parseInt(String text, String message, boolean warn) {
		int i = 0;
		try {
			i = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			if (warn == true) {
				String details = "";
				if (text != null)
					details = strings[39] + text + "";

				if (message != null && !message.equals(""))
					AppLog.logger.warn(strings[35] + message + details);
				else
					AppLog.logger.warn(strings[69] + details);
			}
		}
		return i;
	}

	/**
	 * Same contract as parseInt, for long values. Text with a decimal point, such as "1.5", is
	 * rejected and returns 0.
	 */
	public static long parseLong(String text, String message, boolean warn) {
		long i = 0;
		try {
			i = Long.parseLong(text);
		} catch (NumberFormatException e) {
			if (warn == true) {
				String details = "";
				if (text != null)
					details = strings[39] + text + "";

				if (message != null && !message.equals(""))
					AppLog.logger.warn(strings[10] + message + details);
				else
					AppLog.logger.warn(strings[54] + details);
			}
		}
		return i;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File f) {
		file = f;
	}

	public String fileType = strings[62];
	static int maxCount = 1000;
	/**
	 * When true and a layer carries an index, parseScene appends that index to the layer name, but
	 * only in files with more than one layer element.
	 */
	public static boolean prefixNames = false;
	static final ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
	/**
	 * Holds 10^0 through 10^9, all within int range. appendFixed indexes this table by precision,
	 * so precision must lie in 0..9.
	 */
	static private final int[] powersOfTen = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000 };

	File file = null;

	/**
	 * Holds the optional section record from the raw-data element, stored under one fixed key from
	 * the string table.
	 */
	private Map<String, SectionInfo> sectionsByName = new TreeMap<String, SectionInfo>();

	/**
	 * Keyed by each layer's final, de-duplicated name. Because this is a TreeMap, getLayers
	 * iterates in name order, not in file order.
	 */
	private Map<String, ScanPoint> layersByName = new TreeMap<String, ScanPoint>();
	/**
	 * The first layer created in document order. It is the fallback for getLayer and the layer
	 * that main works on.
	 */
	private ScanPoint firstLayer;

	/**
	 * Set by readFile. parseScene and every sampling method read through it, so it must be set
	 * before any of them runs.
	 */
	ArchiveEntry fileInfo;
	private List<ImageEntry> imageEntries;
	/**
	 * Filled by parseScene with two transformed corner points for each layer that has a bounds
	 * element.
	 */
	private TransformList transformList;

	public Collection<ScanPoint> getLayers() {
		return layersByName.values();
	}

	/**
	 * An unknown name falls back to firstLayer, so the result is null only when no layer was
	 * parsed.
	 */
	public ScanPoint getLayer(String name) {
		if (layersByName.containsKey(name))
			return layersByName.get(name);

		return firstLayer;
	}

	/**
	 * Private, so instances come only from open, which also loads and parses the file.
	 */
	private E57Reader(File file) {
		setFile(file);
	}

	/**
	 * Returns a bit mask with ones as the lower order bits.
	 */
	private static long bitMask(int bitCount) {
		// For bitCount 3, the loop sets bits 0, 1 and 2, giving 7. A count of 0 gives 0.
		int mask = 0;
		for (int i = 0; i < bitCount; i++)
			mask |= (1 << i);
		return mask;
	}

	private void readFile() throws FileNotFoundException, IOException {
		fileInfo = FileArchive.open(getFile());
	}

	/**
	 * Builds all layer, bounds and image state from the scene XML and returns the XML text, or
	 * null when the XML does not parse. An IOException while reading layers is logged and skipped,
	 * and image entries are still read afterwards.
	 */
	private String parseScene(boolean saveXml) throws FileNotFoundException,
			IOException {
		byte[] data = FileArchive.readBytes(getFile(), fileInfo);

		// The raw XML is written next to the source file, under the source's base name plus a
		// fixed suffix. Failures here are logged at debug level and do not stop parsing.
		if (saveXml == true) {
			String text = new String(data);
			String xmlFileName = FilenameUtils
					.getBaseName(file.getName()) + strings[72];
			Path parentPath = file.toPath().getParent();
			File out = parentPath.resolve(xmlFileName).toFile();

			// Writing the scene description next to the source file
			try {
				if (!out.exists())
					out.createNewFile();
			} catch (IOException e) {
				AppLog.logger.debug(AppLog.stackTrace(e));
			}

			try (PrintWriter pw = new PrintWriter(out)) {
				pw.println(text);
			} catch (FileNotFoundException e) {
				AppLog.logger.debug(AppLog.stackTrace(e));
			}
		}

		Document scene = FileArchive.parseXml(data);
		if (scene == null)
			return null;

		// DOM normalize merges adjacent text nodes, so getTextContent and the child loops below
		// see each value as a single node.
		scene.getDocumentElement().normalize();

		Element root = scene.getDocumentElement();
		// Only the first raw-data element is used.
		Element rawData = (Element) root.getElementsByTagName(strings[36]).item(0);

		// Reading the scan layer information
		try {

			Element sectionElement = (Element) rawData.getElementsByTagName(
					strings[23]).item(0);
			// The section element is optional. When it is present, the data element found two
			// levels below it becomes a SectionInfo.
			if (sectionElement != null) {
				Element sectionData = (Element) ((Element) sectionElement
						.getElementsByTagName(strings[7]).item(0))
						.getElementsByTagName(strings[70]).item(0);
				SectionInfo section = new SectionInfo(this, sectionData);
				sectionsByName.put(strings[37], section);
			}

			transformList = new TransformList();

			NodeList layerNodes = rawData
					.getElementsByTagName(strings[63]);
			// Each layer element yields a name, an optional index, at most one ScanPoint built
			// from its first data element, and up to two bounds corners.
			for (int i = 0; i < layerNodes.getLength(); i++) {
				Node node = layerNodes.item(i);
				if (node instanceof Element) {
					Element element = (Element) node;
					String idx = "";
					NodeList indexNodes = element.getElementsByTagName(strings[46]);
					if (indexNodes != null && indexNodes.getLength() > 0) {
						idx = indexNodes.item(0).getTextContent();
						while (idx.startsWith(""))
							idx = idx.substring(1);

						while (idx.length() < 3)
							idx = "" + idx;
					}

					// A layer without a name element is named after the scan file's base name.
					String layerName = FilenameUtils.getBaseName(file.getName());

					NodeList nameNodes = element.getElementsByTagName(strings[47]);
					if (nameNodes != null && nameNodes.getLength() > 0) {
						layerName = nameNodes.item(0).getTextContent();

						// Name clashes are resolved only when the file has more than one layer
						// element.
						if (layerNodes.getLength() > 1) {
							if (prefixNames == true && idx.equals("") == false) {
								layerName += "" + idx;
							}

							// If that name was used, append incrementing
							// numbers until the name doesn't exist.
							String candidate = layerName;
							int usedCount = 0;
							// Suppose three layers are all named Scan. The second becomes Scan
							// plus the separator and 1, and the third becomes Scan plus the
							// separator and 2. This works because each attempt rebuilds the
							// candidate from the unsuffixed name with a higher counter.
							while (layersByName.containsKey(candidate)) {
								usedCount++;
								candidate = layerName + strings[64]
										+ usedCount;
							}

							layerName = candidate;
						}
					}

					NodeList layerDataNodes = element
							.getElementsByTagName(strings[9]);
					if (layerDataNodes != null && layerDataNodes.getLength() > 0) {
						// The ScanPoint receives its data element, the whole layer element, the
						// final name and the index text.
						ScanPoint scanPoint = new ScanPoint(this,
								(Element) layerDataNodes.item(0), element,
								layerName, idx);
						layersByName.put(layerName, scanPoint);
						// Only the first layer in document order that has a data element becomes
						// firstLayer; later layers never replace it.
						if (firstLayer == null)
							firstLayer = scanPoint;
					}

					// Reading the bounds of the layer
					Element boundsElement = (Element) element
							.getElementsByTagName(strings[60]).item(0);
					if (boundsElement != null) {

						// Any bound that is missing from the XML stays 0.
						double minX = 0;
						double minY = 0;
						double minZ = 0;
						double maxX = 0;
						double maxY = 0;
						double maxZ = 0;

						NodeList children = boundsElement.getChildNodes();
						// Children are matched by tag name, so their order in the file does not
						// matter, and unknown tags are skipped.
						for (int j = 0; j < children.getLength(); j++) {
							Node childNode = children.item(j);
							if (childNode instanceof Element) {
								ElementValue values = new ElementValue(
										(Element) childNode);
								String nodeName = childNode.getNodeName();
								if (nodeName.equals(strings[18]))
									minX = values.getValue().doubleValue();
								else if (nodeName.equals(strings[61]))
									maxX = values.getValue().doubleValue();
								else if (nodeName.equals(strings[0]))
									minY = values.getValue().doubleValue();
								else if (nodeName.equals(strings[71]))
									maxY = values.getValue().doubleValue();
								else if (nodeName.equals(strings[67]))
									minZ = values.getValue().doubleValue();
								else if (nodeName.equals(strings[48]))
									maxZ = values.getValue().doubleValue();
							}
						}

						// Both corners pass through the layer's own transform, so the stored
						// points are transformed positions, not the raw XML values.
						Matrix4 m = layersByName.get(layerName).getTransform();

						Point32 originPosition = ArrayCombiner.toCoordinate(minX,
								minY, minZ, m);
						Point32 maxPosition = ArrayCombiner.toCoordinate(maxX, maxY,
								maxZ, m);

						// For each layer, the minimum corner is appended before the maximum
						// corner.
						transformList.add(NullResult.toPoint(originPosition));
						transformList.add(NullResult.toPoint(maxPosition));
					}
				}
			}
		} catch (IOException e) {
			AppLog.logger.debug(AppLog.stackTrace(e));
		}

		// Reading scan layer image data
		Element imageListElement = (Element) root.getElementsByTagName(strings[15])
				.item(0);
		// Without an image-list element, imageEntries stays null.
		if (imageListElement != null) {
			NodeList imageNodes = imageListElement.getElementsByTagName(strings[31]);
			Logger logger = AppLog.logger;
			int imageCount = imageNodes.getLength();
			logger.info(strings[13] + imageCount);
			imageEntries = new ArrayList<ImageEntry>(imageNodes.getLength());
			for (int i = 0; i < imageNodes.getLength(); i++) {
				Node node = imageNodes.item(i);

				ImageEntry info = new ImageEntry(this, node);
				imageEntries.add(info);
			}
		}

		// The bytes are decoded again with the platform default charset, the same decoding used
		// for the saved copy.
		return new String(data);
	}

	/**
	 * Reads up to count samples from the start of the layer. A negative count, or one above
	 * pointCount, reads the whole layer. Each call opens a new reader, so repeated calls start
	 * again from the first point.
	 */
	public Sample2[] readSamples(SectionInfo scanLayer, int count)
			throws IOException {
		if (count < 0 || count > scanLayer.pointCount)
			count = (int) scanLayer.pointCount;

		Sample2[] range = new Sample2[count];
		SampleReader reader = new SampleReader(getFile(), scanLayer,
				fileInfo.options);

		for (int i = 0; i < count; i++) {
			range[i] = reader.next();
		}
		reader.close();

		return range;
	}

	public long forEachSample(SectionInfo scanLayer, Consumer<Sample2> consumer,
			long count) throws IOException, Exception {
		// Same clamping as readSamples, so -1 means the whole layer.
		if (count < 0 || count > scanLayer.pointCount)
			count = (int) scanLayer.pointCount;

		SampleReader reader = new SampleReader(getFile(), scanLayer,
				fileInfo.options);

		int read = 0;
		// Stops at count or when the reader runs out, whichever comes first.
		while (read < count && reader.hasNext()) {
			consumer.accept(reader.next());
			read++;
		}
		reader.close();

		// Returns the reader's own tally rather than the local counter.
		return reader.samplesRead;
	}

	/**
	 * Hands the consumer blocks until limit is used up or the reader runs out. A negative limit
	 * means the whole layer.
	 */
	public long forEachBlock(SectionInfo scanLayer,
			Consumer<SampleBlock> consumer, int blocksize, long limit)
			throws IOException, Exception {
		if (limit < 0 || limit > scanLayer.pointCount)
			limit = (int) scanLayer.pointCount;

		SampleReader reader = new SampleReader(getFile(), scanLayer,
				fileInfo.options);
		// The do-while always requests at least one block, even when limit is 0. limit shrinks by
		// a full blocksize per block, so with limit 125376 and blocksize 1000 the loop requests
		// 126 blocks.
		do {
			SampleBlock block = reader.nextBlock(blocksize);
			consumer.accept(block);
			limit -= (long) blocksize;
		} while (limit > 0 && reader.hasNext());
		reader.close();

		return reader.samplesRead;
	}

	/**
	 * Writes the header that precedes the point lines: width, height, the translation, the three
	 * rotation rows, the same rows again in two other formats, and the translation once more.
	 */
	private void writeLayerHeader(PrintWriter pw, ScanPoint sp) {
		pw.println(String.format(strings[5], sp.getWidth()).replace("",
				""));
		pw.println(String.format(strings[26], sp.getHeight()).replace(
				"", ""));

		pw.println(String.format(strings[11], sp.translation.x,
				sp.translation.y, sp.translation.z).replace("", ""));
		pw.println(String.format(strings[52], sp.rotation.m00, sp.rotation.m01,
				sp.rotation.m02).replace("", ""));
		pw.println(String.format(strings[52], sp.rotation.m10, sp.rotation.m11,
				sp.rotation.m12).replace("", ""));
		pw.println(String.format(strings[52], sp.rotation.m20, sp.rotation.m21,
				sp.rotation.m22).replace("", ""));

		pw.println(String.format(strings[27], sp.rotation.m00, sp.rotation.m01,
				sp.rotation.m02).replace("", ""));
		pw.println(String.format(strings[21], sp.rotation.m10, sp.rotation.m11,
				sp.rotation.m12).replace("", ""));
		pw.println(String.format(strings[21], sp.rotation.m20, sp.rotation.m21,
				sp.rotation.m22).replace("", ""));

		pw.println(String.format(strings[51], sp.translation.x,
				sp.translation.y, sp.translation.z).replace("", ""));

	}

	public static E57Reader openPath(Path path, boolean convertMasks) {
		return open(path.toFile(), convertMasks);
	}

	/**
	 * Throws IllegalArgumentException for a null file, a missing file, or a name without the
	 * expected extension. The extension check runs on the lowercased path, so its case does not
	 * matter. Returns null when reading or parsing throws IOException.
	 */
	public static E57Reader open(File file, boolean convertMasks) {
		if (file == null)
			throw new IllegalArgumentException(strings[8]);

		if (!file.exists())
			throw new IllegalArgumentException(strings[16]);

		if (!file.toString().toLowerCase().endsWith(strings[58]))
			throw new IllegalArgumentException(strings[33]);

		Logger logger = AppLog.logger;
		String filePath = file.getAbsolutePath();
		logger.info(strings[30] + filePath);

		E57Reader e57File;
		try {
			e57File = new E57Reader(file);
			// readFile must come before parseScene. convertMasks is passed on as parseScene's
			// saveXml flag.
			e57File.readFile();
			// A null result from parseScene is ignored, so the returned reader may hold no layers.
			e57File.parseScene(convertMasks);
			return e57File;
		} catch (IOException ex) {
			AppLog.logger.error(strings[34]);
			AppLog.logger.error(AppLog.stackTrace(ex));
		}

		return null;
	}

	/**
	 * The first argument is the scan file. The optional second argument is the output directory,
	 * which otherwise defaults to a fixed subdirectory beside the scan.
	 */
	public static void main(String[] arguments) {
		if (CollectionUtils.isEmpty(arguments)) {
			pauseAndExit(strings[66]);
		}

		Path path = null;
		Path outputPath = null;
		E57Reader e57Reader = null;

		try {
			path = Paths.get(arguments[0]);
			if (arguments.length > 1)
				outputPath = Paths.get(arguments[1]);
			else
				outputPath = path.getParent().resolve(strings[29]);

			e57Reader = openPath(path, true);
			System.out.println(strings[55]);

			// Prints the first 50 points of the first layer.
			for (Sample2 s : e57Reader.readSamples(e57Reader.getFirstLayer(), 50)) {
				System.out.println(s);
			}
		} catch (IOException ex) {
			AppLog.logger.error(strings[17]);
			AppLog.logger.error(AppLog.stackTrace(ex));
			pauseAndExit(strings[41]);
		} catch (NullPointerException ex) {
			System.out.println(strings[50]);
		} catch (InvalidPathException ex) {
			pauseAndExit(strings[43]);
		}

		try {
			long start = 0;

			// Number of timed runs per iteration mode.
			int blockCount = 10;

			// Number of points read in each timed run.
			int maxPointSamples = 125376;

			// This array is reused by every mode. Each loop overwrites all ten entries before
			// printTimings reads them.
			long[] timings = new long[blockCount];

			// Counts points whose tested attribute equals 0. getAndSet(0) after each mode makes
			// every printed count cover only that mode's ten runs.
			AtomicLong points1 = new AtomicLong();

			// Arbitrary layer
			ScanPoint firstLayer = e57Reader.getFirstLayer();

			// The benchmarks run only when the first layer has the tested attribute.
			if (firstLayer.hasAttribute(strings[24])) {
				Consumer<Sample2> pointTask = (s1) -> {
					if (s1.getValue(strings[4]).doubleValue() == 0)
						points1.incrementAndGet();
				};

				Consumer<SampleBlock> blockTask = (block) -> {
					for (int i1 = 0; i1 < block.count; i1++) {
						if (block.getValue(i1, strings[4]).doubleValue() == 0)
							points1.incrementAndGet();
					}
				};

				// Time point iteration
				for (int tries = 0; tries < timings.length; tries++) {
					// Each run opens a new reader, so every run reads the same leading
					// maxPointSamples points.
					start = System.currentTimeMillis();
					e57Reader.forEachSample(firstLayer, pointTask,
							maxPointSamples);

					timings[tries] = System.currentTimeMillis() - start;
				}

				printTimings(strings[45], blockCount,
						maxPointSamples, timings);
				System.out.println(strings[44]
						+ points1.getAndSet(0));

				// Time block iteration with block size of 10
				for (int tries = 0; tries < timings.length; tries++) {
					start = System.currentTimeMillis();
					// With block size 10, a run requests 12,538 blocks, because forEachBlock keeps
					// going while any part of the limit remains.
					e57Reader.forEachBlock(firstLayer, blockTask, 10,
							maxPointSamples);
					timings[tries] = System.currentTimeMillis() - start;
				}

				printTimings(strings[3], blockCount,
						maxPointSamples, timings);
				System.out.println(strings[19] + points1.getAndSet(0));

				// Time block iteration with block size of 100
				for (int tries = 0; tries < timings.length; tries++) {
					start = System.currentTimeMillis();
					e57Reader.forEachBlock(firstLayer, blockTask, 100,
							maxPointSamples);
					timings[tries] = System.currentTimeMillis() - start;
				}

				printTimings(strings[25], blockCount,
						maxPointSamples, timings);
				System.out.println(strings[19] + points1.getAndSet(0));

				// Time block iteration with block size of 1000
				for (int tries = 0; tries < timings.length; tries++) {
					start = System.currentTimeMillis();
					e57Reader.forEachBlock(firstLayer, blockTask, 1000,
							maxPointSamples);
					timings[tries] = System.currentTimeMillis() - start;
				}

				printTimings(strings[12], blockCount, maxPointSamples,
						timings);
				System.out.println(strings[19] + points1.getAndSet(0));

				start = System.currentTimeMillis();
			}

			AppPaths.ensureDirectory(outputPath);

			ScanPoint scanLayer = e57Reader.getFirstLayer();
			// A layer with an image gets a text dump plus depth and color PNGs. Otherwise, the
			// file's image entries are exported.
			if (scanLayer.hasImage()) {

				String rootFileName = FilenameUtils
						.getBaseName(path.toString());

				File rawFile = outputPath.resolve(rootFileName + strings[56]).toFile();

				long pointCount;
				// The 4194304-byte (4 MiB) buffer batches the one-line-per-point writes.
				try (PrintWriter pw = new PrintWriter(new BufferedOutputStream(
						new FileOutputStream(rawFile), 4194304))) {
					int width = scanLayer.getWidth();
					int height = scanLayer.getHeight();

					// Rows are flipped through y1 so that row 0 lands on the bottom image line.
					// With height 100, row 0 maps to y 99 and row 99 maps to y 0.
					int y1 = scanLayer.getHeight() - 1;

					BufferedImage depthImage = new BufferedImage(width, height,
							BufferedImage.TYPE_4BYTE_ABGR);
					BufferedImage colorImage = new BufferedImage(width, height,
							BufferedImage.TYPE_4BYTE_ABGR);

					int blockSize = 1000;

					// Each point becomes one line: x, y, z and intensity with five decimals, then
					// r, g and b. The same call sets that point's pixel in both images from its
					// row and column.
					Consumer<SampleBlock> task = block -> {
						StringBuilder out = new StringBuilder(50);

						for (int i1 = 0; i1 < block.count; i1++) {
							out.setLength(0);

							double x = block.getValue(i1, scanLayer.xKey).doubleValue();
							double y = block.getValue(i1, scanLayer.yKey).doubleValue();
							double z = block.getValue(i1, scanLayer.zKey).doubleValue();
							double intensity = block.getValue(i1,
									scanLayer.intensityKey).doubleValue();
							int r = block.getValue(i1, scanLayer.redKey).intValue();
							int g = block.getValue(i1, scanLayer.greenKey).intValue();
							int b = block.getValue(i1, scanLayer.blueKey).intValue();
							int row = block.getValue(i1, scanLayer.rowKey).intValue();
							int col = block.getValue(i1, scanLayer.colKey).intValue();
							appendFixed(x, 5, out);
							out.append(" ");
							appendFixed(y, 5, out);
							out.append(" ");
							appendFixed(z, 5, out);
							out.append(" ");
							appendFixed(intensity, 5, out);
							out.append(" ");
							out.append(String.valueOf(r));
							out.append(" ");
							out.append(String.valueOf(g));
							out.append(" ");
							out.append(String.valueOf(b));
							out.append(" ");

							// Packs an opaque ARGB value. Masking each channel to 8 bits keeps an
							// out-of-range value from spilling into the neighbouring channel.
							colorImage.setRGB(col, y1 - row, 0xff000000
									| ((r & 255) << 16)
									| ((g & 255) << 8)
									| ((b & 255) << 0));
							// Intensity is scaled as a 0..1 value to 0..255 gray, so 0.5 gives
							// 127. Values outside that range wrap through the mask, so 1.5 gives
							// 126.
							int intensity8 = (int) (intensity * 255) & 255;

							depthImage.setRGB(col, y1 - row, 0xff000000
									| (intensity8 << 16)
									| (intensity8 << 8)
									| (intensity8 << 0));

							pw.println(out.toString());
						}
					};

					// The header must be written before forEachBlock so that it precedes every
					// point line. A limit of -1 reads the whole layer.
					e57Reader.writeLayerHeader(pw, scanLayer);
					pointCount = e57Reader.forEachBlock(scanLayer, task, blockSize,
							-1);
					// The images are saved only after all blocks are read, because the consumer
					// fills them pixel by pixel.
					ImageUtils.save(depthImage,
							rawFile.toPath().getParent().resolve(rootFileName + strings[22]).toFile(), ImageFormat.PNG);
					ImageUtils.save(colorImage,
							rawFile.toPath().getParent().resolve(rootFileName + strings[42]).toFile(), ImageFormat.PNG);
				}
				start = System.currentTimeMillis() - start;
				printTimings(strings[57], 1, pointCount,
						new long[] { start });
			} else {
				// An embedded entry gets a pose matrix built from the identity, then its position,
				// then its rotation, and is written through ImageWriter. Any other entry is
				// decoded, timed and saved in its own format. A failure on one entry is reported,
				// and the loop moves on.
				for (ImageEntry imageEntry : e57Reader.imageEntries) {
					if (imageEntry.isEmbedded() == true) {
						ScanFile scanProjectFile = ScanFile.fromName(FileFilter2.filter(imageEntry.fileName));
						Matrix4 m = ArrayCombiner.identity();
						Rotation rotation = ArrayCombiner.toMatrix3(imageEntry.rotation);
						Point32 translation = imageEntry.position;

						ArrayCombiner.combine(m, translation);
						ArrayCombiner.combine(m, rotation);

						scanProjectFile.setPosition(NullResult.toResolution(m));

						BufferedImage image = imageEntry.getImage();
						if (image == null)
							ErrorReporter.instance.report(strings[49], imageEntry.fileName);
						else
							ImageWriter.write(scanProjectFile, image, outputPath,
									imageEntry.fileName);

						continue;
					}

					try {
						File outputFile = outputPath.resolve(imageEntry.format.outputName(imageEntry.fileName, true)).toFile();

						// Only the decode is timed, not the save.
						start = System.currentTimeMillis();
						BufferedImage image = imageEntry.getImage();
						long elapsed = System.currentTimeMillis() - start;

						ImageUtils.save(image, outputFile, imageEntry.format);

						System.out.format(strings[28],
								image.getWidth(), image.getHeight(), elapsed);
						System.out.println();

					} catch (Exception ex) {
						ErrorReporter.instance.report(strings[38],
								imageEntry.format.outputName(imageEntry.fileName, true));
						AppLog.logger.error(AppLog.stackTrace(ex));
					}
				}
			}

		}

		catch (Exception ex) {
			// Anything not caught here was unrecoverable.
			Logger logger = AppLog.logger;
			logger.error(strings[20]);
			logger.error(AppLog.stackTrace(ex));
			pauseAndExit(strings[59]);
		}

		System.exit(0);
	}

	public ScanPoint getFirstLayer() {
		return firstLayer;
	}

	/**
	 * Prints totals for blockCount runs of limit points each, with timings in milliseconds. For
	 * ten runs of 125376 points (1,253,760 points) taking 2000 ms in all, it prints 2 s total, 0.2
	 * s mean, about 1595 ns per point and 626,880 points per second.
	 */
	private static void printTimings(String mode, int blockCount, long limit,
			long[] timings) {
		System.out.format(strings[6], mode, limit
				* blockCount, limit, blockCount);
		long sum = Arrays.stream(timings).sum();

		System.out.format(strings[65], sum / 1000.0);
		double mean = Arrays.stream(timings).average().getAsDouble();
		System.out.format(strings[40], mean / 1000.0);
		System.out.format(strings[14], sum * 1e6 / (limit * blockCount));
		System.out.format(strings[68],
				(long) (int) (limit * blockCount / ((double) sum / 1000.0)));
	}

	/**
	 * Waits for one byte on standard input, then exits with status 1. A failed read is logged, and
	 * the method still exits.
	 */
	private static void pauseAndExit(String message) {
		System.out.println(message);
		try {
			System.in.read();
		} catch (IOException e) {
			AppLog.logger.debug(AppLog.stackTrace(e));
		}
		System.exit(1);
	}

	/**
	 * The formulas treat x as the scalar part and y, z, w as the vector part, so input (1, 0, 0,
	 * 0) gives the identity matrix. They assume a unit quaternion, which is why normalize runs
	 * first.
	 */
	static Rotation quaternionToMatrix(float x, float y, float z, float w) {

		Rotation m = new Rotation();
		Quaternion q = new Quaternion(x, y, z, w);

		q.normalize();
		x = q.x;
		y = q.y;
		z = q.z;
		w = q.w;

		m.m00 = x * x + y * y - z * z - w * w;
		m.m01 = 2 * y * z - 2 * x * w;
		m.m02 = 2 * x * z + 2 * y * w;

		m.m10 = 2 * x * w + 2 * y * z;
		m.m11 = x * x - y * y + z * z - w * w;
		m.m12 = 2 * z * w - 2 * x * y;

		m.m20 = 2 * y * w - 2 * x * z;
		m.m21 = 2 * x * y + 2 * z * w;
		m.m22 = x * x - y * y - z * z + w * w;

		return m;
	}

	/**
	 * Wraps appendFixed and returns its text as a String.
	 */
	public static String formatFixed(double x, int precision) {
		StringBuilder out = new StringBuilder(21);

		appendFixed(x, precision, out);

		return out.toString();
	}

	/**
	 * Writes x with exactly precision fraction digits. Rounding is half away from zero, because
	 * the sign is removed before 0.5 is added. For 2.05 with precision 3, scaled is 2050, the
	 * integer part is 2 and the remainder is 50; one zero is padded, giving 2.050. The sign is
	 * written before rounding, so -0.000001 with precision 5 prints -0.00000.
	 */
	public static void appendFixed(double x, int precision, StringBuilder out) {
		if (x < 0) {
			out.append('-');
			x = -x;
		}

		int p10 = powersOfTen[precision];
		long scaled = (long) (x * p10 + 0.5);
		out.append(scaled / p10).append('.');

		long remainder = scaled % p10;
		int i = precision - 1;
		// Pads zeros while the remainder has fewer digits than precision. For example, 50 against
		// 100 adds one zero. The loop stops at i = 0, so a zero remainder still prints its own
		// digit: precision 3 gives 000.
		while ((i > 0) && (remainder < powersOfTen[i])) {
			out.append('0');
			i--;
		}

		out.append(remainder);
	}

	/**
	 * Returns the bit length of max - min, which is the index of its highest set bit plus one. It
	 * finds this by halving the search window from 32 bits down to 1. An input of 0 gives 0, 5
	 * gives 3 and 8 gives 4, the same as bitsForRange for non-negative differences.
	 */
	static int floorLog2(long min, long max) {
		long d = max - min;
		int log = 0;
		// Each step tests the upper half of the remaining window. If any bit is set there, it
		// shifts those bits down and adds the window width to the result.
		if ((d & 0xffff_ffff_0000_0000L) != 0) {
			d >>= 32;
			log = 32;
		}

		if ((d & 0xffff_0000L) != 0) {
			d >>= 16;
			log += 16;
		}

		if ((d & 0xff00) != 0) {
			d >>= 8;
			log += 8;
		}

		if ((d & 0xf0) != 0) {
			d >>= 4;
			log += 4;
		}

		if ((d & 0xc) != 0) {
			d >>= 2;
			log += 2;
		}

		if ((d & 2) != 0) {
			d >>= 1;
			log += 1;
		}

		if ((d & 1) != 0)
			log += 1;

		return log;
	}

	/**
	 * Before parseScene assigns a list, each call returns a new empty list that is not stored, so
	 * anything added to it is not kept.
	 */
	public TransformList getTransformList() {
		if (transformList != null)
			return transformList;

		return new TransformList();
	}

	private static String decodeKey;

	public static void setDecodeKey(String decodeKey) {
		E57Reader.decodeKey = decodeKey;
	}

	public static String getDecodeKey() {
		return decodeKey;
	}

	/**
	 * Holds the messages, tag names and suffixes indexed throughout the class. It is built once by
	 * the static block below.
	 */
	private final static String[] strings;

	// Decodes the string table: two encoded parts made of chunks, each chunk
	// prefixed by its length.
	static {
		String[] array = new String[74];
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 8;
		setDecodeKey("");
		int position = -1;
		int mask = 25;
		boolean secondPart = false;

		// position is advanced before each chunk to step past the length character that precedes
		// the chunk.
		while (true) {
			position++;
			if (encoded.isEmpty()) break;
			char[] chars = encoded.substring(position, position + chunkLength)
					.toCharArray();
			int c = 0;
			do {
				int key;
				// The key cycles through seven constants according to the character's position
				// within its chunk.
				switch (c % 7) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 86;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 87;
					break;
				case 4:
					key = 83;
					break;
				case 5:
					key = 47;
					break;
				default:
					key = 99;
					break;
				}
				// XOR with (mask ^ key) is its own inverse, so the same step both encodes and
				// decodes.
				chars[c] = (char) (chars[c] ^ (mask ^ key));
				c++;
			} while (c < chars.length);

			array[index++] = new String(chars).intern();

			position += chunkLength;
			if (position < encodedLength) {
				// The character that follows a chunk gives the length of the next chunk.
				chunkLength = encoded.charAt(position);
				continue;
			}

			if (secondPart)
				break;

			// After the first part, decoding restarts on the second part with its own chunk length
			// and mask. Reaching the end of the second part stops the loop.
			encoded = "";
			encodedLength = "".length();
			chunkLength = 4;
			position = -1;
			mask = 98;
			secondPart = true;
		}

		strings = array;
	}

	/** @return the bits that an integer between minimum and maximum takes when packed. */
	public static int bitsForRange(long minimum, long maximum) {
		// Gives the bit length of maximum - minimum: a range from 0 to 255 needs 8 bits, and equal
		// bounds need 0.
		return 64 - Long.numberOfLeadingZeros(maximum - minimum);
	}
}
