/*
 * Checks that typing into a ParentPanel's search field over an empty list leaves the list model
 * empty. Component 0 of the panel is the field, and component 1 is the scroll pane that holds the
 * list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class SearchFilterListenerTest {

	@Test
	void typingOverAnEmptyListLeavesItEmpty() {
		ParentPanel panel = new ParentPanel(List.of());
		JList list = (JList) ((JScrollPane) panel.getComponent(1)).getViewport().getView();

		((JTextField) panel.getComponent(0)).setText("a");

		assertEquals(0, list.getModel().getSize());
	}
}
