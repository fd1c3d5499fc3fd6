/*
 * Opens SettingsDialog and checks that its mode radio buttons switch the visibility of the panel
 * that holds the distance slider. The recursive find collects matches depth-first, so list order
 * follows the component tree.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class SettingsDialogTest {

	/**
	 * Adds each match to found and recurses into every container, including containers that
	 * matched themselves, so nested matches are kept.
	 */
	private static <T> List<T> find(Container root, Class<T> type, List<T> found) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				find((Container) c, type, found);
		}
		return found;
	}

	@Test
	void opensItsTabsAndShowsThePanelOfTheChosenMode() {
		new AppContext3();
		SettingsDialog dialog = new SettingsDialog(null, AppContext4.getInstance());
		JTabbedPane tabs = find(dialog.getContentPane(), JTabbedPane.class, new ArrayList<>()).get(0);
		assertTrue(tabs.getTabCount() >= 4);
		List<JRadioButton> modes = find(tabs, JRadioButton.class, new ArrayList<>());
		// The distance panel is the parent of the slider whose maximum equals
		// HudConfig.getMaxDistanceLimit().
		Component distancePanel = find(tabs, JSlider.class, new ArrayList<>()).stream()
				.filter(s -> s.getMaximum() == HudConfig.getMaxDistanceLimit()).findFirst().get().getParent();
		assertTrue(distancePanel.isVisible());
		// The third mode hides the panel, and the first shows it again.
		modes.get(2).doClick();
		assertFalse(distancePanel.isVisible());
		modes.get(0).doClick();
		assertTrue(distancePanel.isVisible());
		dialog.dispose();
	}
}
