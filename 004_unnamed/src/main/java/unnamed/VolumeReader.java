/*
 * Opens a volumetric image file whose content is parsed as an XML document, builds per-series
 * metadata, volume and transform records plus a list of frames, and streams series samples to
 * callers. open checks the argument, then readSource sets source before readDocument parses, and
 * the sample methods later need source.header. Parsed state lives in the name-keyed TreeMaps,
 * firstSeries, sequence and entries. main uses these to time per-sample against block reading,
 * then writes a text dump and two PNG images for sample data, or renders each frame to an image
 * file.
 */
package unnamed;

import e.h_2;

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
 * Instances come only from open, since the constructor is private; static helpers for number
 * parsing, formatting and bit counting sit beside the reader.
 */
public class VolumeReader
{
	/**
	 * Encoded string table, filled in by the static initializer.
	 */
	private static final String[] strings;
	
	static
	{
		// The table is filled in two runs, and the second starts at the slot count returned by the
		// first. Both must finish before the label initializer or any message lookup below indexes
		// into it.
		String[] table = new String[74];
		setGuard(new int[5]);
		int count = decodeStrings("", '\b', 97, table, 0);
		decodeStrings("", '\u001c', 124, table, count);
		strings = table;
	}
	
	/**
	 * Decodes a packed run of length-prefixed strings into the table,
	 * starting at the given slot. Returns the next free slot.
	 */
	private static int decodeStrings(String data, int firstLength, int key, String[] table, int slot)
	{
		// Walks data as consecutive segments: the first is firstLength characters long, and each
		// later one is preceded by one character whose code gives its length.
		int length = data.length();
		int segmentLength = firstLength;
		int offset = 0;
		
		while (true)
		{
			char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// Picks one of seven masks by position inside the segment; index 9 gives 9 % 7 = 2
				// and so mask 13.
				switch (index % 7)
				{
					case 0: mask = 21; break;
					case 1: mask = 98; break;
					case 2: mask = 13; break;
					case 3: mask = 96; break;
					case 4: mask = 61; break;
					case 5: mask = 19; break;
					default: mask = 91; break;
				}
				// Each character is XORed with key combined with the position mask; since XOR is
				// its own inverse, applying the same step twice restores the input.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			while (++index < chars.length);
			
			// Interning makes equal table entries share one String instance.
			table[slot++] = new String(chars).intern();
			
			offset += segmentLength;
			// Stops once the segment just read reaches the end of data; the returned slot is where
			// the next run writes.
			if (offset >= length)
				return slot;
			
			segmentLength = data.charAt(offset);
			offset++;
		}
	}
	
