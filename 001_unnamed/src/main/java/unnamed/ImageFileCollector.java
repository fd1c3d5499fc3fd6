/*
 * Walks a directory tree and collects every directory that holds a marker file named after the
 * directory itself, without descending into a directory once it qualifies. Directories without a
 * marker are searched recursively, and plain files yield nothing.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

public class ImageFileCollector {


	public static ArrayList<File> collectFiles(File root) {
		
		ArrayList<File> results = new ArrayList<>();
		
		try {
		
			// Plain files and nonexistent paths end the recursion with an empty list.
			if (!root.isDirectory())
				return results;
		
		
			if (!hasMarkerFile(root)) {
				AppLog.logger.info(strings[3] + root.getName());
				// Each child's results are appended in turn, so the list follows listFiles order,
				// depth first.
				for (File sub : root.listFiles()) {
					results.addAll(collectFiles(sub));
				}
				return results;
			}
		
		
			AppLog.logger.info(strings[1] + root.getName() + "");
			results.add(root);
		} catch (NullPointerException exc) {
			return results;
		}
		return results;
		
	}
	
	
	/**
	 * True when some plain file in root is named root's name plus one of three table suffixes,
	 * compared without regard to case; subdirectories never match.
	 */
	private static boolean hasMarkerFile(File root) throws NullPointerException {
		
		for (File f : root.listFiles()) {
			
			
			if (f.isFile()) {
				if (f.getName().equalsIgnoreCase(root.getName() + strings[4]))
					return true;
				
				if (f.getName().equalsIgnoreCase(root.getName() + strings[2]))
					return true;
				
				if (f.getName().equalsIgnoreCase(root.getName() + strings[0]))
					return true;
			}
		
			
		}
		return false;
	}
	
	
	
	private static final String strings[];
	// Decodes the string table from two encoded blocks of length-prefixed segments.
	static {
		String decoded[] = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 7;
		int pos = -1;
		int key = 6;
		boolean secondBlock = false;
		
		while (true) {
			pos++;
			if (data.isEmpty()) break;
			String segment = data.substring(pos, pos + segmentLength);
			char[] chars = segment.toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 125;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 101;
					break;
				}
				// Uses the same scheme as the table in FolderValidator, with its own masks, keys
				// and segment lengths.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			
			pos += segmentLength;
			if (pos < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (secondBlock)
				break;
			
			data = "";
			dataLength = data.length();
			segmentLength = 22;
			pos = -1;
			key = 75;
			secondBlock = true;
		}
		
		strings = decoded;
	}
}
