/*
 * Checks one folder for a config file named after the folder and for an images subdirectory,
 * recording each problem in an array indexed by ErrorCode. validate() scans the folder's entries
 * and passes the config to readConfig, which may switch on a count-based image check. It also
 * infers a filename prefix from the first image. checkImages then uses either that count or the
 * expected-name list. checkImages removes entries from expectedNames and errors is never cleared,
 * so a second validate() on the same instance sees the shortened list and the earlier errors.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FolderValidator {

	private File folder;
	private String prefix;
	
	/**
	 * Set by readConfig only when the config's localization value matches one of two table
	 * entries; while hasExpectedCount is true, checkImages compares file counts instead of names.
	 */
	private int expectedCount;
	private boolean hasExpectedCount;
	
	/**
	 * One slot per ErrorCode, addressed by index(); slots for problems not found stay null in the
	 * returned array.
	 */
	private ErrorCode errors[];
	
	/**
	 * Filename suffixes each image should carry after the prefix; checkImages removes each one it
	 * finds, so whatever remains counts as missing.
	 */
	private List<String> expectedNames = new ArrayList<>();

	
	public FolderValidator(File root) {
		expectedNames.addAll(Arrays.asList(strings[31],
				strings[36],
				strings[14],
				strings[15],
				strings[35],
				strings[32],
				strings[2],
				strings[12],
				strings[7],
				strings[28],
				strings[21]));
		this.folder = root;
		this.prefix = null;
		errors = new ErrorCode[ErrorCode.values().length];
	}
	
	
	public ErrorCode[] validate() {
		
		AppLog.logger.info(strings[11] + folder.getName());
		
		
		File config = null;
		File images = null;
		for (File sub : folder.listFiles()) {
			
			if (sub.isFile() && sub.getName().equalsIgnoreCase(folder.getName() + strings[10])) {
				config = sub;
				AppLog.logger.info(folder.getName() + strings[9]);
				readConfig(config);
			
			}
			
			if (sub.isDirectory() && sub.getName().equalsIgnoreCase(strings[29])) {
				images = sub;
				AppLog.logger.info(folder.getName() + strings[13]);
				
				File[] imageFiles = images.listFiles();
				// Only the first listed entry decides the prefix; listFiles gives no ordering
				// guarantee, so with several images the choice depends on the file system.
				File firstImage = imageFiles.length > 0 ? imageFiles[0] : null;
	
				for (String correctFormat : expectedNames) {
					if (firstImage != null && firstImage.getName().endsWith(correctFormat)) {
						// A name made of prefix P and suffix S yields P, since replace strips
						// every occurrence of S, including any inside P.
						prefix = firstImage.getName().replace(correctFormat, "");
						break;
					}
				}
			}
		}
		
	
		
		if (config == null) {
			AppLog.logger.error(folder.getName() + strings[22]);
			errors[ErrorCode.LocFileNotFound.index()] = ErrorCode.LocFileNotFound;
		}
		
		if (config != null && config.length() == 0) {
			AppLog.logger.error(folder.getName() + strings[26]);
			// An empty config reuses the LocFileNotFound slot; the two cases exclude each other
			// because this check requires the config to exist.
			errors[ErrorCode.LocFileNotFound.index()] = ErrorCode.LocFileEmpty;
		}
		
		
		
		if (images == null) {
			AppLog.logger.error(folder.getName() + strings[20] );
			errors[ErrorCode.IMGFolderNotFound.index()] = ErrorCode.IMGFolderNotFound;
			
		}
		else {
			checkImages(images);
		}
		
		
		AppLog.logger.info(strings[25]);
		return errors;
		
	}
	
	
	
	private void checkImages(File images) {
		// In count mode the check ends here either way: at least expectedCount entries passes,
		// fewer sets MissingImages, and names and file sizes are not examined.
		if (hasExpectedCount) {
			if (images.listFiles().length >= expectedCount)
				return; // Correct files, no point to do any more checks...
			
			else {
				AppLog.logger.error(folder.getName() + strings[6]);
				errors[ErrorCode.MissingImages.index()] = ErrorCode.MissingImages;
				return;
			}
		}

		boolean emptyFiles = false;
		// Without a prefix inferred in validate(), no name or size checks run and no error is
		// recorded.
		if (prefix != null) {
			for (File f : images.listFiles()) {

				String name = f.getName();
				
				if (f.length() == 0) {
					emptyFiles = true;
				}

				// Cut off prefix
				if (name.startsWith(prefix))
					name = name.substring(prefix.length());

				// remove drops only the first equal entry; names with no match leave the list
				// unchanged, so extra files are ignored.
				expectedNames.remove(name);

				
			}
			
			
			
			if (emptyFiles) {
				AppLog.logger.error(folder.getName() + strings[16]);
				// Empty files share the NoColoredImages slot, so the coloring check below can
				// overwrite this value.
				errors[ErrorCode.NoColoredImages.index()] = ErrorCode.EmptyImages;
			}
			
		

			// Exactly four names left means seven of the eleven were found; if the four are the
			// specific set listed, the folder is reported as lacking colored images rather than
			// missing images.
			if (expectedNames.size() == 4) {
				// This might be a coloring request
				if (expectedNames.containsAll(Arrays.asList(strings[0],
						strings[24], strings[4], strings[27]))) {

					AppLog.logger.error(folder.getName() + strings[17]);
					errors[ErrorCode.NoColoredImages.index()] = ErrorCode.NoColoredImages;
					return;
				}
					
				AppLog.logger.error(folder.getName() + strings[33]);
				errors[ErrorCode.MissingImages.index()] = ErrorCode.MissingImages;
				return;
			}

			
			// Any other nonzero remainder, e.g. ten found and one left, is reported as missing
			// images.
			if (!expectedNames.isEmpty()) {
				AppLog.logger.error(folder.getName() + strings[33]);
				errors[ErrorCode.MissingImages.index()] = ErrorCode.MissingImages;
			}
		}
	}
	
	
	private void readConfig(File config) {
		try {
			// Reads the whole file at once and decodes it with the platform's default charset.
			String data = new String(Files.readAllBytes(config.toPath()));
			// Check if this is a special localization:
			
			
			if (extractValue(data, strings[23])
					.equalsIgnoreCase(strings[34])
					|| extractValue(data, strings[23])
					.equalsIgnoreCase(strings[5])) {
				AppLog.logger.info(folder.getName() + strings[30]);
				hasExpectedCount = true;
				// A value that is not an integer throws NumberFormatException, which the
				// IOException handler does not catch, so it propagates out of validate().
				int screenWidth = Integer.parseInt(extractValue(data, strings[8]));
				int screenHeight = Integer.parseInt(extractValue(data, strings[19]));

				// Integer division counts whole 1024-pixel tiles per axis, plus one: 4096 by 2048
				// gives 4*2+1 = 9, while 1000 by 1000 gives 0*0+1 = 1.
				expectedCount = ((screenWidth / 1024) * (screenHeight / 1024)) + 1;
				
				
			}
			else {
				AppLog.logger.info(folder.getName() + strings[1]);
				hasExpectedCount = false;
				
			}
		} catch (IOException exc) {
			// On a read failure hasExpectedCount keeps its prior value, false unless set earlier,
			// so the name-based check runs.
			AppLog.logger.error(strings[37]);
			exc.printStackTrace();

		}
	}
	
	
	private String extractValue(String data, String pattern) {
		// The last occurrence of the key wins when it repeats; the key must be present and
		// followed by a newline, otherwise substring receives -1 and throws
		// StringIndexOutOfBoundsException.
		int pos = data.lastIndexOf(pattern);
		String part = data.substring(pos, data.indexOf('\n', pos));
		// Takes the text after the first separator on that line, strips regex matches of another
		// table entry and trims whitespace; a line without the separator throws
		// ArrayIndexOutOfBoundsException.
		return part.split(strings[18])[1].replaceAll(strings[3], "").trim();
	}
	
	
	
	private static final String strings[];
	// Decodes the string table from two encoded blocks of length-prefixed segments.
	static {
		String decoded[] = new String[38];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 6;
		int pos = -1;
		int key = 9;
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
					mask = 54;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 94;
					break;
				default:
					mask = 20;
					break;
				}
				// Each character is XORed with the block key combined with a mask that cycles
				// every seven positions.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			
			pos += segmentLength;
			if (pos < dataLength) {
				// The character right after a segment gives the next segment's length; once a
				// block runs out, the second block starts with its own key and first length, and
				// the loop stops after it.
				segmentLength = data.charAt(pos);
				continue;
			}
			if (secondBlock)
				break;
			
			data = "";
			dataLength = data.length();
			segmentLength = 12;
			pos = -1;
			key = 45;
			secondBlock = true;
		}
		
		strings = decoded;
	}
 
}
