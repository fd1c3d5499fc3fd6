package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;

/**
 * Finds the scans of the point-cache tool's input folder: the E57 files, and the text files of points
 * ({@link ScanSource}), with their size for the space check.
 */
class PointSourceScanner
{
	private static final List<String> POINT_SUFFIXES = Arrays.asList("pts", "xyz", "txt", "asc");
	final MainFrame2 owner;
	private final JLabel infoLabel;
	private final Config progress;
	private final List<ScanSource> sources = new ArrayList<>();
	private final List<File> e57Files = new ArrayList<>();

	PointSourceScanner(MainFrame2 owner, File folder, JLabel infoLabel, Config progress)
	{
		this.owner = owner;
		this.infoLabel = infoLabel;
		this.progress = progress;
	}

	/** Collects the scans under the folder and hands them and their size to the tool. */
	void scan(File folder)
	{
		sources.clear();
		e57Files.clear();
		long[] bytes = { 0 };
		collect(folder, bytes);
		owner.inputFreeSpace = bytes[0];
		owner.secondaryFreeSpace = bytes[0];
		owner.hasSources = !sources.isEmpty();
		owner.inputFiles = e57Files.isEmpty() ? null : new ArrayList<>(e57Files);
		owner.sourceOptionsPanel.setVisible(owner.hasSources || !e57Files.isEmpty());
		infoLabel.setText(sources.size() + e57Files.size() + " / " + bytes[0] / (1024 * 1024) + " MB");
		progress.setProgress(100);
		if (owner.inputFiles != null)
			owner.loadGeometry(owner.inputFiles);
		else
			owner.updateSourceSummary();
	}

	private void collect(File folder, long[] bytes)
	{
		File[] files = folder.isDirectory() ? folder.listFiles() : new File[] { folder };
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files)
		{
			String name = file.getName().toLowerCase(Locale.ROOT);
			String suffix = name.substring(name.lastIndexOf('.') + 1);
			if (file.isDirectory())
				collect(file, bytes);
			else if (suffix.equals("e57"))
				e57Files.add(file);
			else if (POINT_SUFFIXES.contains(suffix))
				sources.add(new ScanSource(file, sources.size()));
			else
				continue;
			bytes[0] += file.length();
		}
	}

	List<ScanSource> getSources()
	{
		return sources;
	}
}
