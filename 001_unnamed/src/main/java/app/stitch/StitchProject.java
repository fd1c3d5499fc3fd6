/*
 * Runs an external stitching tool on a folder of images and reports its console output through an
 * ErrorReporter. A StitchProject keeps the input and output paths, an output mode and tuning
 * fields; run validates them, builds an argument vector and launches the tool in its own
 * directory. executablePath chooses between a tool tree under toolDir when debug flags are on and
 * the location given by AppPaths2. stitch and stitchWithLog build a project from an ImageItem,
 * export its images first, and turn a nonzero exit status into an error.
 */
package app.stitch;

import java.io.StringWriter;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import annotations.NotNull;
import annotations.Nullable;
import app.AppSettings;
import unnamed.AppPaths;
import unnamed.AppPaths2;
import unnamed.ConsoleReader;
import unnamed.ErrorReporter;
import unnamed.DebugFlags;
import unnamed.ImageFormat;
import unnamed.ImageItem;
import unnamed.ImageSlot;
import unnamed.LoggingReporter;
import unnamed.Messages;

public class StitchProject
{
	@NotNull
	public final Path inputPath;
	
	@NotNull
	public final Path outputPath;
	
	@NotNull
	public final OutputMode mode;
	
	/**
	 * These tuning values are passed to the tool only when usesLegacyPaths is false; validate
	 * rejects a blockSize, featureCount, threads or levels below 1, a negative blendWidth and a
	 * scale below 0.05.
	 */
	public boolean autoExposure = true;
	public int blockSize = 16;
	public int featureCount = 8;
	public int blendWidth = 0;
	public int levels = 1;
	public int threads = 2;
	public float scale = 0.5f;
	public boolean useGpu = true;
	public int rowCount = 1;
	public int columnCount = 1;
	
	@NotNull
	public String extraArgs = "";
	
	@NotNull
	public final ErrorReporter listener;
	
	public static Path executablePath()
	{
		Path toolPath;
		// The mode matters only on the legacy debug branch, where a nonzero value switches to the
		// same parts the non-legacy branch uses.
		int flag = ImageOps.mode();
		if (DebugFlags.isEnabled())
		{
			Path execPart;
			if (usesLegacyPaths() == true)
			{
				String[] strs = strings;
				execPart = Paths.get(strs[10], strs[0], strs[21], strs[25], strs[28]);
				if (flag != 0)
				{
					String[] strs2 = strings;
					execPart = Paths.get(strs2[6], strs2[19], strs2[29], strs2[23], strs2[18]);
				}
			}
			else
			{
				String[] strs = strings;
				execPart = Paths.get(strs[6], strs[19], strs[29], strs[23], strs[18]);
			}
			toolPath = toolDir.resolve(execPart);
		}
		else
		{
			// Outside debug mode the settings object decides the location, and toolDir is not
			// used.
			toolPath = Paths.get(AppPaths2.instance().toolLocation());
		}
		return toolPath;
	}
	
	private static boolean usesLegacyPaths()
	{
		return legacyPaths;
	}
	
	public StitchProject(
		@NotNull Path aPath,
		@NotNull Path bPath,
		@Nullable OutputMode outputMode,
		@Nullable ErrorReporter view)
	{
		this.inputPath = Objects.requireNonNull(aPath);
		this.outputPath = Objects.requireNonNull(bPath);
		// A missing mode falls back to FOLDER and a missing reporter to LoggingReporter.INSTANCE,
		// so both fields are never null after construction.
		this.mode = (outputMode != null) ? (outputMode) : (OutputMode.FOLDER);
		this.listener = (view != null) ? (view) : (LoggingReporter.INSTANCE);
	}
	
	public StitchProject(@NotNull Path n, @NotNull Path m, @Nullable OutputMode mode)
	{
		this(n, m, mode, null);
	}
	
	public StitchProject(@NotNull Path input, @NotNull Path output)
	{
		this(input, output, null);
	}
	
	/**
	 * Returns -1 when validation fails without launching anything; otherwise the tool's own exit
	 * status.
	 */
	public int run()
	{
		//validate
		if (validate() == false)
		{
			listener.error(strings[4]);
			return -1;
		}
		
		//build arg vector
		List<String> args = new ArrayList<>();
		// The order is fixed: executable, input, output and the lowercased mode name, then option
		// and value pairs.
		args.add(executablePath().toString());
		args.add(inputPath.toString());
		args.add(outputPath.toString());
		args.add(mode.name().toLowerCase());
		if (!usesLegacyPaths())
		{
			String[] strs_30_41 = strings;
			args.add(strs_30_41[27]);
			args.add(Boolean.toString(autoExposure));
			args.add(strs_30_41[30]);
			args.add(Integer.toString(blockSize));
			args.add(strs_30_41[22]);
			args.add(Integer.toString(featureCount));
			args.add(strs_30_41[12]);
			args.add(Integer.toString(blendWidth));
			args.add(strs_30_41[11]);
			args.add(Integer.toString(levels));
			args.add(strs_30_41[3]);
			args.add(Integer.toString(threads));
			args.add(strs_30_41[17]);
			args.add(Float.toString(scale));
			args.add(strs_30_41[20]);
			args.add(Boolean.toString(useGpu));
			
			// Row and column counts are sent only when they differ from 1, so a default 1 by 1
			// grid adds no arguments.
			if (rowCount != 1)
			{
				args.add(strs_30_41[15]);
				args.add(Integer.toString(rowCount));
			}
			
			if (columnCount != 1)
			{
				args.add(strings[1]);
				args.add(Integer.toString(columnCount));
			}
			
			if (!extraArgs.isEmpty())
			{
				args.add(strings[24]);
				// The extra arguments go as one single argument and are not split on spaces.
				args.add(extraArgs);
			}
		}
		
		//execute
		StringWriter stringWriter = new StringWriter(1000);
		// The tool runs with its own folder as working directory, and its console output is
		// collected in the writer until it exits.
		int status = ConsoleReader.run(stringWriter, executablePath().getParent().toFile(), args.toArray(new String[0]));
		
		//send as message
		listener.print(stringWriter.toString());
		listener.print(strings[7] + status);
		// finish is called once the output and the status line have been printed.
		listener.finish();
		
		//return exit code
		return status;
	}
	
