package view.pov;

import view.gen.RvCanvas3D;
import view.gen.RvPanel;

/**
 * A view that looks from the stations. Its panoramas are shown whole: it masks no part of them.
 */
public class RvPanelPointOfView extends RvPanel
{
	public RvPanelPointOfView(RvCanvas3D canvas, String customName)
	{
		super(canvas, customName);
	}

	public boolean isMask()
	{
		return false;
	}
}
