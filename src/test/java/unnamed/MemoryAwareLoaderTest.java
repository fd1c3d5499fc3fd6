package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MemoryAwareLoaderTest {

	@TempDir
	Path dir;

	@Test
	void loadingTakesAPermitAndKeepsTheImageWhileTheLoadRuns() throws Exception {
		Path png = dir.resolve("scan.png");
		ImageIO.write(new BufferedImage(128, 64, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		FileTask file = new FileTask(png);
		Semaphore permits = new Semaphore(2);
		List<Object> progress = new ArrayList<>();
		MemoryAwareLoader loader = new MemoryAwareLoader(file, new CacheSettings(), new ImageFactory(), permits,
				progress::add, new AtomicInteger(3), new AtomicLong(), new ArrayList<>());

		loader.retryOnOutOfMemory();

		assertEquals(1, permits.availablePermits());
		assertEquals(128L * 64 * 3, file.getCacheSession().getCache(CacheFlag.PRIMARY).getSize());
		file.getCacheSession().getCache(CacheFlag.PRIMARY).clear();
		assertTrue(file.getCacheSession().getCache(CacheFlag.PRIMARY).getSize() > 0,
				"the loader's holder keeps the image until the load ends");
		assertFalse(progress.isEmpty());
	}

	@Test
	void aRetriedLoadStillHoldsOnePermit() throws Exception {
		Path png = Files.writeString(dir.resolve("scan.png"), "not yet an image");
		FileTask file = new FileTask(png);
		Semaphore permits = new Semaphore(2);
		List<Object> progress = new ArrayList<>();
		MemoryAwareLoader loader = new MemoryAwareLoader(file, new CacheSettings(), new ImageFactory(), permits, message -> {
			progress.add(message);
			try {
				if (progress.size() == 2)
					ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}, new AtomicInteger(3), new AtomicLong(), new ArrayList<>());

		loader.retryOnOutOfMemory();

		assertEquals(1, permits.availablePermits());
		assertEquals(8L * 8 * 3, file.getCacheSession().getCache(CacheFlag.PRIMARY).getSize());
	}
}
