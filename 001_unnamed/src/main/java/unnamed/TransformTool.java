/*
 * A command-line tool that reads a translation and an axis-angle rotation from a text file and
 * writes them as a pose into a copy of a source file. main checks the source and transform
 * arguments and chooses a destination folder, either the third argument or a MESSAGES[20]
 * subfolder next to the source. It creates that folder, then runs applyTransform, which parses the
 * file with readTransform, copies the source and passes the result to PoseXmlWriter. All console
 * and log text comes from MESSAGES, and main always finishes through exitProgram.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;

import geometry.Transform;
import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Core routines and main function for the transform tool.
 */
public class TransformTool
{
	/**
	 * Set only by the constructor and read by applyTransform; destPath receives the copy and the
	 * pose.
	 */
	private Path sourcePath;
	private Path transformPath;
	private Path destPath;
	/**
	 * Holds 21 strings that main, exitProgram, applyTransform and readTransform index directly.
	 */
	private static final String[] MESSAGES;

	static
	{
		// messages are stored enciphered in two packed batches; within a batch every entry
		// after the first is preceded by its length
		String[] decoded = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '$';
		// index starts at -1 because the loop head increments it before each read, and that
		// increment also steps over the length character that comes before each later entry.
		int index = -1;
		int salt = 100;
		boolean lastBatch = false;
		while (true)
		{
			index++;
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 6;
						break;
					case 1:
						key = 51;
						break;
					case 2:
						key = 77;
						break;
					case 3:
						key = 31;
						break;
					case 4:
						key = 36;
						break;
					case 5:
						key = 71;
						break;
					default:
						key = 62;
						break;
				}
				// Each character is XORed with salt ^ key, where key is chosen by the character's
				// position within its own entry.
				chars[pos] = (char) (chars[pos] ^ (salt ^ key));
			}
			while (++pos < chars.length);
			decoded[count++] = new String(chars).intern();
			
