package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessagePanelTest {

	@Test
	void theTitleReadsBackApartFromTheMessage() {
		MessagePanel panel = new MessagePanel(new WindowWidgetFactory());
		panel.setMessage("The scan was sent back.");
		panel.setTitle("Refusal");

		assertEquals("Refusal", panel.getTitle());
	}
}
