package unnamed;

/** The default of the fit of shapes to image edges: 0, the mean of the edge points. */
public class FitDefaults {
	public static int fitMethod = 0;
}
