package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Runs the resize window's processing of each image on a pool of threads and waits for the end. */
class BatchTask2 implements Runnable {
	private final ImageResizerFrame owner;
	private final int threads;
	private final List<ImageItem> images;

	BatchTask2(ImageResizerFrame owner, int threads, List<ImageItem> images) {
		this.owner = owner;
		this.threads = Math.max(1, threads);
		this.images = images;
	}

	@Override
	public void run() {
		owner.busy = true;
		ExecutorService pool = Executors.newFixedThreadPool(threads);
		try {
			List<Future<Boolean>> futures = new ArrayList<>();
			for (ImageItem image : images) {
				futures.add(pool.submit(() -> ImageResizerFrame.processImage(image, owner.logger)));
			}
			owner.totalCount = futures.size();
			if (!futures.isEmpty()) owner.waitForTasks(futures);
		} finally {
			pool.shutdown();
			owner.busy = false;
			owner.startButton.setEnabled(true);
		}
	}
}
