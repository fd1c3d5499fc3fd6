/*
 * Builds three rows of tool toggles and disables all of them while the editor is busy. Each tool
 * is constructed with the button size and its row's list, and only the list is kept and wrapped in
 * a ToolRow. A listener on the editor's state calls refreshEnabled on each state change.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;

public class ToolbarPanel extends BasePanel {
	private static final long serialVersionUID = 1L;

	private ToolRow firstToolbar;
	private ToolRow secondToolbar;
	private ToolRow thirdToolbar;

	public ToolbarPanel(AppContext appContext, int dialogID) {
		super(appContext, dialogID);
		initComponents();
		// Registered after initComponents, so the row fields are set before any state change can
		// reach refreshEnabled.
		getEditor().getStateListeners().addListener(this::refreshEnabled);
	}

	@Override
	public final boolean initComponents() {
		int buttonSize = getButtonSize();
		// For a button size of 32 each row is 40 px high and 56 px wide; all three rows share this
		// one Dimension instance.
		int panelHeight = buttonSize + 8;
		Dimension panelSize = new Dimension(panelHeight + 8 + 8, panelHeight);

		ArrayList firstToggles = new ArrayList<>();
		new BrushTool(buttonSize, firstToggles);
		new EraserTool(buttonSize, firstToggles);
		new SelectTool(buttonSize, firstToggles);
		new TextTool(buttonSize, firstToggles);
		new RouteBuilder(buttonSize, firstToggles);
		new ImageTool(buttonSize, firstToggles);
		firstToolbar = new ToolRow(firstToggles, panelSize);
		add(firstToolbar);

		String dummy = BasePanel.getFlowFlag();
		ArrayList secondToggles = new ArrayList<>();
		new LineTool(buttonSize, secondToggles);
		new FillTool(buttonSize, secondToggles);
		new CropTool(buttonSize, secondToggles);
		new GridTool(buttonSize, secondToggles);
		secondToolbar = new ToolRow(secondToggles, panelSize);
		add(secondToolbar);

		ArrayList thirdToggles = new ArrayList<>();
		new NoteTool(buttonSize, thirdToggles);
		new StampTool(buttonSize, thirdToggles);
		new PenTool(buttonSize, thirdToggles);
		new SearchPlanner(buttonSize, thirdToggles);
		thirdToolbar = new ToolRow(thirdToggles, panelSize);
		add(thirdToolbar);
		if (dummy != null) {
			Diagnostics.record(new int[5]);
		}
		return true;
	}

	private void refreshEnabled() {
		// A busy editor disables all three rows and pauses LayerManager. Nothing here unpauses it
		// when the editor becomes idle again.
		boolean enabled = getEditor().isBusy();
		firstToolbar.setEnabled(!enabled);
		secondToolbar.setEnabled(!enabled);
		thirdToolbar.setEnabled(!enabled);
		if (enabled) {
			LayerManager.getInstance().setPaused(true);
		}
	}
}
