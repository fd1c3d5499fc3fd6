package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ItemListDialogTest {

	/**
	 * The layout's entries are blank, so {@code pack} stops the dialog once its content is built, as it does with the
	 * flag disabled; a stop while the empty list's rows are built fails.
	 */
	@Test
	void anEmptyListBuildsTheDialogsContentWithTheFlagEnabled() throws Exception {
		boolean flag = FlagStore.isEnabled();
		RuntimeException[] stop = new RuntimeException[1];
		FlagStore.setEnabled(true);
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					new ItemListDialog(null, null, List.of()).dispose();
				} catch (RuntimeException e) {
					stop[0] = e;
				}
			});
		} finally {
			FlagStore.setEnabled(flag);
		}
		assertNotNull(stop[0]);
		StackTraceElement[] trace = stop[0].getStackTrace();
		int dialog = 0;
		while (!trace[dialog].getClassName().equals(ItemListDialog.class.getName()))
			dialog++;
		assertEquals("buildContent", trace[dialog].getMethodName(), Arrays.toString(trace));
		assertEquals("pack", trace[dialog - 1].getMethodName(), Arrays.toString(trace));
	}
}
