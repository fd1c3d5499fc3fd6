/*
 * Builds DeviceDemoPanel on the event thread and, when its engine has not initialized, walks the
 * whole component tree. Every combo box must be empty, and every button and combo box must be
 * disabled.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DeviceDemoPanelTest {

	@Test
	void withoutAnOpenClDeviceTheChoiceAndTheDemonstrationsAreGreyedOut() throws Exception {
		// A one-element array lets the lambda hand the panel back out of invokeAndWait.
		DeviceDemoPanel[] panel = new DeviceDemoPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new DeviceDemoPanel());
		assertFalse(panel[0].engine.isInitialized());
		assertGreyedOut(panel[0]);
	}

	/**
	 * Recurses through every nested container. A combo box or button is itself a Container, so its
	 * own children are checked too.
	 */
	private static void assertGreyedOut(Container container) {
		for (Component child : container.getComponents()) {
			if (child instanceof JComboBox<?> combo)
				assertEquals(0, combo.getItemCount());
			if (child instanceof AbstractButton || child instanceof JComboBox)
				assertFalse(child.isEnabled(), child.toString());
			if (child instanceof Container inner)
				assertGreyedOut(inner);
		}
	}
}
