/*
 * Fills in the value maps that DirectoryScanner created, one per scanned file. For each file it
 * replaces two label keys with the file's path and its upper-cased last three characters. It then
 * reads the file line by line and, for every key the file's map already holds, stores the text
 * that follows that key on a matching line. fileMap is the very map DirectoryScanner returns, so
 * scanRoot has to run first and the updates show through both classes. The directory field is only
 * tested for null.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileFieldExtractor {

	/* Maps each scanned file to its field values */
	private static HashMap<File, HashMap<String, String>> fileMap;
	private static String directory = null;
	/**
	 * Index 7 names the path key, 5 the extension key and 0 the prefix of the end marker; the rest
	 * are log text.
	 */
	private static final String[] labels;
	
	/* Loads the scanned files and extracts fields. Field values are added to map. */
	public static void loadFiles() {

		String dir = getDirectory();
		/* Get filePaths from DirectoryScanner class */
		fileMap = DirectoryScanner.getScanResults();

		// Only inner maps are changed inside the loop, so this iterator over the outer map stays
		// valid.
		Iterator<Map.Entry<File, HashMap<String, String>>> entries = fileMap.entrySet().iterator();
		/* With a directory set, report it and take the first element of each loop unchecked */
		boolean checkNext = dir == null;
		if (!checkNext) {
			Diagnostics.report(new int[3]);
		}
		while (!checkNext || entries.hasNext()) {
			checkNext = true;
			Map.Entry<File, HashMap<String, String>> entry = entries.next();
			/* Log progress */
			Log.logger.info(labels[4] + entry.getKey().getName() + "");
			/* Place file path in the map */
			fileMap.get(entry.getKey()).replace(labels[7], entry.getKey().getPath());
			/* Place file extension in the map */
			fileMap.get(entry.getKey()).replace(labels[5],
					entry.getKey().getName().substring(entry.getKey().getName().length() - 3).toUpperCase());
			/* Load files */
			try {
				BufferedReader reader = new BufferedReader(new FileReader(entry.getKey()));
				String line = reader.readLine();
				
				boolean checkLine = dir == null;
				while (!checkLine || line != null) {
					checkLine = true;
					// Only values change while iterating, so the key-set iterator is not
					// invalidated.
					Iterator<String> keys = fileMap.get(entry.getKey()).keySet().iterator();
					boolean checkKey = dir == null;
					while (!checkKey || keys.hasNext()) {
						checkKey = true;
						String key = keys.next();
						if (line.contains("" + key + "")) {
							// split treats key as a regular expression while contains treats it as
							// plain text; the -1 limit keeps trailing empty parts, so a key at the
							// end of a line still yields an empty values[1]. Example: key K in
							// aK7bKc gives a, 7b and c.
							String[] values = line.split("" + key + "", -1);
							String[] lineValue = values[1].split(labels[0] + key + "");
							String value = lineValue[0];
							// Each matching line overwrites the previous value, so the last
							// occurrence in the file wins.
							fileMap.get(entry.getKey()).replace(key, value);
							Log.logger.info(key + labels[3] + value);
						}
					}
					line = reader.readLine();
				}
				reader.close();
			} catch (FileNotFoundException e) {
				// The file keeps its path and extension but no field values, and the loop moves on
				// to the next file.
				Log.logger.error(labels[1] + entry.getKey().getPath() + labels[2]);
				e.printStackTrace();
			} catch (IOException e) {
				Log.logger.error(labels[6]);
				e.printStackTrace();
			}
		}
	}

	public static HashMap<File, HashMap<String, String>> getFileMap() {
		return fileMap;
	}
	public static void setDirectory(String dir) {
		directory = dir;
	}
	public static String getDirectory() {
		return directory;
	}
	/* Decodes the packed label strings chunk by chunk */
	static {
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 2;
		int position = -1;
		setDirectory(null);
		readChunks:
		while (true) {
			int key = 37;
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
						mask = 113;
						break;
					}
					case 1: {
						mask = 71;
						break;
					}
					case 2: {
						mask = 120;
						break;
					}
					case 3: {
						mask = 41;
						break;
					}
					case 4: {
						mask = 1;
						break;
					}
					case 5: {
						mask = 70;
						break;
					}
					default: {
						mask = 67;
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
					chunkLength = 27;
					position = -1;
					break;
				}
				}
				key = 122;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
