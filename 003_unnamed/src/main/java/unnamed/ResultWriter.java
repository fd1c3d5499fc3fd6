/*
 * Appends extracted data to a file as tab-separated text. writeAll writes one line per file in
 * FileFieldExtractor's map, holding that file's field values. writeMap writes a single line of a
 * map's keys. Both open the target with FileWriter in append mode, so repeated calls add lines
 * rather than replace the file. Row order and column order follow HashMap iteration, and the
 * static guard array is only tested for null.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResultWriter {

	private static final String[] labels;

	public static void writeAll(File file) {
		
		int[] currentGuard = getGuard();
		
		// Null until FileFieldExtractor.loadFiles has run; the entrySet call would then throw
		// NullPointerException, which is not caught here.
		HashMap<File, HashMap<String, String>> fileMap = FileFieldExtractor.getFileMap();
		PrintWriter writer;
		try {
			// Append mode adds to an existing file. PrintWriter methods do not throw IOException,
			// so only opening the file can reach the catch.
			writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
			
			/* Iterate file paths */
			Iterator<Map.Entry<File, HashMap<String, String>>> paths = fileMap.entrySet().iterator();
			/* With a guard set, report it and take the first element of each loop unchecked */
			boolean checkNext = currentGuard == null;
			if (!checkNext) {
				Diagnostics.report(new int[3]);
			}
			while (!checkNext || paths.hasNext()) {
				checkNext = true;
				HashMap<String, String> value = paths.next().getValue();
				Log.logger.info(labels[1] + value.get(labels[4]) + "");
				/* Iterate keys in each inner HashMap */
				Iterator<String> keys = value.keySet().iterator();
				boolean checkKey = currentGuard == null;
				while (!checkKey || keys.hasNext()) {
					checkKey = true;
					// Example: values 1 and 2 print as 1, a tab, 2 and a tab, so each row ends
					// with a tab; a null value prints as the text null.
					writer.print(value.get(keys.next()) + "\t");
				}
				// With the guard null, an empty inner map still produces an empty line.
				writer.println();
			}
			writer.flush();
			writer.close();
		} catch (IOException e0) {
			Log.logger.error(labels[2]);
			e0.printStackTrace();
		}
	}

	public static void writeMap(HashMap<String, String> map, File outputFile) {
		
		int[] currentGuard = getGuard();
		
		/* Write the keys to the file as one tab-separated line */
		PrintWriter writer;
		try {
			writer = new PrintWriter(new BufferedWriter(new FileWriter(outputFile, true)));
			Iterator<String> keys = map.keySet().iterator();
			/* With a guard set, the first key is taken unchecked */
			boolean checkNext = currentGuard == null;
			while (!checkNext || keys.hasNext()) {
				checkNext = true;
				String key = keys.next();
				// Example: keys x and y give x, a tab, y and a tab, then the newline below.
				writer.print(key + "\t");
				Log.logger.info(labels[0] + key + labels[3]);
			}
			writer.println();
			writer.flush();
			writer.close();
		} catch (IOException e) {
			// Failures here are only printed, not logged, unlike in writeAll.
			e.printStackTrace();
		}
	}

	/* Get/set methods */
	private static int[] guard;
	public static void setGuard(int[] guard) {
		ResultWriter.guard = guard;
	}
	public static int[] getGuard() {
		return guard;
	}
	/* Decodes the packed label strings chunk by chunk */
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// First chunk length; later lengths are read from the character after each chunk.
		char chunkLength = 16;
		setGuard(null);
		int position = -1;
		readChunks:
		while (true) {
			// Key for the first packed string; the second pass uses 36. Each character is XORed
			// with key ^ mask, with mask picked by index % 7.
			int key = 49;
			position++;
			if (packed.isEmpty()) break;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0: {
						mask = 24;
						break;
					}
					case 1: {
						mask = 105;
						break;
					}
					case 2: {
						mask = 91;
						break;
					}
					case 3: {
						mask = 72;
						break;
					}
					case 4: {
						mask = 7;
						break;
					}
					case 5: {
						mask = 25;
						break;
					}
					default: {
						mask = 6;
						break;
					}
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (stage) {
				case 0: {
					decoded[count++] = value;
					position += chunkLength;
					if (position < packedLength) {
						chunkLength = packed.charAt(position);
						break;
					}
					// labels is set only after the second pass ends and holds up to five decoded
					// strings.
					labels = decoded;
					break readChunks;
				}
				default: {
					decoded[count++] = value;
					position += chunkLength;
					if (position < packedLength) {
						chunkLength = packed.charAt(position);
						continue readChunks;
					}
					packed = "";
					packedLength = packed.length();
					chunkLength = 8;
					position = -1;
					break;
				}
				}
				key = 36;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
