package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A row of tool buttons made from their descriptions, each of the given size. Of its toggle buttons one at most is
 * selected; enabling the row enables the buttons that their descriptions allow.
 */
public class ToolRow extends JPanel {

	private static final long serialVersionUID = 1L;

	private final List<ButtonFactory> items;
	private final List<AbstractButton> buttons = new ArrayList<>();
	private final ButtonGroup toggles = new ButtonGroup();

	public ToolRow(List<ButtonFactory> items, Dimension size) {
		super(new ToolLayout(0));
		this.items = items;
		for (ButtonFactory item : items) {
			AbstractButton button = item.build();
			button.setPreferredSize(size);
			if (button instanceof JToggleButton)
				toggles.add(button);
			buttons.add(button);
			add(button);
		}
	}

	public List<AbstractButton> getButtons() {
		return buttons;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < buttons.size(); i++)
			buttons.get(i).setEnabled(enabled && items.get(i).state == AccessState.ENABLED);
	}

	/** Releases the selected tool when the row is no longer active. */
	public void setActive(boolean active) {
		if (!active)
			toggles.clearSelection();
	}
}
