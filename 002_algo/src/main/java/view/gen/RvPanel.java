package view.gen;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import pov.LocImageType;
import pov.PovRepresentation;
import pov.RvPov;

import resource.RvDepthBuffer;

import tasks.RvPanelFade;

import util.picking.RvPickPointInfo;

import view.pov.RvPovHistoryPoint;

/**
 * A view of the program: a named panel holding a canvas.
 */
public class RvPanel extends JPanel
{
	private final RvCanvas3D m_canvas;
	private final String m_customName;

	public RvPanel(RvCanvas3D canvas, String customName)
	{
		super(new BorderLayout());
		m_canvas = canvas;
		m_customName = customName;
		canvas.setPanel(this);
		add(canvas, BorderLayout.CENTER);
	}

	public RvCanvas3D canvas()
	{
		return m_canvas;
	}

	public String customName()
	{
		return m_customName;
	}

	/** The clippings or layers of a cloud changed: draws it again */
	public void onOctreeContextsChanged()
	{
		m_canvas.repaint();
	}

	/**
	 * Looks from the station of nextLookat at its target: this view shows the clouds from there,
	 * over the colour panorama of the station (the other types and the fade are the renderer's).
	 */
	public void actuallySwitchLocators(RvPovHistoryPoint nextLookat, LocImageType type, PovRepresentation representation, RvPanelFade fade)
	{
		m_canvas.lookFrom(new RvPov(nextLookat.locator()), nextLookat.locator().position(), nextLookat.target());
	}

	/**
	 * The point of the clouds under the pixel (x, y), in common coordinates
	 * @param bOnlyVisible only the points of the layers shown
	 * @param bAlsoModels also the faces of models (unused: the canvas picks clouds only)
	 * @return null when there is none
	 */
	public RvPickPointInfo getHoveredPointOfTheCloud(int x, int y, RvDepthBuffer.DepthBufferPointQuality quality, boolean bOnlyVisible,
			boolean bFilteredWithMask, int mask, boolean bAlsoModels)
	{
		return m_canvas.pick(x, y, bFilteredWithMask, mask);
	}
}
