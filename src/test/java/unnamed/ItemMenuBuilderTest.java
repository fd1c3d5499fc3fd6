package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ItemMenuBuilderTest {

	private final App project = new EmptyProject();
	private final AppContext3 app = new AppContext3() {
		@Override
		public App getProject() {
			return project;
		}
	};

	@AfterEach
	void closeProject() {
		new AppContext3();
	}

	@Test
	void rowsOfTheRecycleBinAreGatheredInANewGroupOfTheQuickBin() {
		Group bin = project.getSession().getGroup(DocumentKind.RecycleBin);
		AudioSettings item = new AudioSettings();
		bin.getItems().add(item);
		SubRowMarker rows = new SubRowMarker(List.of(bin, new AudioSettings()));

		List<MenuEntry> menu = ItemMenuBuilder.buildItems(new ActionContext(null, rows, 0, 0), app);
		assertEquals(1, menu.size());
		JMenuItem command = menu.get(0).createMenuItem();
		command.getActionListeners()[0].actionPerformed(null);

		Group quickBin = project.getSession().getDefaultGroup();
		assertTrue(quickBin.isQuickBin());
		assertFalse(bin.isQuickBin());
		Group gathered = quickBin.getChildren().get(0);
		assertTrue(gathered.getItems().contains(item));
		assertTrue(bin.getItems().contains(item));
	}

	@Test
	void editableSavedRowsGetNoCommand() {
		Group group = project.getSession().createGroup(DocumentKind.NULL.getId(), "saved", 7L, new PropertyMap());
		assertTrue(ItemMenuBuilder.buildItems(new ActionContext(null, new SubRowMarker(List.of(group)), 0, 0), app).stream()
				.noneMatch(MenuCommand.class::isInstance));
	}
}