			// Worked example: the first entry covers [0, 36), since '$' is 36. index then becomes
			// 36, the character there gives the next length L, the loop head moves index to 37,
			// and the next entry covers [37, 37 + L).
			if ((index += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(index);
				continue;
			}
			
			if (lastBatch)
			{
				break;
			}
			
			// The second batch starts over with its own string, a first length of 'A' (65) and
			// salt 1. lastBatch makes the end of this batch finish the loop.
			packed = "";
			packedLength = packed.length();
			chunkLength = 'A';
			index = -1;
			salt = 1;
			lastBatch = true;
		}
		MESSAGES = decoded;
	}
	
	public static void main(String[] args)
	{
		System.out.println(MESSAGES[19]);
		
		// When screenFlag is 0, MESSAGES[2] is printed even after a successful run.
		int screenFlag = MainFrame5.getScreenFlag();
		
		boolean failed = false;
		Path sourcePath = null;
		Path transformPath = null;
		Path destPath = null;
		Path destFolder = null;
		
		try
		{
			String logName = ""; //$NON-NLS-1$
					
			String folderName = ""; //$NON-NLS-1$
			folderName = MESSAGES[20];
			
			//if arg count is valid, process the arguments
			if (args.length >= 2)
			{
				//load the arguments
				String sourceArgument = args[0];
				String transformArgument = args[1];
				
				System.out.print(MESSAGES[10] + sourceArgument + " " + transformArgument); //$NON-NLS-1$
				
				sourcePath = Paths.get(sourceArgument);
				transformPath = Paths.get(transformArgument);
				
				if (args.length >= 3)
				{
					// optional third argument specifies the destination folder
					logName = args[2];
					
					destFolder = Paths.get(logName);
					System.out.print(" " + logName);
				}
			}
			else
			{
				System.out.println(MESSAGES[17]);
				// exitProgram never returns, because System.exit ends the JVM, so the checks below
				// can rely on both paths being set.
				exitProgram(System.in, true);
			}
			
			//verify the file exists
			if (!transformPath.toFile().exists())
			{
				System.out.println(MESSAGES[8] + transformPath);
				exitProgram(System.in, true);
			}
			
			//verify the file exists
			if (!sourcePath.toFile().exists())
			{
				System.out.println(MESSAGES[4] + sourcePath);
				exitProgram(System.in, true);
			}
			
			Path morphFileName = sourcePath.getFileName();
			
			if (destFolder == null)
			{
				destFolder = Paths.get(sourcePath.getParent().toString(), folderName);
			}
			
			// The destination keeps the source's file name inside destFolder. For example, source
			// a/b/m with no third argument gives a/b/<MESSAGES[20]>/m.
			destPath = Paths.get(destFolder.toString(), morphFileName.toString());
			
			// A failed mkdirs only sets failed, which skips the run but still reaches the closing
			// messages and exitProgram.
			if (!destFolder.toFile().exists() && !destFolder.toFile().mkdirs())
			{
				System.out.println(MESSAGES[15] + destFolder);
				failed = true;
			}
			
			if (!failed)
			{
				//run the run
				TransformTool binCreatorTool = new TransformTool(sourcePath, transformPath, destPath);
				binCreatorTool.applyTransform();
				
				// applyTransform logs IOException and ParseException itself, so this line is
				// reached even when reading or writing failed in those ways.
				FileUtils2.removeFile(sourcePath, false);
				FileUtils2.removeFile(destPath, false);
			}
		}
		catch (Exception ex)
		{
			failed = true;
			System.err.println(MESSAGES[12] + ex.getMessage() + MESSAGES[16] + ex.getStackTrace());
		}
		
		if (!failed)
		{
			System.out.println(MESSAGES[13] + destPath);
		}
		
		if (failed || screenFlag == 0)
		{
			System.out.println(MESSAGES[2]);
		}
		
		//exit the program
		exitProgram(System.in, failed);
	}

	public TransformTool(Path sourcePath, Path transformPath, Path destPath)
	{
		this.sourcePath = sourcePath;
		this.transformPath = transformPath;
		this.destPath = destPath;
	}

	/**
	 * Exits the program cleanly, allowing the user to examine error, if any. <br>
	 * <br>
	 * 
	 * PRE: failed is true if program exited with errors; false otherwise.
	 * 
	 * @param in The stream read while pausing before exiting with an error.
	 * @param failed Indicates if the program is exiting due to an error situation.
	 */
	private static void exitProgram(InputStream in, boolean failed)
	{
		// On failure, ConsoleReader.pause holds the console so the error stays visible before the
		// program exits with status 1; a success exits with status 0 at once.
		if (failed)
		{
			ConsoleReader.pause(in, MESSAGES[3]);
			System.exit(1);
		}
			
		System.exit(0);
	}

	/**
	 * Workflow method for the applying a transform to a morph.
	 */
	private void applyTransform()
	{
		try
		{
			// The transform is parsed before anything is copied, so an unreadable transform file
			// leaves the destination untouched.
			Transform t = readTransform(transformPath.toFile());
			
			if (!destPath.equals(sourcePath))
			{
				Files.copy(sourcePath, destPath, StandardCopyOption.REPLACE_EXISTING);
			}
			
			PoseXmlWriter pxw = new PoseXmlWriter(destPath);
			pxw.savePose(t);
		}
		catch (IOException | ParseException e)
		{
			// These errors are logged and not rethrown, so they never set main's failed flag.
			AppLog.logger.error(MESSAGES[9]);
			AppLog.logger.error(AppLog.describe(e));
		}
	}

	private static Transform readTransform(File f) throws ParseException, FileNotFoundException, IOException
	{
		/*
		 * The byte order mark, if present, is detected and its length stored in offset,
		 * which is passed to skip so that reading starts at the content.
		 */
		
		String s;
		int offset = 0;
		Charset cs = Charset.forName(MESSAGES[5]);
		
		try(InputStream is = new BufferedInputStream(new FileInputStream(f)))
		{
			// bom.length == 4 works for all 3 encodings
			is.mark(4);
			byte[] bom = new byte[4];
			// A file shorter than four bytes leaves the unread entries of bom at 0, which match
			// none of the marks below.
			is.read(bom);
			
			// EF BB BF is the UTF-8 byte order mark. FE FF and FF FE are the big- and
			// little-endian UTF-16 marks, and those two also replace cs.
			if (bom[0] == (byte) 0xef && bom[1] == (byte) 0xbb && bom[2] == (byte) 0xbf)
			{
				System.out.println(MESSAGES[1]);
				offset = 3;
			}
			else if (bom[0] == (byte) 0xfe && bom[1] == (byte) 0xff)
			{
				System.out.println(MESSAGES[0]);
				offset = 1;
				cs = Charset.forName(MESSAGES[7]);
			}
			else if (bom[0] == (byte) 0xff && bom[1] == (byte) 0xfe)
			{
				System.out.println(MESSAGES[11]);
				offset = 1;
				cs = Charset.forName(MESSAGES[18]);
			}
			
			// reset goes back to the marked start, so the reader decodes from the first byte, and
			// skip(offset) then drops decoded characters, not bytes.
			is.reset();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is, cs));
			if (offset > 0)
				br.skip(offset);
			
			Vector3d translation = null;
			s = readNonBlankLine(br);
			// The split is on a single space, so runs of spaces produce empty tokens. For example,
			// "1  2 3" gives four tokens and is rejected.
			String[] tokens = s.split(" ");
			if (tokens.length != 3)
			{
				throw new IOException(MESSAGES[14] + s);
			}
			else
			{
				Number xP = NumberParser.parseNumber(tokens[0]);
				Number yP = NumberParser.parseNumber(tokens[1]);
				Number zP = NumberParser.parseNumber(tokens[2]);
				
				translation = new Vector3d(xP.doubleValue(), yP.doubleValue(), zP.doubleValue());
				
				// The float literal is widened to double, so each component is multiplied by about
				// 0.001; for example, 1500 becomes about 1.5.
				final double centimetersToMeters = 0.001f;
				translation.scale(centimetersToMeters);
			}
			
			String rs = readNonBlankLine(br);
			String[] rtokens = rs.split(" ");
			
			if (rtokens.length != 3)
			{
				throw new IOException(MESSAGES[6] + rs);
			}
			
			Vector3d axisOfRotation = new Vector3d();
			double rotationRadians;
			
			Number xR = NumberParser.parseNumber(rtokens[0]);
			Number yR = NumberParser.parseNumber(rtokens[1]);
			Number zR = NumberParser.parseNumber(rtokens[2]);
			
			axisOfRotation.x = xR.doubleValue();
			axisOfRotation.y = yR.doubleValue();
			axisOfRotation.z = zR.doubleValue();
			
			// The third line is one number, passed to AxisAngle4d as the angle in radians about
			// the axis read above.
			String rrs = readNonBlankLine(br);
			Number rr = NumberParser.parseNumber(rrs);
			rotationRadians = rr.doubleValue();

                        AxisAngle4d rotAngle = new AxisAngle4d(axisOfRotation, rotationRadians);
                        Matrix3d rot = new Matrix3d();
                        rot.set(rotAngle);
                        Transform transformation = new Transform();
                        transformation.set(rot);
                        transformation.setTranslation(translation);
			
			return transformation;
		}
	}
	
	/**
	 * Each call advances the shared reader, so the three calls in readTransform consume the
	 * translation, axis and angle lines in file order.
	 */
	private static String readNonBlankLine(BufferedReader br) throws IOException
	{
		String line = "";
		while (CollectionUtils.isEmpty(line) || line.startsWith(""))
		{
			line = br.readLine().trim();
		}
		
		return (line);
	}
}
