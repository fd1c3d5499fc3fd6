package algo.detection;

import algo.detection.RvDetectionFactory.RvDetectionJob;

/**
 * Options of the detection of a planar surface: holes, rectangle, simplification of its
 * polygon, texture (from the points, or from the panoramas of the stations).
 */
public class RvAlgoDetectionHelperPlanarSurface extends RvAlgoDetectionHelper
{
	public boolean bWithHoles;
	public boolean bRectangular;
	public boolean bCreateTextures;
	public boolean bUsingPanoForTextures;
	public boolean simplifyPolygon;

	public RvAlgoDetectionHelperPlanarSurface(RvDetectionJob job, boolean bWithHoles, boolean bRectangular, boolean bCreateTextures, boolean bUsingPanoForTextures)
	{
		super(job);
		this.bWithHoles = bWithHoles;
		this.bRectangular = bRectangular;
		this.bCreateTextures = bCreateTextures;
		this.bUsingPanoForTextures = bUsingPanoForTextures;
	}
}
