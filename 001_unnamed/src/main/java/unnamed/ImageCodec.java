/*
 * Packs a folder's separate image, mask and saturation-mask PNGs into one PNG and unpacks it
 * again. mergeFolder finds the three inputs by name markers from the strings table, merges them
 * pixel by pixel with mergeLayers, encodes the result with encodePng, stores height and width in
 * its leading bytes with embedDimensions, writes it, and then deletes folder entries that match
 * neither of two markers. splitFolder reverses this through restoreHeader, decodeImage,
 * splitLayers and buildMaskImage. collectSubfolders copies a source tree with copyRecursive and
 * lists expected data files in its project folders. Most steps append timings or results to the
 * shared static log text area, and read and decode failures are logged at debug level and returned
 * as null.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JTextArea;

public class ImageCodec {
	

	/**
	 * Covers the R, G and B bytes of an ARGB pixel, so a satmask pixel counts as white only when
	 * all 24 bits are set, whatever its alpha.
	 */
	private final static int WHITE_RGB = 0xFFFFFF;
	/**
	 * Clears bit 0 of each colour byte and keeps the other bits, e.g. 0xABCDEF becomes 0xAACCEE.
	 */
	private final static int LSB_CLEAR_MASK = 0xFEFEFE;
	/**
	 * Written back at the front of a buffer by restoreHeader; embedDimensions and restoreHeader
	 * both copy the image body from header.length onward.
	 */
	private final static byte[] header = {};
	/**
	 * Shared by all instances; every use except the listing in collectSubfolders checks it for
	 * null first, so setting it to null silences most logging.
	 */
	public static JTextArea log = new JTextArea();
	private final static String NEWLINE = "\n";
	private Path tempDir; // temporary copy of the source folder

	/**
	 * Message and file-name fragments, filled once at class load and read only by index, so
	 * reordering entries changes every caller.
	 */
	private final static String[] strings;

	static {
		// Both calls write into this one array; the second starts at the index the first returns,
		// so its entries follow directly.
		String[] decoded = new String[39];
		int count = decodeStrings("", 7, 93, decoded, 0);
		decodeStrings("", 16, 25, decoded, count);
		strings = decoded;
	}

	/**
	 * Dimension layout: height's high half sits at bytes 0..1 and its low half at 4..5, width's at
	 * 2..3 and 6..7, as written by embedDimensions and read by readDimensions.
	 */
	private final static int H_OFFSET = 0;
	private final static int W_OFFSET = 2;

	/** Decodes the length-prefixed entries of a packed string table into {@code out}, starting at {@code index}. */
	private static int decodeStrings(String packed, int firstLength, int key, String[] out, int index) {
		// The first entry's length is firstLength, and each later entry's length is the single
		// char just before it; each char is XORed with key combined with a position value that
		// repeats every 7 chars, and the return value is the next free slot in out.
		int pos = 0;
		int length = firstLength;
		while (true) {
			if (packed.isEmpty()) return index;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ keyAt(i % 7)));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			// Stops once the cursor reaches the end, so a table ends right after its last entry
			// with no trailing length char.
			if (pos >= packed.length()) return index;
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Callers pass i % 7, so only positions 0 to 6 arrive and position 6 takes the default value.
	 */
	private static int keyAt(int position) {
		switch (position) {
			case 0:
				return 124;
			case 1:
				return 76;
			case 2:
				return 74;
			case 3:
				return 65;
			case 4:
				return 94;
			case 5:
				return 43;
			default:
				return 5;
		}
	}

	public BufferedImage readImage(String path) {

		long t = System.currentTimeMillis();
		try {
			// ImageIO.read returns null instead of throwing when no reader accepts the file, so
			// callers can get null either way.
			BufferedImage out = ImageIO.read(new File( path ));
			if ( log != null ) log.append(strings[21] + path + strings[33] + (System.currentTimeMillis()-t) + strings[32]);
			return out;
		} catch (IOException ex) {
			AppLog.logger.debug( AppLog.stackTrace(ex) );
			return null;
		}
	}

	public byte[] readBytes(String path) {
		long t = System.currentTimeMillis();
		try {
			// Reads the whole file into memory; any exception, not only IO errors, is logged and
			// turned into null.
			byte[] bytes = Files.readAllBytes( Paths.get( path ) );
			if ( log != null ) log.append(strings[2] + path + strings[33] + (System.currentTimeMillis()-t) + strings[32]);
			return bytes;
		} catch (Exception ex) {
			AppLog.logger.debug( AppLog.stackTrace(ex) );
			return null;
		}
	}


	public void writePng(BufferedImage im, String path) {
		long t = System.currentTimeMillis();
		ImageUtils.write( im, path,	ImageFormat.PNG);
		if ( log != null ) log.append(strings[4] + path + strings[25] + (System.currentTimeMillis()-t) + strings[32]);
	}

	public void writeBytes(byte[] bytes, String path) {
		long t = System.currentTimeMillis();
		try {
			// The stream is closed only after a successful write, and the timing line below is
			// appended even when the write failed.
			FileOutputStream fos = new FileOutputStream( path );
			fos.write( bytes );
			fos.close();
		} catch (Exception ex) {
			AppLog.logger.debug( AppLog.stackTrace(ex) );
		}
		if ( log != null ) log.append(strings[34] + path + strings[33] + (System.currentTimeMillis()-t) + strings[32]);
	}

	public static BufferedImage decodeImage(byte[] bytes) {
		try {
			return ImageIO.read(new ByteArrayInputStream( bytes ) );
		} catch (IOException ex) {
			AppLog.logger.debug( AppLog.stackTrace(ex) );
			return null;
		}
	}

	public static byte[] encodePng(BufferedImage image) {

		try {
			// Encodes in memory so embedDimensions can rewrite the raw bytes before anything
			// reaches disk.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(image, ImageFormat.PNG.getFormatName(), os);

			os.flush();
			byte[] bytesArray = os.toByteArray();

			os.close();

			return bytesArray;

		} catch (IOException ex) {
			AppLog.logger.debug( AppLog.stackTrace(ex) );
			return null;
		}


	}


	/**
	 * Returns a new buffer of the same length: height and width are each taken as 32-bit
	 * big-endian values split into two 2-byte halves, and then the body from header.length onward
	 * is copied over. For h=300 and w=200, bytes 0..3 become 00 00 00 00, 4..5 become 01 2C and
	 * 6..7 become 00 C8 before the body copy.
	 */
	private byte[] embedDimensions( byte[] image, int h, int w) {

		long t = System.currentTimeMillis();

		byte[] out = new byte[image.length];

		byte[] hBytes = ByteBuffer.allocate(4).putInt( h ).array();
		byte[] wBytes = ByteBuffer.allocate(4).putInt( w ).array();

		System.arraycopy( hBytes, 0, out, H_OFFSET, 2 );
		System.arraycopy( wBytes, 0, out, W_OFFSET, 2  );

		System.arraycopy( hBytes, 2, out, H_OFFSET + 4, 2 );
		System.arraycopy( wBytes, 2, out, W_OFFSET + 4, 2  );

		System.arraycopy(
				image, header.length,
				out, header.length,
				image.length - header.length
		);

		if ( log != null ) log.append(strings[26] + (System.currentTimeMillis()-t) + strings[29]);
		return out;
	}

	/**
	 * A null image, or a header longer than image, makes arraycopy throw; this is caught and
	 * yields null.
	 */
	private byte[] restoreHeader(byte[] image) {

		long t = System.currentTimeMillis();

		try{
			byte[] out = new byte[image.length];
			System.arraycopy( header, 0, out, 0, header.length );

			System.arraycopy(
					image, header.length,
					out, header.length,
					image.length - header.length
			);

			if ( log != null ) log.append(strings[17] + (System.currentTimeMillis()-t) + strings[32]);
			return out;

		}catch (Exception ex) {
			AppLog.logger.debug( AppLog.stackTrace(ex) );
			return null;
		}
	}

	/**
	 * Inverse of embedDimensions: it rejoins each value's high half (offset) and low half
	 * (offset+4) into a big-endian int, so bytes 00 00 and 01 2C give height 300. It needs at
	 * least 8 bytes and passes width first, as Dimension expects.
	 */
	public Dimension readDimensions( byte[] image ) {

		byte[] hBytes = new byte[4];
		byte[] wBytes = new byte[4];

		System.arraycopy( image, H_OFFSET, hBytes, 0, 2 );
		System.arraycopy( image, W_OFFSET, wBytes, 0, 2 );

		System.arraycopy( image, H_OFFSET + 4, hBytes, 2, 2 );
		System.arraycopy( image, W_OFFSET + 4, wBytes, 2, 2 );

		int h = ByteBuffer.wrap( hBytes ).getInt();
		int w = ByteBuffer.wrap( wBytes ).getInt();

		return new Dimension(w, h);
	}

	/////////////////////////////////////////////////////////////////////////////////
	////
	////		working with layers
	////
	/////////////////////////////////////////////////////////////////////////////////

	private BufferedImage mergeLayers(BufferedImage image, BufferedImage mask, BufferedImage satmask) {

		// Output size follows the first argument, and the other two are sampled at the same
		// coordinates, so they must be at least as large. Colour comes from mask, with bit 0 of R,
		// G and B cleared where satmask is white and bit 0 of blue set elsewhere. Alpha comes from
		// image's lowest (blue) byte, so image 0xFF102030, mask 0x00ABCDEE and a non-white satmask
		// give 0x30ABCDEF.
		int h = image.getHeight();
		int w = image.getWidth();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB );

		long t = System.currentTimeMillis();

		for (int y = 0; true; y++) { if(y>=h)break; for (int x = 0; true; x++) {
			if(x>=w)break;

			int rgb = mask.getRGB(x, y);
			int alpha = image.getRGB(x, y);

			int satIsWhite = satmask.getRGB(x, y) & WHITE_RGB;

			if(satIsWhite ==WHITE_RGB) {

				// white in the saturation mask: clear the lowest bit of R, G and B
				rgb = rgb & LSB_CLEAR_MASK;

			} else { // otherwise mark the pixel by setting the lowest blue bit
				rgb = rgb | 1;
			}
			// Only the low byte of the image pixel survives the shift; its alpha, red and green
			// bytes are dropped.
			int mergedRgb = ((alpha & 0xFF) << 24) | (rgb & 0x00FFFFFF);
			out.setRGB(x, y, mergedRgb);

		}}

		if ( log != null ) log.append(strings[20] + (System.currentTimeMillis()-t) + strings[32]);

		return out;
	}


	/**
	 * maskData is indexed as x + y*w, so alphaImage must be backed by a DataBufferByte with one
	 * byte per pixel and rows w bytes long, as the TYPE_BYTE_GRAY image from splitFolder is; any
	 * other buffer type throws ClassCastException here.
	 */
	private void splitLayers(BufferedImage input, BufferedImage rgb, BufferedImage alphaImage) {

		int h = input.getHeight();
		int w = input.getWidth();

		byte[] maskData;

		maskData = ((DataBufferByte) alphaImage.getRaster().getDataBuffer()).getData();

		long t = System.currentTimeMillis();

		for (int y = 0; true; y++) { if(y>=h)break; for (int x = 0; true; x++) {
			if(x>=w)break;

			int c = input.getRGB(x, y);
			int alpha = (c >> 24) & 0xFF;
			rgb.setRGB(x, y, ( (c >> 16) & 0xFF) << 16 | ( ( (c >> 8) & 0xFF) << 8 | (c & 0xFF) ) );
			maskData[x + (y * w)] = (byte) alpha;

		}}
		// Copies the filled array into the raster over the whole w by h area.
		alphaImage.getRaster().setDataElements(0, 0, w, h, maskData);

		if ( log != null ) log.append(strings[37] + (System.currentTimeMillis()-t) + strings[32]);

	}

	/**
	 * Decodes the bytes again and turns white every pixel whose R, G and B bit 0 are all clear,
	 * which in a mergeLayers result marks a white satmask. Other pixels keep the zero (black)
	 * value a new TYPE_INT_RGB image starts with, and a null decode result throws.
	 */
	private BufferedImage buildMaskImage ( byte[] bytes ) {

		long t = System.currentTimeMillis();

		BufferedImage image = decodeImage( bytes );
		BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB );

		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {

				// pixels whose lowest R, G and B bits are all clear become white
				int LS6Is = image.getRGB(x, y) & 0x010101;
				if ( LS6Is == 0 ) out.setRGB( x, y, 0xFFFFFF );

			}
		}

		if ( log != null ) log.append(strings[19] + (System.currentTimeMillis()-t) + strings[32]);
		return out;
	}


	////
	////		Messy big operations
	////

	private void deleteFiles(String dir, String[] tree) {

		for (int i = 0; ; i++) {
			if(i>=tree.length){
				break;
			}
			// Entries containing either marker are kept; every other name in tree, taken relative
			// to dir, is deleted, and each success or failure is logged.
			if ( !tree[i].contains( strings[6] ) ) {
				if ( !tree[i].contains( strings[16] ) ) {
					String delim = "";
					File file = new File( dir + delim + tree[i] );
					if ( file.delete() ) {
						if ( log != null ) log.append(strings[30] + file.getAbsolutePath() + NEWLINE);
					} else {
						if ( log != null ) log.append(strings[18] + file.getAbsolutePath() + NEWLINE);
					}
				}
			}
		}
	}

	public void mergeFolder(File folder) {

		String sep = "";
		String modeKind = "";
		String[] tree = folder.list();
		BufferedImage mask = null;
		BufferedImage satmask = null;
		BufferedImage image = null;
		String path = folder.getAbsolutePath();
		String name = "";
		BufferedImage encodedOne;
		boolean encodingDone = false;

		// Two passes over one listing; the second sets modeKind to strings[9], so each pass looks
		// for its own set of three files.
		for (int mode = 0; mode < 2; mode++) {

			if ( mode == 1 ) modeKind = strings[9];

			image = null;
			mask = null;
			satmask = null;

			 for (int i = 0; i < tree.length ; i ++) {

				 // A later match for the same role replaces an earlier one; name is the part of
				 // the file name before the strings[35] marker.
				 if ( tree[i].contains( strings[10] + modeKind + sep) ) {
					 int offset =  tree[i].indexOf( strings[35] + modeKind + sep );
					 name =  tree[i].subSequence(0 , offset).toString();
					 image = readImage(path + sep + tree[i]);

				 }

				 if (tree[i].contains(  strings[24] + modeKind + sep) ) {
					 satmask = readImage(path + sep + tree[i]);

				 }

				 if (tree[i].contains(  strings[12] + modeKind + sep) ) {
					 mask = readImage(path + sep + tree[i]);

				 }

			 }




			// A pass with none of the three files is skipped and leaves encodingDone alone, while
			// a partial set stops both passes and blocks deletion.
			if ( mask == null && image == null && satmask == null) continue;
			if ( mask == null || image == null || satmask == null) { encodingDone = false; break; }

			int h = image.getHeight();
			int w = image.getWidth();

			// The read mask goes into mergeLayers' image slot and the read image into its mask
			// slot, so the output takes RGB from the image file and alpha from the mask file's
			// blue byte; the embedded size comes from the image file.
			encodedOne = mergeLayers(mask, image, satmask);
			byte[] imageBytes = encodePng( encodedOne );
			byte[] embeddedBytes = embedDimensions(imageBytes, h, w);

			if (embeddedBytes != null) {
				writeBytes( embeddedBytes, path + sep + name + modeKind + strings[22]);
				encodingDone = true;
			} else {
				encodingDone = false;
			}
		}

		// Depends on the last pass that reached encoding, so a skipped second pass leaves the
		// first pass's result in effect.
		if (encodingDone) deleteFiles(path, tree);

		if ( log != null ) log.append(strings[15] + folder + NEWLINE);

	}

	public void splitFolder(File folder) {
		byte[] imageBytes;
		BufferedImage image;
		BufferedImage rgb;
		BufferedImage alpha;
		String path = folder.getAbsolutePath();
		String[] tree = folder.list();

		String maskedFile;
		String satmaskFile;
		String bytesFile;
		String name;
		String delim = "";
		int offset;

		// For each entry ending in strings[23], writes three PNGs named from the prefix before
		// strings[16]: the RGB layer, the alpha layer as grayscale, and the bit-0 mask from
		// buildMaskImage.
		for (int i = 0 ; i < tree.length ; i ++) {
			if (tree[i].endsWith( strings[23] ) ) {

				offset = tree[i].indexOf(strings[16]);
				name = tree[i].subSequence(0, offset).toString();

				maskedFile = path + delim + name + strings[28];
				satmaskFile = path + delim + name + strings[27];
				bytesFile = path + delim + name + strings[11];

				imageBytes = restoreHeader( readBytes(path + delim + tree[i] ));
				image = decodeImage( imageBytes );


				rgb = new BufferedImage ( image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB );
				// Must be TYPE_BYTE_GRAY because splitLayers writes straight into its byte buffer.
				alpha = new BufferedImage ( image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY );

				splitLayers(image, rgb, alpha);


				writePng( rgb, maskedFile );
				writePng( alpha, satmaskFile );
				writePng( buildMaskImage( imageBytes ), bytesFile );
			}
		}
		if ( log != null ) log.append(strings[13] + folder + NEWLINE);
	}


	/** Copies the source folder to a temporary folder and collects the data files of its project folders. */
	public ArrayList<File> collectSubfolders(File folder) {
		ArrayList<File> list = new ArrayList<>();

		String path = "";
		String[] tree = folder.list();

		for (int i = 0; i < tree.length ; i++) {
			if ( tree[i].equals( strings[5] ) ) {
				path = folder.getAbsolutePath() + "" + tree[i];
			}
		}

		// No entry equal to strings[5] means nothing to copy or list, so an empty list is
		// returned.
		if ( path.equals("") ) return list;

		// The strings[31] subfolder is copied into a strings[7] folder whose location is kept in
		// tempDir, but the list below is built from the original sourceDir, not the copy.
		Path sourceDir = Paths.get(path, strings[31] );
		tempDir = Paths.get(path, strings[7]);

		copyRecursive(sourceDir.toFile(), tempDir.toFile());



		String[] folders = sourceDir.toFile().list();
		Path projectPath;
		String[] files;
		Path temp;

		for (int i = 0; i < folders.length ; i++) {
			temp = sourceDir.resolve( folders[i] );

			// If the file is a directory (or is in fact a directory symbolic link)
			if ( temp.toFile().isDirectory() && !temp.endsWith( strings[0] )) {

				// Built by string concatenation onto the folder path, and every listed name gets
				// strings[36] appended, so the returned Files name expected paths that need not
				// exist.
				projectPath = Paths.get(temp + strings[8]);
				files = projectPath.toFile().list();

				for (int j = 0; j < files.length ; j++) {

					Path fileName = projectPath.resolve( files[j] + strings[36] );
					log.append( fileName.toString() + NEWLINE );
					list.add( fileName.toFile() );

				}
			}

		}

		return list;

	}


	/**
	 * Creates each missing target directory and copies files in 1024-byte chunks; an IOException
	 * is logged and ends only the call that raised it, so the parent's loop still copies the
	 * remaining siblings.
	 */
	public static void copyRecursive(File from, File to) {
		try {
			if (!from.exists()) {
				if ( log != null ) log.append( strings[14] + from.getAbsolutePath() + strings[38]);
				return;
			}
			if (from.isDirectory()) {
				if (!to.exists()) {
					to.mkdir();
					if ( log != null ) log.append(strings[3] + from + strings[1] + to + NEWLINE);
				}
				String[] children = from.list();
				for (String child : children) {
					copyRecursive(new File(from, child), new File(to, child));
				}
			} else {
				InputStream in = new FileInputStream(from);
				OutputStream out = new FileOutputStream(to);

				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, and it returns 0 only for an empty buffer,
				// which this 1024-byte buffer never is.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}

				in.close();
				out.close();
			}
		} catch (IOException ex) {
			AppLog.logger.debug( AppLog.stackTrace(ex) );
		}
	}








}