	/**
	 * Only the three missing-path checks report a message; the range checks return false quietly,
	 * and run then adds its general error.
	 */
	public boolean validate()
	{
		Path executablePath = executablePath();
		if (executablePath.toFile().exists() == false)
		{
			listener.error(executablePath + strings[5]);
			return false;
		}
		if (inputPath.toFile().exists() == false)
		{
			listener.error(inputPath + strings[33]);
			return false;
		}
		if (outputPath.toFile().exists() == false)
		{
			listener.error(outputPath + strings[33]);
			return false;
		}
		if (mode == null)
		{
			return false;
		}
		if (blockSize < 1)
		{
			return false;
		}
		if (featureCount < 1)
		{
			return false;
		}
		if (blendWidth < 0.0f)
		{
			return false;
		}
		if (threads < 1)
		{
			return false;
		}
		if (scale < 0.05f)
		{
			return false;
		}
		if (levels < 1)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * The reporter is titled with the formatted message and the item's name, and it is finished
	 * after stitchWithLog whether that succeeded or not.
	 */
	public static boolean stitch(@NotNull ImageItem item)
	{
		//prepare message reporter
		AppSettings settings = AppSettings.instance();
		@SuppressWarnings("ExplicitArrayForVarargs")
		String title = Messages.format(strings[9]);
		ErrorReporter reporter = settings.createReporter(title + strings[26] + item.getName());
		reporter.setStatus(Messages.format(strings[34]));
		
		//call, and return
		boolean val = stitchWithLog(item, reporter);
		reporter.finish();
		return val;
	}
	
	public static boolean stitchWithLog(@NotNull ImageItem item, @Nullable ErrorReporter reporter)
	{
		// A busy item is refused before anything is exported.
		if (item.isBusy())
		{
			reporter.error(strings[14]);
			return false;
		}
		
		Path inputDir = null;
		try
		{
			// Exports the item's directory and uses the result as the second path of the project;
			// an existing target ends the call with the exception reported.
			inputDir = AppPaths.export(item.getDirectory(), 100.0f);
		}
		catch (FileAlreadyExistsException ex)
		{
			reporter.reportException(ex);
			return false;
		}
		Path outputDir = item.getDirectory();
		
		// For a normal item the first path becomes a JPG file named from the item's NAME property;
		// for UHD it stays the directory.
		if (!item.isUhd())
		{
			String name = item.properties().get(ImageSlot.NAME);
			Path outPath = outputDir.resolve(ImageFormat.JPG.outputName(name, false));
			outputDir = outPath;
		}
		
		OutputMode mode = (item.isUhd()) ? (OutputMode.STITCHED_UHD_FOLDER) : (OutputMode.SINGLE_IMAGE);
		StitchProject project = new StitchProject(outputDir, inputDir, mode, reporter);
		project.autoExposure = true;
		
		// Any nonzero exit status, including -1 from a failed validation, counts as a failure.
		if (project.run() != 0)
		{
			reporter.error(strings[31]);
			return false;
		}
		
		return true;
	}
	
	private static final Path toolDir;
	private static final Boolean legacyPaths;
	private static final String[] strings;
	
	// Decodes the packed string table; the second packed part uses a different key.
	static
	{
		String[] decoded = new String[35];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 16;
		int position = -1;
		int key = 106;
		boolean secondPart = false;
		while (true)
		{
			position++;
			if (packed.isEmpty()) break;
			char[] array = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < array.length; index++)
			{
				array[index] ^= (key ^ ((index % 7 == 0) ? 77 : ((index % 7 == 1) ? 97 : ((index % 7 == 2) ? 45 : ((index % 7 == 3) ? 88 : ((index % 7 == 4) ? 68 : ((index % 7 == 5) ? 92 : 101)))))));
			}
			decoded[count++] = new String(array).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 16;
			position = -1;
			key = 110;
			secondPart = true;
		}
		strings = decoded;
		// legacyPaths is set here and never changed, so usesLegacyPaths always gives this value.
		legacyPaths = true;
		// toolDir is built from five entries of the decoded table and is resolved against in
		// executablePath.
		toolDir = Paths.get(strings[32], strings[13], strings[2], strings[8], strings[16]);
	}
}
