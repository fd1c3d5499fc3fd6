package unnamed;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/** Opens the E57 files of the point-cache tool's input, counting their points, then shows what the input holds. */
class ImageLoadThread extends Thread
{
	final MainFrame2 owner;
	private final Consumer<Double> progress;

	ImageLoadThread(MainFrame2 owner, Consumer<Double> progress)
	{
		this.owner = owner;
		this.progress = progress;
		setDaemon(true);
	}

	@Override
	public void run()
	{
		List<E57Reader> files = owner.imageFiles;
		long points = 0;
		for (int i = 0; i < files.size(); i++)
		{
			if (files.get(i) != null)
				points += files.get(i).totalSampleCount();
			progress.accept((i + 1) / (double) files.size());
		}
		owner.hasGeometry = points > 0;
		owner.loaderThread = null;
		SwingUtilities.invokeLater(owner::updateSourceSummary);
	}
}
