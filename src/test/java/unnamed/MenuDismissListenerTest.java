package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A press on the main window closes the popup menus still open. */
class MenuDismissListenerTest {

	@Test
	void aPressClosesTheOpenPopupMenus() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.setSize(200, 200);
			frame.setVisible(true);
			JPopupMenu menu = new JPopupMenu();
			menu.add("item");
			menu.show(frame.getContentPane(), 10, 10);
			assertTrue(menu.isVisible());

			new MenuDismissListener(AppContext4.getInstance()).mousePressed(
					new MouseEvent(frame.getContentPane(), MouseEvent.MOUSE_PRESSED, 0, 0, 50, 50, 1, false));
			assertFalse(menu.isVisible());
			frame.dispose();
		});
	}
}
