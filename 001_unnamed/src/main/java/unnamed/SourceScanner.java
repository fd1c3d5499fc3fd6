package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

/** Finds the images of the copy tool's source folder, with their count and size, for the space estimate. */
class SourceScanner
{
	private static final Set<String> SUFFIXES = new TreeSet<>(Arrays.asList(ImageIO.getReaderFileSuffixes()));
	final CloseHandler owner;
	private final JLabel infoLabel;
	private final Config progress;
	private final List<ImageItem> items = new ArrayList<>();

	SourceScanner(CloseHandler owner, File folder, JLabel infoLabel, Config progress)
	{
		this.owner = owner;
		this.infoLabel = infoLabel;
		this.progress = progress;
	}

	/** Collects the images under the folder and hands their count and size to the tool. */
	void scan(File folder)
	{
		items.clear();
		long[] bytes = { 0 };
		collect(folder, bytes);
		owner.sourceFileCount = items.size();
		owner.sourceBytes = bytes[0];
		infoLabel.setText(items.size() + " / " + bytes[0] / (1024 * 1024) + " MB");
		progress.setProgress(100);
		owner.updateSpaceEstimate();
	}

	private void collect(File folder, long[] bytes)
	{
		File[] files = folder.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files)
		{
			String name = file.getName().toLowerCase(Locale.ROOT);
			if (file.isDirectory())
				collect(file, bytes);
			else if (SUFFIXES.contains(name.substring(name.lastIndexOf('.') + 1)))
			{
				items.add(new ImageItem(file.toPath(), null, true));
				bytes[0] += file.length();
			}
		}
	}

	List<ImageItem> getItems()
	{
		return items;
	}
}
