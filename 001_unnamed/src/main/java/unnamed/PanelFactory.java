package unnamed;

import javax.swing.JPanel;

/** Builds the panel of a settings tab from its source and settings. */
public abstract class PanelFactory {
	protected abstract JPanel build(PanelSource source, PropertyMap settings, ItemStyle style, String[] keys);

	/** The panel that {@code factory} builds for the source. */
	public static JPanel create(PanelSource source, PropertyMap settings, PanelFactory factory, ItemStyle style, String[] keys) {
		return factory.build(source, settings, style, keys);
	}
}
