/*
 * Walks a directory tree from a given root and collects files whose names match either of two
 * decoded labels. Each match goes into a shared static map as a key, paired with a fresh value map
 * from MapFactory. scanRoot resets the map and counter, then calls scanDirectory, which recurses
 * into sub-directories only when the current directory holds neither name. The strictMode flag
 * decides whether a primary-name match skips the secondary-name test, and it shapes the
 * sub-directory loop. getScanResults hands the resulting map on to FileFieldExtractor.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;

public class DirectoryScanner {

	/**
	 * Counts files added to scanResults across all recursion levels; only scanRoot resets it, and
	 * the total is logged at the end.
	 */
	private static int matchCount;
	/**
	 * Replaced with a new map on each scanRoot call, so a map obtained earlier from getScanResults
	 * keeps the earlier results.
	 */
	private static HashMap<File, HashMap<String, String>> scanResults;
	private static File rootDir;
	private static boolean strictMode = true;
	private static final String[] labels;

	public static void scanRoot(String path) {

		boolean lenient = isLenient();
		
		// Both shared fields are reset before scanning, so each call reports only its own root.
		scanResults = new HashMap<>();
		matchCount = 0;
		rootDir = new File(path);

		/* Scan root directory */
		if (rootDir.isDirectory()) {
			scanDirectory(rootDir);

			/* Lenient mode reports and also logs the error */
			if (lenient) {
				Diagnostics.report(new int[] {0,0,0,0});
				Log.logger.error(labels[3] + rootDir.getPath() + labels[7]);
			}
		} else {

			// A root that is missing or not a directory leaves scanResults empty and matchCount at
			// 0.
			Log.logger.error(labels[3] + rootDir.getPath() + labels[7]);
		}

		/* Log resulting number of files found */
		Log.logger.info(labels[4] + matchCount + labels[1]);
	}

	/* Scans a directory and recurses into sub-directories when the primary file is absent */
	private static void scanDirectory(File directory) {
		
		// Read again for every directory, so each recursion level uses whatever mode is set at
		// that moment.
		boolean strict = isStrictMode();
		
		try {
			boolean primaryFound = false;
			File primaryFile = null;
			// listFiles returns null for a directory that cannot be listed; the resulting
			// NullPointerException is caught at the end of this method.
			for (File file : directory.listFiles()) {
				if (file.isFile()) {
					
					/* Remember the primary file */
					if (file.getName().equals(labels[0])) {
						primaryFound = true;
						primaryFile = file;
						// Strict mode skips the secondary-name test for this same file; the loop
						// over the remaining entries continues either way.
						if (strict) {
							continue;
						}
					}
					/* Record the secondary file and stop */
					if (file.getName().equals(labels[5])) {
						// A secondary-name file ends this directory at once: any primary file seen
						// earlier in the listing is not recorded and no sub-directory is visited.
						matchCount++;
						scanResults.put(file, MapFactory.create());
						return;
					}	
				}
			}
			// Only a directory holding neither name is descended into.
			if (!primaryFound){
				File[] subFiles = directory.listFiles();
				/* Outside strict mode the first entry is taken without a bounds check */
				for (int index = 0; (index == 0 && !strict) || index < subFiles.length; index++) {
					File file = subFiles[index];
					/* If current working file is a directory, call again... */
					if (file.isDirectory()) {
						Log.logger.info(labels[6] + file.getPath() + "");
						// Depth-first recursion; all levels add to the same static map and
						// counter.
						scanDirectory(file);
					}
				}
			/* If the primary file was found, add it to the results. */
			} else {
				matchCount++;
				scanResults.put(primaryFile, MapFactory.create());
			}
		} catch (NullPointerException n) {
			// Only the directory whose listing failed is skipped; the parent's loop carries on
			// with its next entry.
			Log.logger.error(labels[2] );
		}
	}

	public static HashMap<File, HashMap<String, String>> getScanResults() {
		return scanResults;
	}

	public static void setStrictMode(boolean mode) {
		strictMode = mode;
	}
	public static boolean isStrictMode() {
		return strictMode;
	}
	public static boolean isLenient() {
		if (isStrictMode()) {
			return false;
		}
		else {
			return true;
		}
	}
	/* Decodes the packed label strings chunk by chunk */
	static {
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		setStrictMode(true);
		// Length of the first chunk; each later length is the character that follows the previous
		// chunk in packed.
		char chunkLength = 12;
		int position = -1;
		readChunks:
		while (true) {
			// Each character is XORed with key ^ mask, with mask chosen by index % 7, so index 8
			// uses the same mask as index 1.
			int key = 65;
			position++;
			if (packed.isEmpty()) break;
			String chunk = packed.substring(position, position + chunkLength);
			// Stage -1 handles chunks of the first packed string with key 65; once it is used up,
			// the loop moves to a second string with key 25 and stage 0, and labels is assigned
			// when that one runs out.
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0: {
						mask = 42;
						break;
					}
					case 1: {
						mask = 118;
						break;
					}
					case 2: {
						mask = 23;
						break;
					}
					case 3: {
						mask = 105;
						break;
					}
					case 4: {
						mask = 68;
						break;
					}
					case 5: {
						mask = 2;
						break;
					}
					default: {
						mask = 54;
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
					chunkLength = 17;
					position = -1;
					break;
				}
				}
				key = 25;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
