/*
 * Builds a Java3D branch group that holds one Shape3D showing a point cloud, drawn with a shader
 * program. Each instance spawns its own ShaderAppearance from a class-wide managed appearance for
 * the clash-capable program. It then writes uniform values into that appearance, either directly
 * through s_app or through setters cached at construction: intensity display, a color override,
 * clash flags and colors, normals, segmentation, and view-dependent point sizing. Point size and
 * antialiasing live in one static PointAttributes that all appearances share, so the static update
 * methods change every cloud at once; a static block arranges for them to be set once the app
 * state is ready. Geometry comes from an RvPointCloudGeometry, either given directly or built from
 * a list of indexed records.
 */
package util.pointcloud;

import unnamed.PropertyMap;
import unnamed.Messages;
import app.appstate.RvAppState;

import clash.ClashConfig;

import io.project.IRvProject;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.apache.poi.util.NotImplemented;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;

import tuples.Col3f;
import tuples.Color4f;
import tuples.Points;

import util.appearance.RvManagedAppearance;
import util.gen.RvBoundingBox;
import util.gen.RvUtil;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * Branch group holding a single point cloud shape, rendered with a shared managed shader appearance.
 */
public class RvPointCloudBranchGroup extends BranchGroup {
	
	private static final float DEFAULT_POINTSIZE = 1.0f; // in 3d scene
	private static final boolean DEFAULT_POINT_ANTIALIAS = false;
	
	
	protected static final PointAttributes s_defaultPattHR = new PointAttributes(DEFAULT_POINTSIZE, DEFAULT_POINT_ANTIALIAS);
	protected static final PointAttributes s_defaultPattLR = new PointAttributes(DEFAULT_POINTSIZE, DEFAULT_POINT_ANTIALIAS);
	protected static final PointAttributes s_defaultPattMR = new PointAttributes(DEFAULT_POINTSIZE, DEFAULT_POINT_ANTIALIAS);
	/**
	 * This single instance is attached to every appearance created by createAppearance, so a
	 * change to it affects all point clouds.
	 */
	protected static final PointAttributes s_defaultPatt = new PointAttributes(DEFAULT_POINTSIZE, DEFAULT_POINT_ANTIALIAS);
	
	protected static final double PI_INVERT = 0.31830987334251404;

    
	private static final String SHADER_PROG_NAME = "PointCloud";
    private static final String SHADER_PROG_NAME_WCLASH = "PointCloudWithClash";

	
    public static final String POINT_CLOUD_ANTIALIASING = "POINT CLOUD ANTIALIASING";
    
    @NotImplemented
    @Deprecated
    public static final String POINT_CLOUD_POINT_SIZE_MR = "POINT CLOUD POINT SIZE MR";
    
    @NotImplemented
    @Deprecated
    public static final String POINT_CLOUD_POINT_SIZE_LR = "POINT CLOUD POINT SIZE LR";
    
    
    public static final String POINT_CLOUD_RESOLUTION = "POINTCLOUD RESOLUTION";
    
    
    public static final String POINTCLOUD_BASIS_COLOR = "3DVIEW POINT CLOUD BASIC COLOR";
    public static final String POINTCLOUD_ITEM_GAMMA_CORRECTION = "POINTCLOUD ITEM GAMMA CORRECTION";
	
	
	/**
	 * The field initializer calls createAppearance, so each instance owns a separate appearance,
	 * and uniforms set on one cloud do not touch the others.
	 */
	private ShaderAppearance m_appearance = createAppearance();
	
	private int m_nbPointsInShape  = 0;
	public int nbPointsInShape() { return m_nbPointsInShape; }

	private RvBoundingBox m_BB = null;
	private Shape3D m_shp;
	private ScheduledFuture<?> m_uniformLoop;
    private boolean m_bShowIntensity;
    private RvManagedAppearance.AttributeSetter m_amplitudeSetter;
    private Color4f m_overrideColorValue;
    private RvManagedAppearance.AttributeSetter m_iv2FrameSizeSetter;
    private RvManagedAppearance.AttributeSetter m_nearSetter;
    private RvManagedAppearance.AttributeSetter m_imWSetter;
    private RvManagedAppearance.AttributeSetter m_psSetter;
    private RvManagedAppearance.AttributeSetter m_farSizeSetter;
    private RvManagedAppearance.AttributeSetter m_budgetPtsSetter;
    private RvManagedAppearance.AttributeSetter m_ptSizeRatioSetter;
	
