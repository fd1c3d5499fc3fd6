package view.gen;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;

/**
 * The shape of an item in the Java3D scene of a view: its group, the canvas it is drawn on, and
 * the data that the item keeps to update it.
 */
public class RvDEItemShapeManager
{
	public final BranchGroup itemBranchGroup;
	/** Null for the views of this program, which draw with Swing */
	public final Canvas3D canvas;
	private Object m_additionalData;

	public RvDEItemShapeManager(BranchGroup itemBranchGroup, Canvas3D canvas)
	{
		this.itemBranchGroup = itemBranchGroup;
		this.canvas = canvas;
	}

	public Object getAdditionalData()
	{
		return m_additionalData;
	}

	public void setAdditionalData(Object data)
	{
		m_additionalData = data;
	}
}
