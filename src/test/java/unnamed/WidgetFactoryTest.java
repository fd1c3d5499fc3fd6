package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WidgetFactoryTest {

	@Test
	void withoutARunningProgramReportsGoToTheConsoleOrTheLog() {
		ErrorReporter widget = WidgetFactory.createWidget("import", "scan", 150f);

		assertTrue(widget instanceof ConsoleReporter);
		assertEquals(100f, widget.getValue());
		assertTrue(Tasks.create("export") instanceof LoggingReporter);
	}
}
