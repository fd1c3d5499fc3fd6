package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JRadioButtonMenuItem;

/**
 * Keeps the settings dialog's colour panel and the views in step: when the panel shows, its
 * controls are read again; when it hides, the chosen colour mode is kept and the views redrawn.
 */
public class ComponentSyncListener extends ComponentAdapter {

	private final Runnable notifyModels;
	private final Runnable refreshMode;
	private final JRadioButtonMenuItem primaryMode;
	private final JRadioButtonMenuItem secondaryMode;
	private final StageHolder modeHolder;

	public ComponentSyncListener(SettingsDialog dialog, Runnable notifyModels, Runnable refreshMode,
			JRadioButtonMenuItem primaryMode, JRadioButtonMenuItem secondaryMode, StageHolder modeHolder) {
		this.notifyModels = notifyModels;
		this.refreshMode = refreshMode;
		this.primaryMode = primaryMode;
		this.secondaryMode = secondaryMode;
		this.modeHolder = modeHolder;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		refreshMode.run();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		if (primaryMode.isSelected() || secondaryMode.isSelected())
			modeHolder.value = primaryMode.isSelected();
		notifyModels.run();
	}
}
