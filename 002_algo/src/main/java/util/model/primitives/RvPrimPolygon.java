package util.model.primitives;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;

import java.util.ArrayList;
import java.util.List;

import object.obj3d.lines.RvLineItem;

import tuples.Points;

import util.gen.RvArrayPoint3f;

/**
 * A planar polygon: its contour first, then its holes.
 */
public class RvPrimPolygon extends RvPrimitive
{
	public List<RvArrayPoint3f> contourAndHoles = new ArrayList<>();

	public RvPrimPolygon(String name)
	{
		super(name);
	}

	/**
	 * The vertices of the contour
	 * @param bClosed repeat the first vertex at the end
	 */
	public List<Points.Point3f> getContour(boolean bClosed)
	{
		List<Points.Point3f> ret = new ArrayList<>();
		if (contourAndHoles.isEmpty())
			return ret;
		ret.addAll(contourAndHoles.get(0).get());
		if (bClosed && !ret.isEmpty())
			ret.add(new Points.Point3f(ret.get(0)));
		return ret;
	}

	/** A closed line along the contour, holding the holes */
	@Override
	protected RvDEItem createItem(RvAppState appState, RvProject project)
	{
		RvLineItem item = new RvLineItem(appState, project);
		List<Points.Point3d> contour = new ArrayList<>();
		for (Points.Point3f p : getContour(true))
			contour.add(new Points.Point3d(p));
		item.setGeometry_DUM(contour);
		for (int i = 1; i < contourAndHoles.size(); i++)
			item.addHole(contourAndHoles.get(i).get());
		return item;
	}
}
