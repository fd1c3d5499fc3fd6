package unnamed;

import settings.RvAlgoSettings;

/**
 * The lengths of the search of a cylinder, derived from the radius sought ({@code r}); a radius of -1 (unknown)
 * gives the lengths that cover every radius the settings accept.
 */
public class SpacingMath {

	/** The radius the lengths scale with: r, or the largest accepted when r is unknown */
	private static double radius(double r) {
		return r > 0 ? r : RvAlgoSettings.cylinderRadiusMax;
	}

	/** Size of the cells the points of a slice are gridded in, and of the steps along an axis */
	public static double stepSize(double r) {
		return r > 0 ? Math.min(r / 5, RvAlgoSettings.circleSearchCellSize) : RvAlgoSettings.circleSearchCellSize;
	}

	/** Side of the square searched around the axis: it holds a whole section when the pivot is on its surface */
	public static double lineLength(double r) {
		return 4 * radius(r);
	}

	/** Smallest radius accepted */
	public static double lowerMargin(double r) {
		return r > 0 ? r * (1 - RvAlgoSettings.ratioToleranceDeltaRadius) : RvAlgoSettings.cylinderRadiusMin;
	}

	/** Largest radius accepted */
	public static double upperMargin(double r) {
		return r > 0 ? r * (1 + RvAlgoSettings.ratioToleranceDeltaRadius) : RvAlgoSettings.cylinderRadiusMax;
	}

	/** Thickness of the slices a section is searched in */
	public static double samplePitch(double r) {
		return r > 0 ? Math.max(r / 2, 2 * stepSize(r)) : 4 * RvAlgoSettings.circleSearchCellSize;
	}

	/** The slice thicknesses tried when the radius is unknown */
	public static double[] pitchOptions() {
		double s = RvAlgoSettings.circleSearchCellSize;
		return new double[] {2 * s, 4 * s, 8 * s};
	}

	/** Length along the axis of the box a section is searched in, centred on the pivot or starting from it */
	public static double arcHeight(double r, boolean bCentered) {
		double h = r > 0 ? 4 * r : 40 * RvAlgoSettings.circleSearchCellSize;
		return bCentered ? h : h / 2;
	}

	/** Radius of the neighbourhood of the pivot that the axis is estimated from */
	public static double searchRadius(double r) {
		return r > 0 ? RvAlgoSettings.radiusInflateRatio * 2 * r : RvAlgoSettings.searchRadiusSize;
	}

	/** The sizes of the neighbourhoods that directions of the axis are sought in, when the radius is r */
	public static double[] cutRadii(double r) {
		return r > 0 ? new double[] {r / 2, r} : new double[] {0.01, 0.025, 0.05};
	}

	/** Length ahead of an end of a cylinder that one step of its stretching looks at */
	public static double searchLength(double r) {
		return 2 * radius(r);
	}

	/** Length along the axis over which the points must run out for the cylinder to end */
	public static double sampleLength(double r) {
		return radius(r) / 2;
	}

	/** Fewest points on the surface, in a step of length step, that continue a cylinder */
	public static double differenceLimit(double r, double step) {
		return Math.max(1, Math.PI * radius(r) * step / (RvAlgoSettings.circleSearchCellSize * RvAlgoSettings.circleSearchCellSize) / 4);
	}

	/** Most points off the surface, in a step of length step, before an obstacle ends the cylinder */
	public static double unionLimit(double r, double step) {
		return 4 * Math.PI * radius(r) * step / (RvAlgoSettings.circleSearchCellSize * RvAlgoSettings.circleSearchCellSize);
	}
}
