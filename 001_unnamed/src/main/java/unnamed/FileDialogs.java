package unnamed;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.stage.DirectoryChooser;

/** Shows a JavaFX directory chooser from Swing and waits for the choice. */
class FileDialogs {
	private final DirectoryChooser chooser;

	FileDialogs(DirectoryChooser chooser) {
		this.chooser = chooser;
	}

	/** The chosen folder, or null when cancelled. */
	File choose() {
		CompletableFuture<File> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(chooser.showDialog(null));
			} catch (RuntimeException e) {
				result.completeExceptionally(e);
			}
		});
		return result.join();
	}
}