	/**
	 * The flag is sent to the shader as 1 or 0, and also kept in a field so getShowIntensity can
	 * report it.
	 */
	public void showIntensity(boolean bIntensity) {
	    m_bShowIntensity = bIntensity;
	    s_app.setUniformValue(m_appearance, "u_fShowIntensity", m_bShowIntensity ? 1.f : 0.f);
	}
	
	public boolean getShowIntensity() { return m_bShowIntensity; }
	
	public RvBoundingBox getBoundingBox() {
		return m_BB;
	}

	/** 
	 * Assigns the geometry of the given point cloud geometry to the shape.
	 * 
	 * @param geom
	 */
	public void setGeometry_DUM(RvPointCloudGeometry geom) {
		
	    // A null geometry sets the point count to 0 and reapplies the appearance, but leaves any
	    // geometry already on the shape in place.
	    String geometrykey = geom != null ? geom.getUserData() : null;
		
		m_nbPointsInShape = (geom != null) ? geom.nbPointsInShape : 0;
		
		// enforce pointAttributes setting
		m_shp.setAppearance(m_appearance);
		
		Geometry geometry = geom != null ? geom.geom : null;
		
		if (geometry != null) {
		    
			// The shape is updated only when the geometry differs, and the user data is set to the
			// geometry's key only when there is a geometry.
			if ( m_shp.getGeometry() != geometry)
				m_shp.setGeometry(geometry);
			m_shp.setUserData(geometrykey);
		}
	}
	
	/**
	 * Cancels the uniform loop, if one was set, without interrupting a run that is already in
	 * progress.
	 */
	@Override
	public void detach() {
	    super.detach();
	    if (m_uniformLoop != null) {
	        m_uniformLoop.cancel(false);
	    }
	}
	
	/**
	 * Runs during field initialization, so it needs s_app to be set during class initialization,
	 * which happens before any instance exists.
	 */
	private static ShaderAppearance createAppearance() {
		ShaderAppearance app = s_app.spawnShaded(null);
		app.setPointAttributes(s_defaultPatt);
		
		return app;
	}
	
	public RvPointCloudBranchGroup() {
		setPickable(false);
		setCapability(BranchGroup.ALLOW_DETACH);
		setUserData("RvPointCloudBranchGroup");

		// The setters are bound to this instance's appearance once, so updateUniforms and
		// setPointSizeRatio do not look up uniform names on each call.
		m_amplitudeSetter       = s_app.geUniformValueSetter(m_appearance, "u_fAmplitude", Float.class);
		m_iv2FrameSizeSetter    = s_app.geUniformValueSetter(m_appearance ,"u_iv2FrameSize", Points.Point2i.class);
        m_nearSetter            = s_app.geUniformValueSetter(m_appearance, "u_near", Float.class);
        m_imWSetter             = s_app.geUniformValueSetter(m_appearance, "u_imPlateWidthInMeters", Float.class);
        m_psSetter              = s_app.geUniformValueSetter(m_appearance, "u_pointSizeInMeters", Float.class);
        m_farSizeSetter         = s_app.geUniformValueSetter(m_appearance, "u_farPointSizeInMeters", Float.class);
        m_budgetPtsSetter       = s_app.geUniformValueSetter(m_appearance, "u_budgetPts", Integer.class);
        m_ptSizeRatioSetter     = s_app.geUniformValueSetter(m_appearance, "u_ptSizeRatio", Float.class);

        // The decay, circle and adaptive-size switches are turned on for every new cloud.
        s_app.setUniformValue(m_appearance, "u_decaySize", 1f);
        s_app.setUniformValue(m_appearance, "u_doCircles", 1f);
        s_app.setUniformValue(m_appearance, "u_adaptSize", 1f);
        
		this.m_shp = new Shape3D();
		// Both capabilities are set before the shape becomes live, so its geometry and appearance
		// can be replaced later.
		this.m_shp.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
		this.m_shp.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		m_shp.setAppearance(m_appearance);
		this.addChild(m_shp);
	}
	
