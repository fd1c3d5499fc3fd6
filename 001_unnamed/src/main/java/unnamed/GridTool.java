package unnamed;

import app.project.RvProject;
import app.site.RvSiteStructureNode;
import tuples.Points;

import java.util.List;

/** A tool of the 3D view: a key plan of the site at the altitude of the point picked. */
public class GridTool extends Tool {

	public GridTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(1, "Point du niveau");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Plan clé à l'altitude du point");
	}

	@Override
	public String getName() {
		return "Niveau";
	}

	@Override
	public Object computeResult() {
		RvProject project = cloud();
		if (project == null) {
			return null;
		}
		Points.Point3d p = point(0);
		return project.getSiteStructure().getRoot().addChild(new RvSiteStructureNode("L" + Math.round(p.y * 100) / 100.0,
				RvSiteStructureNode.TypeNodeSS.KEYPLAN, p.y));
	}
}
