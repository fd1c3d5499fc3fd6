/*
 * Drives the static ActionRouter tool bar actions and checks the state they leave in the editor
 * and in the shared settings. Each test builds an AppContext3 before reading Application's editor
 * or calling the router. The tool mode lives in the Settings2 singleton, so it is reset to DEFAULT
 * after each test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The actions of the 3D view's tool bar (ToolSelectorPanel's buttons). */
class ActionRouterTest {

	@AfterEach
	void reset() {
		Settings2.getInstance().toolMode = ToolMode.DEFAULT;
	}

	@Test
	void theViewToolsExcludeEachOtherAndTheFitHoldsTheZoom() {
		new AppContext3();
		Editor editor = Application.getInstance().getEditor();
		// Fit turns on fit mode and locks the zoom; zoom then clears both, and a second zoom turns
		// zoom mode off again.
		ActionRouter.onFit();
		assertTrue(editor.isFitMode());
		assertTrue(editor.isZoomLocked());
		ActionRouter.onZoom();
		assertTrue(editor.isZoomMode());
		assertFalse(editor.isFitMode() || editor.isZoomLocked());
		ActionRouter.onZoom();
		assertFalse(editor.isZoomMode());
	}

	@Test
	void theTransformToolsToggleTheToolMode() {
		new AppContext3();
		// Translate and rotate replace each other, and choosing rotate again while it is active
		// returns to DEFAULT.
		ActionRouter.onTranslate();
		assertEquals(ToolMode.TRANSLATE, Settings2.getInstance().toolMode);
		ActionRouter.onRotate();
		assertEquals(ToolMode.ROTATE, Settings2.getInstance().toolMode);
		ActionRouter.onRotate();
		assertEquals(ToolMode.DEFAULT, Settings2.getInstance().toolMode);
	}
}
