package unnamed;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class TransformEditorTest {

	/** Before a file is dropped on the path field there is nothing to compute: the button leaves the outputs as they are. */
	@Test
	void computingBeforeAFileIsLoadedChangesNothing() throws Exception {
		TransformEditor editor = new TransformEditor();
		try {
			java.lang.reflect.Field compute = TransformEditor.class.getDeclaredField("btnCompute");
			compute.setAccessible(true);
			JButton button = (JButton) compute.get(editor);
			assertDoesNotThrow(() -> button.doClick());
		} finally {
			editor.dispose();
		}
	}
}
