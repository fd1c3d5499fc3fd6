package app.deitem;

import app.project.RvProject;

import java.util.List;

import object.obj3d.volumes.RvGenericExtrudedPolygonItem;

import tuples.Points;

import unnamed.PropertyMap;

/**
 * Helpers creating items and reading their parameters.
 */
public class RvDEItemHelper
{
	/** The volume of polygon extruded over thickness (half on each side of its plane) */
	public static RvGenericExtrudedPolygonItem createVolume(List<Points.Point3f> polygon, double thickness, RvProject project)
	{
		RvGenericExtrudedPolygonItem item = new RvGenericExtrudedPolygonItem(null, project);
		item.setGeometry_DUM(polygon, thickness);
		item.doneCreating_DUM();
		return item;
	}

	/**
	 * Parameters written "key=value" or "key", separated by ';' or ','; a key alone maps to null
	 * @return null for a null text
	 */
	public static PropertyMap parseItemParameters(String parameters)
	{
		if (parameters == null)
			return null;
		PropertyMap ret = new PropertyMap();
		for (String p : parameters.split("[;,]"))
		{
			if (p.isBlank())
				continue;
			int i = p.indexOf('=');
			ret.put(i < 0 ? p.trim() : p.substring(0, i).trim(), i < 0 ? null : p.substring(i + 1).trim());
		}
		return ret;
	}
}
