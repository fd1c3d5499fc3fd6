package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ToolSelectorPanelTest {

	/** On a touch screen the bar has no zoom button: zooming still steps the view. */
	@Test
	void aTouchScreenBarZoomsWithoutItsZoomButton() {
		new AppContext3();
		Feature.TOUCH_SCREEN.set(true);
		try {
			ToolSelectorPanel bar = new ToolSelectorPanel(AppContext.getInstance(), 32);
			Editor editor = Application.getInstance().getEditor();
			double zoom = editor.getZoom();
			bar.applyZoom(true);
			assertEquals(zoom * 1.25, editor.getZoom(), 1e-9);
		} finally {
			Feature.TOUCH_SCREEN.set(false);
		}
	}
}
