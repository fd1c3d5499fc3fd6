package unnamed;

import geometry.Point32;

/** Finds the station of the open project that a scan position belongs to: the one whose image lies nearest. */
public final class SceneFinder {

	private SceneFinder() {
	}

	/** @return the nearest station with an image, or null when the project has none */
	public static ExportSource find(Point32 location) {
		App app = AppContext.getCurrentApp();
		ExportSource nearest = null;
		double best = Double.MAX_VALUE;
		if (app != null)
			for (ExportSource station : app.getBatch().getStations())
				if (station.hasImage() && station.getImage().getOrigin().distance(location) < best) {
					best = station.getImage().getOrigin().distance(location);
					nearest = station;
				}
		return nearest;
	}
}
