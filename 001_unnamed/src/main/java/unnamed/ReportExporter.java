package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import imaging.AppConstants;
import imaging.AppFiles;
import imaging.FileLoaders;
import imaging.TextFile;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Objects;

/**
 * Fills a text template with project details and images and writes the result to the data directory.
 */
public class ReportExporter
{
	public static final String templateFileName;
	public static final String outputFileName;
	@NotNull
	protected final App project;
	public static final Messages label;
	public Path sourceDir = Paths.get(TEXTS[30]);
	public Path sharedDir = Paths.get(TEXTS[3]);
	public Path assetName = Paths.get(TEXTS[20]);
	public String heading;
	public Path coverDir;
	public Path thumbnailDir;
	public Path screenshotPath;
	private Path dataDir;
	private Path cacheDir;
	public String firstName;
	public String lastName;
	private static final String[] TEXTS;
	
	// Decodes the string table, which is stored in two packed blocks with different keys
	static
	{
		String[] decoded = new String[31];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u001b';
		int offset = -1;
		int key = 80;
		boolean lastBlock = false;
		
		while(true)
		{
			offset++;
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			
			do
			{
				int mask;
				
				switch(index % 7)
				{
					case 0:
						mask = 77;
						break;
					case 1:
						mask = 26;
						break;
					case 2:
						mask = 116;
						break;
					case 3:
						mask = 12;
						break;
					case 4:
						mask = 30;
						break;
					case 5:
						mask = 63;
						break;
					default:
						mask = 111;
						break;
				}
				
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while(index < chars.length);
			
			decoded[count++] = new String(chars).intern();
			
			if((offset += partLength) < packedLength)
			{
				partLength = packed.charAt(offset);
				continue;
			}
			
			if(lastBlock)
				break;
			
			packed = "";
			packedLength = "".length();
			partLength = '\u0005';
			offset = -1;
			key = 34;
			lastBlock = true;
		}
		
		TEXTS = decoded;
		templateFileName = TEXTS[7] + ExportUtil.FLAG_ROW.kindOrdinals();
		outputFileName = TEXTS[29] + ExportUtil.FLAG_ROW.kindOrdinals();
		label = new Messages(TEXTS[15]);
	}
	
	public Path getAssetPath()
	{
		return cacheDir.resolve(assetName);
	}
	
	public Path getThumbnailDir()
	{
		return Path.of(TEXTS[4], TEXTS[25], TEXTS[10], TEXTS[16]);
	}
	
	public Path getCoverDir()
	{
		return Path.of(TEXTS[26], TEXTS[1], TEXTS[11], TEXTS[23]);
	}
	
	public ReportExporter(@NotNull App project)
	{
		this.project = Objects.requireNonNull(project);
		this.dataDir = project.getBaseDir().resolve(TEXTS[1]);
		this.cacheDir = dataDir.resolve(TEXTS[11]);
		loadDetails();
	}
	
	private void loadDetails()
	{
		heading = label.toString();
		coverDir = getCoverDir();
		thumbnailDir = getThumbnailDir();
		screenshotPath = getAssetPath();
		firstName = project.getFirstName();
		lastName = project.getLastName();
	}
	
	protected boolean export()
	{
		return exportReport(false);
	}
	
	protected boolean exportReport(boolean silent)
	{
		String createFile = project.getFileName();
		ErrorReporter reporter = ReporterFactory.create(TEXTS[0] + createFile);
		Path filePath = Paths.get(templateFileName);
		AppFiles file = AppFiles.of(AppConstants.APP_PACKAGE, filePath);
		TextFile template = FileLoaders.ImageKeys.load(file);
		String htmlData = template.getText();
		
		if(htmlData == null)
		{
			AppLog.logger.error(TEXTS[24] + filePath);
			return false;
		}
		
		htmlData = embedImage(reporter, htmlData, coverDir, 0, new Dimension(0, 70));
		htmlData = htmlData.replace(TEXTS[14], firstName + TEXTS[8]  + lastName);
		
		if(!silent && (firstName.isEmpty() || lastName.isEmpty()))
		{
			reporter.warn(TEXTS[9]);
		}
		
		String formattedDate = project.formatDate(new SimpleDateFormat(TEXTS[22]));
		if(!formattedDate.isEmpty())
			formattedDate = formattedDate.substring(0, 1).toUpperCase() + formattedDate.substring(1); // first letter uppercase
		
		if(!silent && (heading.isEmpty() || formattedDate.isEmpty()))
		{
			reporter.warn(TEXTS[13]);
		}
		
		htmlData = htmlData.replace(TEXTS[2], heading + TEXTS[18] + formattedDate);
		htmlData = embedImage(reporter, htmlData, thumbnailDir, 3, new Dimension(0, 70));
		htmlData = embedImage(reporter, htmlData, screenshotPath, 4, new Dimension(1200, 728));
		
		if(htmlData.contains("") || htmlData.contains(""))
		{
			reporter.fail(TEXTS[6]);
			return false;
		}
		
		Path outFilePath = dataDir.resolve(outputFileName);
		
		try(PrintStream out = new PrintStream(new FileOutputStream(outFilePath.toFile()), false,
		                 TEXTS[12]))
		{
			out.print(htmlData);
		}
		catch(Exception e)
		{
			AppLog.logger.error(AppLog.stackTraceOf(e));
			reporter.error(TEXTS[27] + outFilePath);
			return false;
		}
		
		reporter.accept(100f, null);
		reporter.finish();
		
		if(!silent)
			refreshApp();
		
		return true;
	}
	
	private void refreshApp()
	{
		EventBus bus = EventBus.instance();
		
		if(bus != null)
			bus.getRoot().refresh();
	}
	
	/**
	 @param source a {@link Path} to an image; any other object leaves the text unchanged
	 */
	public String embedImage(ErrorReporter rep, String htmlData, Object source, int key,
	                         @Nullable Dimension size)
	{
		Dimension newDim;
		
		if(source instanceof Path sourceFile)
		{
			File file = sourceFile.toFile();
			
			String filename = file.getName();
			
			BufferedImage img;
			
			if(file.exists())
			{
				img = ImageUtils.read(file);
				
				if(size != null)
					img = ImageUtils.scale(img, size);
				
				File outfile = cacheDir.resolve(filename).toFile();
				
				ImageUtils.write(img, outfile);
				
				rep.info(String.format(TEXTS[28], file, outfile.toString()));
				newDim = new Dimension(img.getWidth(), img.getHeight());
			}
			else
			{
				rep.warn(TEXTS[17] + file);
				newDim = new Dimension(70, 70);
			}
			
			htmlData = htmlData.replace(String.format(TEXTS[21], key), filename);
			
			if(key == 4)
			{
				htmlData = htmlData.replace(TEXTS[5], Integer.toString(newDim.width))
						.replace(TEXTS[19], Integer.toString(newDim.height));
			}
		}
		
		return htmlData;
	}
	
	public Path getOutputPath()
	{
		return dataDir.resolve(outputFileName);
	}
	
	public Path getCacheDir()
	{
		return cacheDir;
	}
}
