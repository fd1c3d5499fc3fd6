package unnamed;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.stage.DirectoryChooser;

/** Shows a JavaFX folder chooser on the JavaFX thread and waits for the choice. */
class FxChooser
{
	private final DirectoryChooser chooser;

	FxChooser(DirectoryChooser chooser)
	{
		this.chooser = chooser;
	}

	/** @return the chosen folder, null when none was chosen */
	File show()
	{
		File[] chosen = new File[1];
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			try
			{
				chosen[0] = chooser.showDialog(null);
			}
			finally
			{
				done.countDown();
			}
		});
		try
		{
			done.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return chosen[0];
	}
}
