package view.ortho;

import util.graphics.RvDisplayManagerTopView2D;

import view.gen.RvCanvas3D;
import view.gen.RvPanel;

/**
 * A top (ortho) view, drawn with the settings of its display manager.
 */
public class RvPanelOrtho extends RvPanel
{
	private final RvDisplayManagerTopView2D m_displayManager = new RvDisplayManagerTopView2D();

	public RvPanelOrtho(RvCanvas3D canvas, String customName)
	{
		super(canvas, customName);
	}

	public RvDisplayManagerTopView2D getDisplayManager()
	{
		return m_displayManager;
	}
}