	/**
	 * A non-null color replaces the current override only if isBetter accepts it; otherwise
	 * nothing changes and the method returns false. A null color clears the override, writes 0 to
	 * doOverrideColor and a default color, and also returns false. Example: with a stored override
	 * whose Y is 0.5, a color with Y 0.3 is rejected, while one with Y 0.7 is applied and returns
	 * true.
	 */
	public boolean overrideColorOnAllPoints(Col3f color) {
	    boolean better = isBetter(color, m_overrideColorValue);
	    if (color != null && !better)
	        return better;
	    
        // The applied color has alpha 0.
        Color4f value = color != null
	            ? new Color4f(color.x, color.y, color.z, 0)
	            : new Color4f();
	    
	    boolean bDoOverride = color == null;
		s_app.setUniformValue(m_appearance, "doOverrideColor", bDoOverride ? 0f : 1f);
	    s_app.setUniformValue(m_appearance, "overrideColor", value);
	    // The stored value is set to null when the override is cleared, so the next non-null color
	    // is always accepted.
	    m_overrideColorValue = color != null ? value : null;
	    
        return better;
    }

    /**
     * A color wins when nothing is stored yet or when its Y component is strictly greater than the
     * stored one; equal values lose.
     */
    private static boolean isBetter(Col3f color, Color4f previous) {
        return color != null && (previous == null || color.getY() > previous.getY());
    }
	
	/**
	 * The bounding box starts empty and grows only by the geometry's points box, so a null
	 * geometry leaves it empty. Segmentation is switched off.
	 */
	public RvPointCloudBranchGroup(RvPointCloudGeometry geom, boolean showIntensity) {
		this();
		showIntensity(showIntensity);
		this.m_BB = new RvBoundingBox();
		if (geom != null)
			m_BB.add(geom.pointsBoundingBox);
		setGeometry_DUM(geom);
		setHasSegmentation(false);
	}
	
	/**
	 * A null or empty list leaves an empty bounding box and a shape that has an appearance but no
	 * geometry.
	 */
	public RvPointCloudBranchGroup(
			List<IRvSpatialIndexingRecord> array,
			IRvProject projRef
			) {
		this();

		this.m_BB = new RvBoundingBox();
		if (array == null || array.isEmpty())
			return;
		
		this.m_BB.add(array);
		createAndAssignPointCloudGeometry(array, projRef);
		
	}
	
	private void createAndAssignPointCloudGeometry(
			List<IRvSpatialIndexingRecord> array,
			IRvProject projRef
			) {
		if (RvUtil.isNullOrEmpty(array))
			return;
		
		RvPointCloudGeometry geom = new RvPointCloudGeometry(
		        array.stream(),
				array.size(),
				new float[0],
                false,
                false,
                10);
		// The geometry is assigned only if the built geometry actually holds something.
		if (geom.hasGeometry())
			setGeometry_DUM(geom);
	}
	
	/**
	 * This replaces only the shape's appearance. Uniform updates still go to m_appearance, and the
	 * next setGeometry_DUM call puts m_appearance back on the shape.
	 */
	public void setAppearance(Appearance a) {
		if (m_shp != null) m_shp.setAppearance(a);
	}


	/**
	 * Keeps the current antialiasing flag and takes the high-resolution point size from the app
	 * state.
	 */
	public static void updatePointAttributes(RvAppState appState) {
		boolean bEnableAntialiasing = s_defaultPatt.getPointAntialiasingEnable();
		float pointSize = appState.getPointCloudPointSizeHR();
		updatePointAttributes(pointSize, bEnableAntialiasing);
	}

	public static void updatePointAttributes(
			float pointSize,
			boolean bEnableAntialiasing) {
		
		updatePointSize(pointSize);
		updatePointAntialiasing(bEnableAntialiasing);		
	}

	/**
	 * Writes to the shared attributes, so every point cloud's point size changes.
	 */
	public static void updatePointSize(float pointSize) {
		s_defaultPatt.setPointSize(pointSize);
	}
	
	public static void updatePointAntialiasing(boolean val) {
		s_defaultPatt.setPointAntialiasingEnable(val);
	}
	
