/*
 * For each mesh item anywhere below the project's root group, runs a deviation analysis and adds a
 * row to the session's document model. The row is named after the item and holds the analysis's
 * outcome, maximum deviation and two ratios. It then builds and shows a window titled with the
 * project and returns it.
 */
package unnamed;

import app.project.RvProject;
import deviation.RvDeviationAnalysis;
import object.obj3d.volumes.RvMeshItem;
import util.indexation.RvSpatialIndexingHelper;

/** Runs the deviation analysis of the meshes of a point-cloud project and shows the results in the deviation-results window. */
public final class DeviationResults {

	private DeviationResults() {
	}

	public static MainWindow5 open(RvProject project, RvSpatialIndexingHelper sih) {
		// The rows go into the current session's document model, which must be a Group, or the
		// cast throws.
		Group results = (Group) AppContext.getCurrentApp().getSession().getDocumentModel();
		project.getDE().getRootGroup().forAllItemsRecursive(item -> {
			if (item instanceof RvMeshItem) {
				RvDeviationAnalysis analysis = new RvDeviationAnalysis(((RvMeshItem) item).getMesh(), project, sih);
				AudioSettings row = new AudioSettings();
				row.setName(item.toString());
				row.getProperties().put("outcome", analysis.getOutcome());
				row.getProperties().put("maxDeviation", analysis.getMaxDeviation());
				row.getProperties().put("deviantRatio", analysis.getDeviantRatio());
				row.getProperties().put("outerLimitRatio", analysis.getOuterLimitRatio());
				results.getItems().add(row);
			}
		});
		MainWindow5 window = new MainWindow5(Application.getInstance(), new PropertyMap(), project.toString(), new PropertyMap());
		window.displayWindow(true);
		return window;
	}
}
