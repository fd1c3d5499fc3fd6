/*
 * Exercises RadioPanel against the shared AppContext. One test points the data folder at a
 * temporary directory and expects one preview button for each image found there. The other sets a
 * current document and expects creation requests to be refused. The data folder and the document
 * are global, so restore puts both back after every test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RadioPanelTest {

	@TempDir
	Path dir;

	/**
	 * Read when the test instance is built, before any test changes it, so restore can set the
	 * data folder back.
	 */
	private final Path dataDir = AppContext.current().getDataDir(null);

	@AfterEach
	void restore() {
		AppContext.current().setDataDir(dataDir.toString());
		AppContext.setDocument(null);
	}

	private RadioPanel panel() {
		// Constructed and discarded for its side effect; the panel then takes its context from
		// AppContext4.getContext().
		new AppContext3();
		return new RadioPanel(AppContext4.getContext(), 32);
	}

	@Test
	void offersAPreviewButtonForEachObjectImageOfTheDataFolder() throws Exception {
		Files.createDirectories(dir.resolve("doors"));
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("doors/door.png").toFile());
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("doors/gate.png").toFile());
		// The text file sits in the same folder and must not get a button, so the two images give
		// exactly two buttons, one per loaded item.
		Files.writeString(dir.resolve("doors/notes.txt"), "not an image");
		AppContext.current().setDataDir(dir.toString());
		RadioPanel panel = panel();
		panel.addPreview();
		assertEquals(2, RadioPanel.getPreviewPanel().getButtons().size());
		assertEquals(RadioPanel.getItems().size(), RadioPanel.getPreviewPanel().getButtons().size());
	}

	@Test
	void refusesToCreateTheTypeOfTheHeldItemAndAnyWhileAnItemIsEdited() {
		RadioPanel panel = panel();
		// With no document being edited, creating type 3201 is allowed.
		assertTrue(panel.isAllowed(-1, 3201, null));
		AppContext.setDocument(new AudioSettings() {
			@Override
			public int getClassId() {
				return 3201;
			}
		});
		// Once a document of type 3201 is current, a request for the same type and a request for
		// another type are both refused.
		assertFalse(panel.isAllowed(3201, 3201, null));
		assertFalse(panel.isAllowed(3201, 3105, null));
	}
}