	public void updateAppearance(
			float pointSize,
			boolean bEnableAntialiasing,
			double gammaCorrection,
			Col3f basisColor,
			PropertyMap blockColorMgr) {

	}
	
	public static boolean isAntialiasActive() {
		return s_defaultPatt.getPointAntialiasingEnable();
	}
	
	/**
	 * @return the default PointAttributes for a PointCloudRepresentation
	 */
	public static PointAttributes getDefautlPatt() {
		return s_defaultPatt;
	}

    /**
     * Pushes view-dependent sizing values through the cached setters. The point-size ratio is set
     * separately by setPointSizeRatio.
     */
    public void updateUniforms(Points.Point2i p, float imagePlateWidthInMeters, float near, float realSize, float mySize, int budgetPts) {
        m_iv2FrameSizeSetter.setIfDifferent(p);
        m_imWSetter.setIfDifferent(imagePlateWidthInMeters);
        m_nearSetter.setIfDifferent(near);
        m_psSetter.setIfDifferent(realSize);
        m_farSizeSetter.setIfDifferent(mySize);
        m_budgetPtsSetter.setIfDifferent(budgetPts);
	}
    
    public void setPointSizeRatio( double pointSizeRatio ) {
        m_ptSizeRatioSetter.setIfDifferent((float) pointSizeRatio );
    }

    static {
        // Write capabilities are granted in the class initializer, before the shared attributes
        // are used, so size and antialiasing can be changed later.
        s_defaultPatt.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        s_defaultPatt.setCapability(PointAttributes.ALLOW_ANTIALIASING_WRITE);

        // Registers updatePointAttributes to run with the app state once that state is ready.
        RvAppState.whenReady(RvPointCloudBranchGroup::updatePointAttributes, new Messages("Update Attributes"));
    }

    private static RvManagedAppearance s_app = RvManagedAppearance.getFor(SHADER_PROG_NAME_WCLASH);

    /**
     * Creates the amplitude setter if it is absent before writing the value.
     */
    public void setBlinkAmplitude(float clashAmplitude) {
        if (m_amplitudeSetter == null) {
            m_amplitudeSetter = s_app.geUniformValueSetter(m_appearance, "u_fAmplitude", Float.class);
        }
        m_amplitudeSetter.setIfDifferent(clashAmplitude);
    }

    /**
     * When value is false, conf is never read and may be null; the clash uniforms are reset to
     * ClashConfig defaults with zero colors.
     */
    public void setHasFlags(boolean value, ClashConfig conf) {
        if (value) {
            s_app.setUniformValue(m_appearance, "u_hasGpuFlags"     , 1f);
            s_app.setUniformValue(m_appearance, "u_clashThresholds01", conf.thresholds01());
            s_app.setUniformValue(m_appearance, "u_clashColors"      , conf.colors()       );
            s_app.setUniformValue(m_appearance, "u_shouldBlendClashes"    , RvManagedAppearance.boolToFloat(conf.blend()       ));
            s_app.setUniformValue(m_appearance, "u_numColors"             , conf.numColors()    );
        }
        else {
            s_app.setUniformValue(m_appearance, "u_hasGpuFlags"     , 0f);
            s_app.setUniformValue(m_appearance, "u_clashThresholds01", ClashConfig.DefaultThresholds01);
            s_app.setUniformValue(m_appearance, "u_clashColors"      , ClashConfig.DefaultColors);
            s_app.setUniformValue(m_appearance, "u_shouldBlendClashes", RvManagedAppearance.FalseF);
            s_app.setUniformValue(m_appearance, "u_numColors", 0);
        }
    }

    /**
     * Returns this instance's appearance to the shared manager.
     */
    public void release() {
        s_app.free(m_appearance);
    }
    
    public void setHasNormals(boolean value) {
        
        s_app.setUniformValue(m_appearance, "u_hasNormals", value ? 1f : 0f);
    }
    

    /**
     * Passes the boolean as it is, while setHasNormals converts its flag to 1 or 0.
     */
    public void setHasSegmentation(boolean value) {
        s_app.setUniformValue(m_appearance, "u_hasSegmentation", value);
    }

}
