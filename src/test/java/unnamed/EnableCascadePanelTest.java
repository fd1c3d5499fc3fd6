/*
 * A panel with no children, created while EventFrame holds a current name, can still be disabled.
 * The name is reset to null in finally so that later tests start without one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class EnableCascadePanelTest {

	@Test
	void aPanelWithoutChildrenIsDisabledWhileANameIsSet() {
		EventFrame.setCurrentName("");
		try {
			EnableCascadePanel panel = new EnableCascadePanel(null);
			panel.setEnabled(false);
			assertFalse(panel.isEnabled());
		} finally {
			EventFrame.setCurrentName(null);
		}
	}
}
