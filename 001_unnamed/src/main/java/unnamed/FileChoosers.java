/*
 * Shows a JavaFX file chooser from Swing code and blocks the caller until the user picks or
 * cancels. Every entry point goes through choose, which builds the chooser on the JavaFX thread
 * and hands its files back through a future. The mode picks open-one, open-many or save.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

/** Shows the JavaFX file choosers from Swing and waits for the choice. */
final class FileChoosers {
	private FileChoosers() {
	}

	/** The chosen file, or null when cancelled. */
	static File choose(ChooserMode mode, File dir, Object title) {
		return choose(mode, dir, null, null, null, title).getFile();
	}

	static ChooserResult show(ChooserMode mode, File dir, List<ExtensionFilter> filters) {
		return choose(mode, dir, null, filters, null, null);
	}

	static ChooserResult saveDialog(ChooserMode mode, File dir, String name, List<ExtensionFilter> filters) {
		return choose(mode, dir, name, filters, null, null);
	}

	/** Opens {@code mode}'s chooser in {@code dir} with the file {@code name} proposed and the given filters. */
	static ChooserResult choose(ChooserMode mode, File dir, String name, List<ExtensionFilter> filters, Object owner, Object title) {
		// Creating a JFXPanel starts the JavaFX runtime if it is not yet running, which
		// Platform.runLater needs.
		new JFXPanel();
		CompletableFuture<List<File>> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				FileChooser chooser = new FileChooser();
				if (title != null) chooser.setTitle(title.toString());
				if (dir != null && dir.isDirectory()) chooser.setInitialDirectory(dir);
				if (name != null) chooser.setInitialFileName(name);
				if (filters != null) chooser.getExtensionFilters().addAll(filters);
				File file;
				switch (mode) {
				case OPEN_MULTIPLE:
					result.complete(chooser.showOpenMultipleDialog(null));
					return;
				case SAVE_ONE:
					file = chooser.showSaveDialog(null);
					break;
				default:
					file = chooser.showOpenDialog(null);
				}
				// A cancelled dialog yields null, not an empty list.
				result.complete(file == null ? null : Collections.singletonList(file));
			} catch (RuntimeException e) {
				result.completeExceptionally(e);
			}
		});
		// join waits until the JavaFX thread completes the future; an exception raised there comes
		// back wrapped in a CompletionException.
		return new ChooserResult(result.join());
	}
}
