/*
 * Submits one decode check per item to the loader's shared thread pool, then waits on the jobs in
 * submission order, advancing the progress bar as each ends. Checks run concurrently and tally
 * decodable images in an atomic counter; the final status shows that tally over the item count.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Reads each image of the folder tool, in parallel, and reports how many could be read. */
class ScanTask implements Runnable
{
	final DirectoryLoader loader;
	private final List<ImageItem> items;
	private final AtomicInteger read = new AtomicInteger();

	ScanTask(DirectoryLoader loader, List<ImageItem> items)
	{
		this.loader = loader;
		this.items = items;
	}

	@Override
	public void run()
	{
		List<Future<?>> jobs = new ArrayList<>();
		for (ImageItem item : items)
			jobs.add(DirectoryLoader.threadPool.submit(() -> check(item)));
		int done = 0;
		for (Future<?> job : jobs)
		{
			try
			{
				job.get();
			}
			catch (Exception e)
			{
				// A failed job still counts as done, so the bar can reach 100.
				AppLog.logger.error(AppLog.describe(e));
			}
			done++;
			// Three of four done gives 75; no items means no loop, so no division by zero.
			if (loader.progressBar != null)
				loader.progressBar.setValue(100 * done / jobs.size());
		}
		loader.setStatus(read.get() + " / " + items.size());
	}

	private void check(ImageItem item)
	{
		try
		{
			// ImageIO returns null when no reader handles the format.
			if (ImageIO.read(item.getPath().toFile()) != null)
				read.incrementAndGet();
			else
				AppLog.logger.warn(item.getPath().toString());
		}
		catch (IOException e)
		{
			AppLog.logger.warn(item.getPath() + ": " + e.getMessage());
		}
	}
}
