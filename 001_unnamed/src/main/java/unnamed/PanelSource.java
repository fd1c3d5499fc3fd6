package unnamed;

import javax.swing.Icon;

/** What a tab of settings is built from: its name, icon and tool tip. */
public interface PanelSource extends PanelInfo {
	Icon getIcon();
}
