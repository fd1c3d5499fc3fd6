package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Copies a finished point cache, file by file, to the point-cache tool's second output folder. */
class CacheCopyTask
{
	private final Path source;
	private final Path target;
	private volatile float progress;
	private long startTime;

	/** @throws IOException when the target folder can't be made */
	CacheCopyTask(IndexLoader<?> loader, Path target) throws IOException
	{
		this.source = loader.output.directory;
		this.target = target;
		Files.createDirectories(target);
	}

	/** Copies the files; {@code progress} gets the share copied, 0 to 1, {@code writeline} a line a file. */
	void run(Consumer<Float> progress, Consumer<String> writeline)
	{
		startTime = System.currentTimeMillis();
		try (Stream<Path> walk = Files.walk(source))
		{
			List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
			for (int i = 0; i < files.size(); i++)
			{
				Path to = target.resolve(source.relativize(files.get(i)).toString());
				Files.createDirectories(to.getParent());
				Files.copy(files.get(i), to, StandardCopyOption.REPLACE_EXISTING);
				writeline.accept(to.toString());
				this.progress = (i + 1) / (float) files.size();
				progress.accept(this.progress);
			}
			this.progress = 1f;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** @return the share copied, in percent */
	float getProgress()
	{
		return 100f * progress;
	}

	long getStartTime()
	{
		return startTime;
	}
}