	/**
	 * Reads a floating point value from a string.
	 * Returns 0 when the text can't be parsed.
	 */
	public static float parseFloat(String text, String key, boolean reportErrors)
	{
		float result = 0;
		// A NumberFormatException is swallowed, so callers can't tell a failed parse from a real
		// 0.
		try
		{
			result = Float.parseFloat(text);
		}
		catch (NumberFormatException e)
		{
			if (reportErrors)
			{
				// The value part of the warning is added only for non-null text; an empty key
				// counts as no key and selects the shorter message.
				String entry = text != null ? strings[32] + text + "" : "";
				if (key == null || key.equals(""))
				{
					AppLogs.logger.warn(strings[20] + entry);
				}
				else
				{
					AppLogs.logger.warn(strings[25] + key + entry);
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads a double precision floating point value from a string.
	 * Returns 0 when the text can't be parsed.
	 */
	public static double parseDouble(String text, String key, boolean reportErrors)
	{
		double result = 0;
		try
		{
			result = Double.parseDouble(text);
		}
		catch (NumberFormatException e)
		{
			if (reportErrors)
			{
				String entry = text != null ? strings[32] + text + "" : "";
				if (key == null || key.equals(""))
				{
					AppLogs.logger.warn(strings[28] + entry);
				}
				else
				{
					AppLogs.logger.warn(strings[58] + key + entry);
				}
			}
		}
		return result;
	}

	/**
	 * Reads an integer value from a string.
	 * Returns 0 when the text can't be parsed.
	 */
	public static int parseInt(String text, String key, boolean reportErrors)
	{
		int result = 0;
		try
		{
			// Integer.parseInt also throws NumberFormatException for null text and for
			// out-of-range values, so parseInt("2147483648") returns 0 and logs when reporting.
			result = Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			if (reportErrors)
			{
				String entry = text != null ? strings[32] + text + "" : "";
				if (key == null || key.equals(""))
				{
					AppLogs.logger.warn(strings[52] + entry);
				}
				else
				{
					AppLogs.logger.warn(strings[56] + key + entry);
				}
			}
		}
		return result;
	}

	/**
	 * Reads a long integer value from a string.
	 * Returns 0 when the text can't be parsed.
	 */
	public static long parseLong(String text, String key, boolean reportErrors)
	{
		long result = 0;
		try
		{
			// Values beyond the long range, such as 9223372036854775808, fail here too and give 0;
			// null text likewise takes the catch path.
			result = Long.parseLong(text);
		}
		catch (NumberFormatException e)
		{
			if (reportErrors)
			{
				String entry = text != null ? strings[70] + text + "" : "";
				if (key == null || key.equals(""))
				{
					AppLogs.logger.warn(strings[68] + entry);
				}
				else
				{
					AppLogs.logger.warn(strings[2] + key + entry);
				}
			}
		}
		return result;
	}
	
	/**
	 * Creates a bit mask made of the specified number of 1's.
	 */
	private static long lowBitMask(int bits)
	{
		int mask = 0;
		
		// Sets bits 0 through bits-1 one at a time; bits = 4 gives binary 1111 = 15, and 0 or a
		// negative count gives 0.
		for(int i = 0; i < bits; ++i)
		{
			mask |= 1 << i;
		}
		
		return mask;
	}
	
	static final ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
	
	static int totalLength = 1000;
	
	/** Appends the series suffix to series names when set. */
	public static boolean verbose = false;
	
	/**
	 * Source reader for I/O.
	 */
	SourceHandle source;
	
	private void readSource() throws FileNotFoundException, IOException
	{
		// Keeps the opened handle; readDocument reads through it and the sample methods take its
		// header, so this must run first, as open does.
		source = FileLoader.open(getFile());
	}
	
	/**
	 * File reference.
	 */
	File file2 = null;
	
	public File getFile()
	{
		return this.file2;
	}
	
	public void setFile(File file0)
	{
		this.file2 = file0;
	}
	
	/**
	 * Metadata series by name.
	 */
	private Map<String, Metadata> metadataByName = new TreeMap<String, Metadata>();

	/**
	 * Volume series by name.
	 */
	private Map<String, Volume> seriesByName = new TreeMap<String, Volume>();
	
	/**
	 * Total number of samples over all series, or -1 if there are none.
	 */
	public long getTotalSampleCount()
	{
		// Returns -1 rather than 0 when no series was read, so callers can tell a file without
		// series from series holding no samples. The loop can type its variable as Metadata
		// because every Volume is a Metadata; the entry in metadataByName is not counted.
		if (seriesByName == null || seriesByName.size() <= 0)
			return -1;
		
		long total = 0;
		for (Metadata series : seriesByName.values())
		{
			total += series.sampleCount;
		}
		return total;
	}
	
	/**
	 * List of volume series.
	 */
	public Collection<Volume> listSeries()
	{
		// The returned view is backed by the TreeMap, so it is ordered by series name and reflects
		// later changes.
		return seriesByName.values();
	}
	
	/**
	 * Returns a particular series by name, or the first series if it isn't found.
	 */
	public Volume findSeries(String name)
	{
		// When the name is absent the fallback is firstSeries, which stays null if no series
		// carried a pixel element; a null name makes the TreeMap throw NullPointerException.
		if (seriesByName.containsKey(name))
			return seriesByName.get(name);
		else
			return firstSeries;
	}
	
	/**
	 * Assembly list.
	 */
	private List<Frame> entries;
	
	/**
	 * Geometry sequence.
	 */
	private TransformList sequence;
	
	/**
	 * The instance initializer runs after the static block, so this table entry already exists.
	 */
	public String label = strings[17];
	
	/**
	 * First series.
	 */
	private Volume firstSeries;
	
	/**
	 * Creates a file reader.
	 */
	private VolumeReader(File file)
	{
		// Only stores the file; nothing is read until readSource and readDocument run.
		setFile(file);
	}

	/**
	 * Reads the file.
	 */
	private String readDocument(boolean outputXML) throws FileNotFoundException, IOException
	{
		// Reads the whole file into memory through the opened source; the same bytes feed the
		// optional XML copy, the DOM parse and the returned string.
		byte[] buffer = FileLoader.readContent(getFile(), source);

		if (outputXML)
		{
			// new String(buffer) decodes with the platform default charset.
			String xml = new String(buffer);
			
			String name = FilenameUtils.getBaseName(file2.getName()) + strings[12];
			
			// The copy goes beside the input, named from its base name plus a fixed suffix;
			// PrintWriter truncates an existing file, and failures are logged at debug level
			// without stopping the parse.
			File xmlFile = file2.toPath().getParent().resolve(name).toFile();
			try
			{
				if (!xmlFile.exists())
					xmlFile.createNewFile();
			}
			catch (IOException e)
			{
				AppLogs.logger.debug(AppLogs.stackTrace(e));
			}
			
			try (PrintWriter xmlWriter = new PrintWriter(xmlFile))
			{
				xmlWriter.println(xml);
			}
			catch (FileNotFoundException e)
			{
				AppLogs.logger.debug(AppLogs.stackTrace(e));
			}
		}
		
		Document document = FileLoader.parseDocument(buffer);
		// A null document ends reading early with all maps empty and entries and sequence null;
		// open still returns the reader, because only IOException counts as failure there.
		if (document == null)
			return null;
		
		// normalize merges adjacent text nodes, so the getTextContent calls below see whole
		// values.
		document.getDocumentElement().normalize();
		
		Element rootElement = document.getDocumentElement();
		
		// Metadata
		Element img = (Element) rootElement.getElementsByTagName(strings[40]).item(0);
		try
		{
			Element cam = (Element) img.getElementsByTagName(strings[62]).item(0);
			if (cam != null)
			{
				// Only the first match at each level is used: the first strings[43] element under
				// cam, then the first strings[19] element inside it, which becomes the single
				// Metadata entry under a fixed key.
				NodeList shortDspsList = cam.getElementsByTagName(strings[43]);
				NodeList bufSizeList = ((Element) shortDspsList.item(0)).getElementsByTagName(strings[19]);
				Element meta = (Element) bufSizeList.item(0);
				Metadata metadata = new Metadata(this, meta);
				metadataByName.put(strings[4], metadata);
			}
			
			// A fresh list is created on each parse and receives two points per series that has a
			// rigid transform.
			sequence = new TransformList();
			
			// Series
			NodeList seriesNodes = img.getElementsByTagName(strings[24]);
			// getElementsByTagName returns all matching descendants in document order, nested ones
			// included, so firstSeries is the earliest series with pixel data.
			for (int i = 0; i < seriesNodes.getLength(); ++i)
			{
				Node node = seriesNodes.item(i);
				if (node instanceof Element)
				{	
					Element series = (Element) node;
					
					String suffix = "";
					
					NodeList texts = series.getElementsByTagName(strings[29]);
					if (texts != null && texts.getLength() > 0)
					{
						suffix = texts.item(0).getTextContent();
						
						while (suffix.startsWith(""))
							suffix = suffix.substring(1);
						
						while (suffix.length() < 3)
							suffix = "" + suffix;
					}
					
					// The key defaults to the file's base name; only a series carrying the key
					// element can get another one.
					String key = FilenameUtils.getBaseName(file2.getName());
					NodeList keyNodes = series.getElementsByTagName(strings[11]);
					if (keyNodes != null && keyNodes.getLength() > 0)
					{
						key = keyNodes.item(0).getTextContent();
						// Renaming applies only when the document has more than one series
						// element; a lone series keeps its key as read.
						if (seriesNodes.getLength() > 1)
						{
							if (verbose && !suffix.equals(""))
								key += "" + suffix;
							
							// Numbers the key until it is unique
							String deduplicatedKey = key;
							// Tries the bare key, then key plus the separator plus 1, 2 and so on:
							// if key and key-separator-1 are both taken, the series gets
							// key-separator-2.
							for (int i0 = 1; true; ++i0)
							{
								if (!seriesByName.containsKey(deduplicatedKey))
								{
									key = deduplicatedKey;
									break;
								}
								deduplicatedKey = key + strings[47] + i0;
							}
						}
					}
					
					NodeList pixelsList = series.getElementsByTagName(strings[5]);
					// A series without a pixel element gets no Volume and so never becomes
					// firstSeries.
					if (pixelsList != null && pixelsList.getLength() > 0)
					{
						Volume volume = new Volume(this, (Element) pixelsList.item(0), series, key, suffix);
						seriesByName.put(key, volume);
		
						if (firstSeries == null)
							firstSeries = volume;
					}
					
					Element rigidTransform = (Element) series.getElementsByTagName(strings[60]).item(0);
					if (rigidTransform != null)
					{
						// Each coordinate stays 0 when its child element is missing; children are
						// matched by node name, and a later duplicate overwrites an earlier value.
						double tx = 0;
						double ty = 0;
						double tz = 0;
						
						double ux = 0;
						double uy = 0;
						double uz = 0;
						
						NodeList columnList = rigidTransform.getChildNodes();
						
						for (int i0 = 0; i0 < columnList.getLength(); ++i0)
						{
							Node node0 = columnList.item(i0);
							if (node0 instanceof Element)
							{
								ValueNode columnElement = new ValueNode((Element) node0);

								String nodeName = node0.getNodeName();
								if (nodeName.equals(strings[8]))
									tx = columnElement.getValue().doubleValue();
								else if (nodeName.equals(strings[37]))
									ty = columnElement.getValue().doubleValue();
								else if (nodeName.equals(strings[71]))
									tz = columnElement.getValue().doubleValue();
								else if (nodeName.equals(strings[10]))
									ux = columnElement.getValue().doubleValue();
								else if (nodeName.equals(strings[64]))
									uy = columnElement.getValue().doubleValue();
								else if (nodeName.equals(strings[42]))
									uz = columnElement.getValue().doubleValue();
							}
						}
						
						// Both points are mapped through the transform of the volume stored under
						// this key and appended t before u, so positions 2n and 2n+1 belong to the
						// n-th series with a rigid transform, counting from 0.
						e.r transform = seriesByName.get(key).getTransform();
						
						e.w t = GeometryFactory.transformPoint(tx, ty, tz, transform);
						e.w u = GeometryFactory.transformPoint(ux, uy, uz, transform);
						
						sequence.add(MatrixConverter.fromVector(t));
						sequence.add(MatrixConverter.fromVector(u));
					}
				}
			}
		}
		catch (IOException e)
		{
			// Parsing errors are only logged
			AppLogs.logger.debug(AppLogs.stackTrace(e));
		}
		
		// Assembly list
		Element propertyList = (Element) rootElement.getElementsByTagName(strings[0]).item(0);
		// The frame list is built only when the property list element exists; otherwise entries
		// stays null.
		if (propertyList != null)
		{
			NodeList dicts = propertyList.getElementsByTagName(strings[44]);
			
			Logger logger = AppLogs.logger;
			int length = dicts.getLength();
			logger.info(strings[6] + length);
			
			// Each strings[44] descendant, nested ones included, becomes one Frame in document
			// order.
			entries = new ArrayList<>(dicts.getLength());
			
			for (int i = 0; i < dicts.getLength(); ++i)
			{
				Node dict = dicts.item(i);
				entries.add(new Frame(this, dict));
			}
		}
		
		// open ignores this string; it is the raw bytes decoded with the default charset.
		return new String(buffer);
	}
	
	/**
	 * Reads samples from the start of a series.
	 * A negative or too large count reads all samples of the series.
	 */
	public Sample[] readSamples(Metadata series, int count) throws IOException
	{
		// Clamps a negative or too large count to the series total; for a series of 200 samples,
		// count -1 or 500 both read 200.
		if (count < 0 || count > series.sampleCount)
			count = (int) series.sampleCount;
		
		Sample[] samples = new Sample[count];
		// A new SampleReader starts at the beginning of the series on every call, so repeated
		// calls return the same first samples instead of continuing.
		SampleReader reader = new SampleReader(getFile(), series, source.header);
		
		for (int i = 0; i < count; ++i)
		{
			// next is called exactly count times with no hasNext check; the clamp above bounds the
			// loop by the series total.
			samples[i] = reader.next();
		}
		
		return samples;
	}
	
	/**
	 * Passes samples one by one to the consumer.
	 * A negative or too large limit passes all samples of the series.
	 * Returns the number of samples read.
	 */
	public long forEachSample(Metadata series, Consumer<Sample> consumer, long limit) throws IOException, Exception
	{
		// Same clamp as readSamples; the loop also stops when the reader runs out, so the returned
		// reader.samplesRead can be below the limit.
		if (limit < 0 || limit > series.sampleCount)
			limit = (int) series.sampleCount;
		
		SampleReader reader = new SampleReader(getFile(), series, source.header);
		
		for (int i = 0; i < limit && reader.hasNext(); ++i)
		{
			consumer.accept(reader.next());
		}
		
		return reader.samplesRead;
	}
	
	/**
	 * Passes samples in blocks of the given size to the consumer.
	 * A negative or too large limit passes all samples of the series.
	 * Returns the number of samples read.
	 */
	public long forEachBlock(Metadata series, Consumer<SampleBlock> consumer, int blockSize, long limit) throws IOException, Exception
	{
		if (limit < 0 || limit > series.sampleCount)
			limit = (int) series.sampleCount;
		
		SampleReader reader = new SampleReader(getFile(), series, source.header);
		
		// The do-while passes at least one block even for a limit of 0. The limit counts down by
		// whole blocks: limit 2500 with blockSize 1000 goes 2500, 1500, 500, -500, so three blocks
		// are requested and up to 3000 samples can be passed.
		do
		{
			consumer.accept(reader.nextBlock(blockSize));
			limit -= blockSize;
		}
		while (limit > 0 && reader.hasNext());
		
		return reader.samplesRead;
	}
	
	/**
	 * Writes the size, origin and rotation of a volume.
	 */
	private void writeHeader(PrintWriter writer, Volume volume)
	{
		// Writes ten lines in fixed order: width, height, origin, the three rotation rows in one
		// format, the same rows again with one format for the first row and another for the rest,
		// then the origin once more in its own format.
		writer.println(String.format(strings[57], volume.getWidth()).replace("", ""));
		writer.println(String.format(strings[18], volume.getHeight()).replace("", ""));
		writer.println(String.format(strings[73], volume.origin.x, volume.origin.y, volume.origin.z).replace("", ""));
		writer.println(String.format(strings[13], volume.rotation.m00, volume.rotation.m01, volume.rotation.m02).replace("", ""));
		writer.println(String.format(strings[13], volume.rotation.m10, volume.rotation.m11, volume.rotation.m12).replace("", ""));
		writer.println(String.format(strings[13], volume.rotation.m20, volume.rotation.m21, volume.rotation.m22).replace("", ""));
		writer.println(String.format(strings[39], volume.rotation.m00, volume.rotation.m01, volume.rotation.m02).replace("", ""));
		writer.println(String.format(strings[3], volume.rotation.m10, volume.rotation.m11, volume.rotation.m12).replace("", ""));
		writer.println(String.format(strings[3], volume.rotation.m20, volume.rotation.m21, volume.rotation.m22).replace("", ""));
		writer.println(String.format(strings[49], volume.origin.x, volume.origin.y, volume.origin.z).replace("", ""));
	}

	/**
	 * Creates and verifies a volumetric image reader.
	 * Returns null on I/O errors.
	 */
	public static VolumeReader open(Path pathname, boolean outputXML)
	{
		// Converts the path and defers to the File overload, so the same checks and exceptions
		// apply.
		return open(pathname.toFile(), outputXML);
	}
	
	/**
	 * Creates and verifies a volumetric image reader.
	 * Returns null on I/O errors.
	 */
	public static VolumeReader open(File file, boolean outputXML)
	{
		// Bad arguments throw IllegalArgumentException instead of returning null; only I/O
		// failures while reading give null.
		if (file == null)
			throw new IllegalArgumentException(strings[45]);
		
		if (!file.exists())
			throw new IllegalArgumentException(strings[50]);
		
		// The whole path is lowercased first, so the extension matches regardless of case.
		if(!file.toString().toLowerCase().endsWith(strings[65]))
			throw new IllegalArgumentException(strings[21]);
		
		AppLogs.logger.info(strings[51] + file.getAbsolutePath());
		
		try
		{
			// readSource must precede readDocument, which reads through the opened source.
			VolumeReader imgFile = new VolumeReader(file);
			imgFile.readSource();
			imgFile.readDocument(outputXML);
			return imgFile;
		}
		catch (IOException e)
		{
			AppLogs.logger.error(strings[9]);
			AppLogs.logger.error(AppLogs.stackTrace(e));
			return null;
		}
	}
	
	public Volume getFirstSeries()
	{
		return firstSeries;
	}

	public static void main(String[] args)
	{
		// With no arguments the program prints a message, waits for input and exits with status 1.
		if (ArgParser.isEmpty(args))
			pauseAndExit(strings[48]);
		
		Path input0 = null;
		Path output0 = null;
		VolumeReader imgFile = null;
		
		try
		{
			input0 = Paths.get(args[0]);

			// The output directory is the second argument when given, otherwise a fixed-named
			// folder beside the input.
			if (args.length > 1)
				output0 = Paths.get(args[1]);
			else
				output0 = input0.getParent().resolve(strings[27]);
			
			// Opening with outputXML true also writes the XML copy next to the input.
			imgFile = VolumeReader.open(input0, true);
			
			System.out.println(strings[72]);
			// Prints up to the first 50 samples of the first series as a quick check of the
			// reader.
			for (Sample sample : imgFile.readSamples(imgFile.getFirstSeries(), 50))
			{
				System.out.println(sample);
			}
		}
		catch (IOException e)
		{
			AppLogs.logger.error(strings[16]);
			AppLogs.logger.error(AppLogs.stackTrace(e));
			pauseAndExit(strings[7]);
		}
		catch (NullPointerException e)
		{
			// A null reader from open, or a missing first series, surfaces here as a
			// NullPointerException from the readSamples call.
			System.out.println(strings[36]);
		}
		catch (InvalidPathException e)
		{
			pauseAndExit(strings[1]);
		}
		

		try
		{
			// startTime is set after the benchmark loops, so the export timing below excludes
			// them.
			long startTime = 0;
			int trials = 10;
			// Each of four reading methods is timed over ten trials of 125376 samples, 1,253,760
			// samples per method.
			int length = 125376;
			long[] times = new long[trials];
			// An AtomicLong lets the lambdas count, since they may capture only effectively final
			// locals; getAndSet(0) after each report resets it for the next method.
			AtomicLong sampleCount = new AtomicLong();
			
			Volume volume = imgFile.getFirstSeries();
			if (volume.hasChannel(strings[59]))
			{
				// Counts samples whose value under that key is exactly zero.
				Consumer<Sample> consumer = this_sample -> {
					double light = this_sample.get(strings[69]).doubleValue();
					if (light == 0)
						sampleCount.incrementAndGet();
				};
				
				Consumer<SampleBlock> block_consumer = (block) -> {
					
					for (int i1 = 0; i1 < block.size; ++i1)
					{
						double light = block.get(i1, strings[59]).doubleValue();
						if (light == 0)
							sampleCount.incrementAndGet();
					}
				};
				
				// Each trial includes building a new SampleReader, since every forEach call
				// creates its own.
				for (int i = 0; i < times.length; ++i)
				{
					long t0 = System.currentTimeMillis();
					
					imgFile.forEachSample(volume, consumer, length);
					
					long t1 = System.currentTimeMillis();
					times[i] = (t1 - t0);
				}
				
				printStats(strings[41], trials, length, times);
				System.out.println(strings[35] + sampleCount.getAndSet(0));

				// Block size 10 here, then 100 and 1000 below, to compare block reading against
				// the per-sample run.
				for (int i = 0; i < times.length; ++i)
				{
					long t0 = System.currentTimeMillis();
					
					imgFile.forEachBlock(volume, block_consumer, 10, length);
					
					long t1 = System.currentTimeMillis();
					times[i] = (t1 - t0);
				}
				
				printStats(strings[31], trials, length, times);
				System.out.println(strings[61] + sampleCount.getAndSet(0));
				
				for (int i = 0; i < times.length; ++i)
				{
					long t0 = System.currentTimeMillis();
					
					imgFile.forEachBlock(volume, block_consumer, 100, length);
					
					long t1 = System.currentTimeMillis();
					times[i] = (t1 - t0);
				}
				
				printStats(strings[26], trials, length, times);
				System.out.println(strings[61] + sampleCount.getAndSet(0));
				
				for (int i = 0; i < times.length; ++i)
				{
					long t0 = System.currentTimeMillis();
					
					imgFile.forEachBlock(volume, block_consumer, 1000, length);
					
					long t1 = System.currentTimeMillis();
					times[i] = (t1 - t0);
				}

				printStats(strings[53], trials, length, times);
				System.out.println(strings[61] + sampleCount.getAndSet(0));
				
				startTime = System.currentTimeMillis();
			}
			

			Directories.create(output0);

			Volume volume0 = imgFile.getFirstSeries();
			// A first series with sample data is dumped as text plus two images; otherwise each
			// frame in entries is rendered instead.
			if (volume0.hasSampleData())
			{
				File tsv = output0.resolve(FilenameUtils.getBaseName(input0.toString()) + strings[34]).toFile();
				long sampleTotal;
				// The stream buffer is 1024 * 4096 = 4,194,304 bytes, which cuts write calls for
				// large dumps.
				try (PrintWriter tsvWriter = new PrintWriter(new BufferedOutputStream(new FileOutputStream(tsv), 1024 * 4096)))
				{
					int width = volume0.getWidth();
					int height = volume0.getHeight();

					// Image rows are flipped: with height 100, sample row 0 goes to image row 99,
					// placing row 0 at the bottom.
					int flip_row = volume0.getHeight() - 1;
					
					BufferedImage valueImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
					BufferedImage flowImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
					
					int blockSize = 1000;
					
					final String delim = " ";
					
					// Writes one space-separated line per sample: frame, timestamp, channel and
					// intensity with five decimals, then the three flow components as integers,
					// each followed by a space. The keys come from volume, the same first series
					// as volume0.
					Consumer<SampleBlock> flareblock_consumer = (batch) -> {
						StringBuilder line = new StringBuilder(50);
						for (int i = 0; i < batch.size; ++i)
						{
							// The builder is reused across samples and cleared here, so each line
							// starts empty.
							line.setLength(0);
							
							double frame = batch.get(i, volume.frameKey).doubleValue();
							formatDouble(frame, 5, line);
							line.append(delim);
							
							double timestamp = batch.get(i, volume.timestampKey).doubleValue();
							formatDouble(timestamp, 5, line);
							line.append(delim);
			
							double channel = batch.get(i, volume.channelKey).doubleValue();
							formatDouble(channel, 5, line);
							line.append(delim);
								
							double intensity = batch.get(i, volume.intensityKey).doubleValue();
							formatDouble(intensity, 5, line);
							line.append(delim);
			
							int flow_x = batch.get(i, volume.flowXKey).intValue();
							line.append(String.valueOf(flow_x)).append(delim);
								
							int flow_y = batch.get(i, volume.flowYKey).intValue();
							line.append(String.valueOf(flow_y)).append(delim);
			
							int flow_z = batch.get(i, volume.flowZKey).intValue();
							line.append(String.valueOf(flow_z)).append(delim);
			
							int value_y = batch.get(i, volume.rowKey).intValue();
							int pixel_x = batch.get(i, volume.columnKey).intValue();
			
							// Packs the low byte of each flow component into red, green and blue
							// with full alpha; a flow of -1 becomes 0xFF because only the low 8
							// bits are kept.
							int flowRGB = (0xFF << 24) | ((flow_x & 0xFF) << 16) | ((flow_y & 0xFF) << 8) | ((flow_z & 0xFF) << 0); 
							flowImage.setRGB(pixel_x, flip_row - value_y, flowRGB);
			
							// Intensity is scaled by 255, truncated and masked to one byte; 0.5
							// gives 127, a gray of 0x7F in each channel.
							int value = ((int) (intensity * 255)) & 0xFF;
							int valueRGB = (0xFF << 24) | (value << 16) | (value << 8) | (value << 0);
							valueImage.setRGB(pixel_x, flip_row - value_y, valueRGB);
			
							tsvWriter.println(line.toString());
						}
					};
					
					// Write header
					imgFile.writeHeader(tsvWriter, volume0);
					
					// Output TSV
					sampleTotal = imgFile.forEachBlock(volume, flareblock_consumer, blockSize, -1);
					
					// Output images
					File out = tsv.toPath().getParent().resolve(FilenameUtils.getBaseName(input0.toString()) + strings[38]).toFile(); 
					// The images are saved after forEachBlock returns, when every sample has been
					// drawn, and while the writer is still open inside the try.
					ImageSaver.save(valueImage, out, ImageFormat.PNG);
					
					out = tsv.toPath().getParent().resolve(FilenameUtils.getBaseName(input0.toString()) + strings[33]).toFile(); 
					ImageSaver.save(flowImage, out, ImageFormat.PNG);
				}
				
				// Output time
				times = new long[] { System.currentTimeMillis() - startTime };
				// Reports the export as one trial over the number of samples actually read.
				printStats(strings[54], 1, sampleTotal, times);
			}
			else
			{
				for (Frame assembly : imgFile.entries)
				{
					if (assembly.isComposite())
					{
						// A composite frame gets a helper whose transform starts from the
						// identity, is translated by the frame's translation and is then rotated
						// by its rotation.
						ImageWriter helper = ImageWriter.forResource(ResourceLocator.find(assembly.name));
						
						e.r matrix = GeometryFactory.identity();
						e.p rotation = GeometryFactory.toRotationMatrix(assembly.rotation);
						
						GeometryFactory.translate(matrix, (h_2) assembly.translation);
						GeometryFactory.rotate(matrix, rotation);
						
						helper.setTransform(MatrixConverter.fromMatrix(matrix));
						
						BufferedImage assembled = assembly.renderImage();

						if (assembled != null)
						{
							ImageExporter.export(helper, assembled, output0, assembly.name);
						}
						else
						{
							// A null render is reported for that frame and the loop goes on with
							// the next.
							ErrorReporter.instance.report(strings[14], assembly.name);
						}
						
						continue;
					}
					else
					{
						try
						{
							File outEx = output0.resolve(assembly.format.fileName(assembly.name, true)).toFile();
							
							// Only renderImage is timed; saving falls outside t0 to t1.
							long t0 = System.currentTimeMillis();
							BufferedImage assembled = assembly.renderImage();
							long t1 = System.currentTimeMillis();
							
							ImageSaver.save(assembled, outEx, assembly.format);
							System.out.format(
								strings[55],
								assembled.getWidth(),
								assembled.getHeight(),
								(t1 - t0)
							);
							System.out.println();
						}
						catch (Exception frameError)
						{
							// A failure in one frame is reported and logged without stopping the
							// others, unlike the outer catch, which exits with status 1.
							ErrorReporter.instance.report(strings[66], assembly.format.fileName(assembly.name, true));
							AppLogs.logger.error(AppLogs.stackTrace(frameError));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			AppLogs.logger.error(strings[63]);
			AppLogs.logger.error(AppLogs.stackTrace(e));
			pauseAndExit(strings[23]);
		}

		// Exits explicitly with status 0 after a normal run.
		System.exit(0);
	}
	
	/**
	 * Prints basic timing statistics.
	 */
	private static void printStats(String description, int times, long length, long[] data)
	{
		// Here times is the trial count, so length * times is the total sample count; data holds
		// milliseconds per trial.
		System.out.format(strings[46], description, length * times, length, times);
		
		long lsum = Arrays.stream(data).sum();
		// Dividing by 1000 reports seconds.
		System.out.format(strings[30], (lsum / 1000.0));
		
		double avg = Arrays.stream(data).average().getAsDouble();
		System.out.format(strings[15], (avg / 1000.0));
		
		// Milliseconds times 1e6 over the sample count gives nanoseconds per sample: 2000 ms for
		// 1,253,760 samples is about 1595 ns.
		System.out.format(strings[67], (lsum * 1E06) / (length * times));
		
		// Samples per second: the same run gives 1,253,760 / 2.0 = 626,880. A total of 0 ms makes
		// the double division infinite, which the int cast turns into Integer.MAX_VALUE.
		System.out.format(strings[22], Long.valueOf((int) ((length * times) / (lsum / 1000.0))));
	}

	private static void pauseAndExit(String message)
	{
		System.out.println(message);
		
		try
		{
			// Blocks until one byte arrives on standard input, such as an Enter key, so the
			// message stays visible before the exit with status 1.
			System.in.read();
		}
		catch (IOException e)
		{
			AppLogs.logger.debug(AppLogs.stackTrace(e));
		}
		
		System.exit(1);
	}
	
	/**
	 * The static initializer assigns this before the declaration is reached; because the
	 * declaration has no initializer, that assignment is kept, and getGuard returns the same
	 * array, not a copy.
	 */
	private static int[] guard;

	public static void setGuard(int[] guard)
	{
		VolumeReader.guard = guard;
	}
	
	public static int[] getGuard()
	{
		return guard;
	}

	/**
	 * Returns the transform sequence, or an empty one if none was read.
	 */
	public TransformList getSequence()
	{
		// When nothing was parsed, each call returns a new empty list, so additions to it are not
		// kept by the reader.
		return sequence != null ? sequence : new TransformList();
	}
	
	/**
	 * Gets a 3x3 rotation matrix from a quaternion.
	 */
	static e.p quaternionToMatrix(float x, float y, float z, float w)
	{
		e.p output = new e.p();

		e.H quaternion = new e.H(x, y, z, w);
		quaternion.normalize();

		x = quaternion.x;
		y = quaternion.y;
		z = quaternion.z;
		w = quaternion.w;

		// The formulas treat the first argument x as the scalar part and y, z, w as the vector
		// part; a unit input of (1, 0, 0, 0) gives the identity matrix.
		output.m00 = x*x + y*y - z*z - w*w;
		output.m01 = 2*y*z - 2*x*w;
		output.m02 = 2*x*z + 2*y*w;

		output.m10 = 2*x*w + 2*y*z;
		output.m11 = x*x - y*y + z*z - w*w;
		output.m12 = 2*z*w - 2*x*y;

		output.m20 = 2*y*w - 2*x*z;
		output.m21 = 2*x*y + 2*z*w;
		output.m22 = x*x - y*y - z*z + w*w;
		
		return output;
	}

	/**
	 * Converts a double precision floating-point number to a string
	 * with the given number of decimal places.
	 */
	public static String formatDouble(double number, int decimalPlaces)
	{
		StringBuilder sb = new StringBuilder(21);
		formatDouble(number, decimalPlaces, sb);
		return sb.toString();
	}
	
	/**
	 * Converts a double precision floating-point number
	 * to a string and appends it to another string.
	 * The number is rounded to a long integer scaled by
	 * the power of ten for the decimal places.
	 * @param number The number to format.
	 * @param decimalPlaces The number of decimal places (base 10) to write.
	 * @param sb The string to append to.
	 */
	public static void formatDouble(double number, int decimalPlaces, StringBuilder sb)
	{
		// The sign is written and stripped first, so negative numbers round the same way as
		// positive ones.
		if (number < 0)
		{
			sb.append('-');
			number = -number;
		}
		
		int pow10 = powersOfTen[decimalPlaces];

		// Scales to a whole count of the smallest place and rounds half up by adding 0.5 before
		// truncating: with a scale of 100, 3.14159 becomes 314.659, then 314.
		long x = (long) (number * pow10 + 0.5);

		// The integer part, x / pow10, is 3 in that example and goes before the point.
		sb.append(x / pow10).append('.');

		x %= pow10;
		// Leading zeros of the fraction are written while the remainder is below the entry for
		// each lower place; with a scale of 100 and 10 as the entry below, a remainder of 5 prints
		// as 05, giving 3.05.
		for (int decPlace = decimalPlaces - 1; decPlace > 0 && x < powersOfTen[decPlace]; --decPlace)
		{
			sb.append('0');
		}

		sb.append(x);
	}

	private static final int[] powersOfTen = {};

	/**
	 * Gets the number of bits needed to hold the difference end - start.
	 * @return Number of significant bits, or 0 if the difference is 0.
	 */
	static int highestBit(long start, long end)
	{
		// Binary search on bit position: each test checks for any bit above the current window,
		// shifts it down and adds the shift to the result.
		long range = end - start;

		int result = 0;

		// For a range of 0x1234 (4660), the 16-bit test fails, the 8-bit test shifts to 0x12
		// (result 8), the 4-bit test shifts to 0x1 (result 12), and the last bit adds 1, giving
		// 13, since 4096 <= 4660 < 8192.
		if ((range & 0xFFFFFFFF00000000L) != 0)
		{
			// A negative range keeps its sign bits through the arithmetic shifts, so end - start =
			// -1 yields 64.
			range >>= 32;
			result += 32;
		}

		if ((range & 0x00000000FFFF0000L) != 0)
		{
			range >>= 16;
			result += 16;
		}

		if ((range & 0x000000000000FF00L) != 0)
		{
			range >>= 8;
			result += 8;
		}

		if ((range & 0x00000000000000F0L) != 0)
		{
			range >>= 4;
			result += 4;
		}

		if ((range & 0x000000000000000CL) != 0)
		{
			range >>= 2;
			result += 2;
		}

		if ((range & 0x0000000000000002L) != 0)
		{
			range >>= 1;
			++result;
		}

		if ((range & 1) != 0)
		{
			++result;
		}

		return result;
	}
}
