/*
 * Checks where progress reports go. With Application's instance cleared by reflection,
 * createWidget gives a ConsoleReporter and Tasks.create a LoggingReporter. With a running app
 * context, each report shows as a JProgressBar in the WindowWidgetFactory's panel and is removed
 * when closed. In both cases, a requested value of 150 reads back as 100.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.lang.reflect.Field;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

class WidgetFactoryTest {

	@Test
	void withoutARunningProgramReportsGoToTheConsoleOrTheLog() throws Exception {
		Field instance = Application.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object running = instance.get(null);
		// The running instance is set aside and restored in the finally block, so later tests
		// still see it.
		instance.set(null, null);
		try {
			ErrorReporter widget = WidgetFactory.createWidget("import", "scan", 150f);

			assertTrue(widget instanceof ConsoleReporter);
			assertEquals(100f, widget.getValue());
			assertTrue(Tasks.create("export") instanceof LoggingReporter);
		} finally {
			instance.set(null, running);
		}
	}

	@Test
	void inTheRunningProgramProgressShowsAsABarAtTheFootOfTheWindowUntilItCloses() throws Exception {
		WindowWidgetFactory factory = new AppContext3().getWidgetFactory();

		ErrorReporter widget = WidgetFactory.createWidget("import", "scan", 150f);
		ErrorReporter task = Tasks.create("export");
		// An empty task run and awaited on the event thread lets earlier queued work, such as
		// adding the bar, finish first.
		EventQueue.invokeAndWait(() -> { });

		assertEquals(100f, widget.getValue());
		// The task reporter answers false to a negative value.
		assertFalse(task.accept(-1f));
		JProgressBar bar = (JProgressBar) factory.getPanel().getComponent(0);
		// The bar holds 100 and shows the widget's second string, "scan", as its text.
		assertEquals(100, bar.getValue());
		assertEquals("scan", bar.getString());
		widget.close();
		EventQueue.invokeAndWait(() -> { });
		// Closing the widget removes its bar once the queued work has run, leaving the panel
		// empty.
		assertEquals(0, factory.getPanel().getComponentCount());
	}
}
