package util.components.properties;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import properties.IRvPropertyProvider;
import properties.PM_Base;

/**
 * The view of the properties of the selection: the panel that pm builds for the provider.
 */
public class RvPropertyComponent extends JPanel
{
	public RvPropertyComponent()
	{
		super(new BorderLayout());
	}

	/** Shows the panel of provider, or nothing when it is null */
	public void showProperties(PM_Base pm, IRvPropertyProvider provider)
	{
		removeAll();
		if (provider != null)
			add(new JScrollPane(pm.createPanel(provider)), BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
