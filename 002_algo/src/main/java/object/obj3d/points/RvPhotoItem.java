/*
 * Keeps a point-like item that stores one centre position and an ordered list of image and video
 * paths, shown in 3D as a textured square. Each path is resolved against the project's DE
 * directory and the item id, or read from a zip source when the item is transient, through the
 * nested Picture and Video wrappers. createAndFillShapeManager builds the square and stores it in
 * the shape manager under "SQUARE SHAPE", and updateAppearance later finds it there to swap only
 * its appearance, so it must run after the shape is built. The item is saved both as "TAG:: value"
 * text lines and as a binary stream. Both hold the locator name, the centre and the path list, and
 * each reader must take these back in the order its writer puts them out.
 */
package object.obj3d.points;

import unnamed.PropertyMap;
import unnamed.ImagePanel;
import unnamed.Messages;
import app.appstate.RvAppState;
import app.appstate.RvEditContextManager;
import app.appstate.RvSelectionManager;
import app.de.RvDE;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemEvent;
import app.deitem.WriteBinaryParameters;
import app.project.RvProject;
import app.site.RvSiteStructure;

import cache.DataSource;

import io.obj.RvWriterOBJ;
import io.project.IRvProject;
import io.rv3d.RvIoBinaryRV3D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javafx.scene.media.Media;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.OrientedShape3D;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.TexCoord2f;
import org.opencv.core.Mat;
import org.opencv.videoio.VideoCapture;

import pov.RvLocator;
import pov.RvPov;

import properties.IProperty;
import properties.TypeField;

import resource.ImageResource;
import resource.ZipSource;

import rv3D.NotNull;

import tuples.Matrices;
import tuples.Points;
import tuples.Vectors;

import ui.edition.RvEditMode;

import util.RvUtilFile;
import util.appearance.RvBasicAppearanceManager;
import util.components.BubbleEntry;
import util.components.RvPopupContent;
import util.gen.RvBoundingBox;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvUtilGeom;
import util.graphics.RvDisplayManagerTopView2D;
import util.graphics.RvUtilJava2D;
import util.images.IRvFileExt;
import util.images.ImageFileExt;
import util.images.RvUtilImage;
import util.logging.Rvlog;

import view.gen.RvCanvas3D;
import view.gen.RvDEItemShapeManager;
import view.gen.RvPanelActionHelper;
import view.ortho.RvPanelOrtho;

public class RvPhotoItem extends RvPointBaseItem {

	public static final int classId = 3203;
		

	/**
	 * Ordered paths, where a path's position is the index returned by addListPhotoPath and read by
	 * getImagePath. Relative entries are resolved by getImageFile. The text and binary readers
	 * replace the whole list rather than appending to it.
	 */
	private ArrayList<Path> m_listPhotosPath = new ArrayList<>();
    
    /**
     * Accepts four image extensions plus mp4; mp4 is the only one createDisplayable turns into a
     * Video, everything else becomes a Picture.
     */
    public static final FileNameExtensionFilter IMAGE_AND_VIDEO = new FileNameExtensionFilter("Image & Video","bmp","jpg","jpeg","png","mp4");
	
    
    
	/**
	 * Returns the backing list itself, not a copy, so changes made through it skip the
	 * makeShapeObsolete call, recalculation event and modification date that addListPhotoPath
	 * applies.
	 */
	public List<Path> getListPhotoPath() {
		return m_listPhotosPath;
	}
	


	/**
	 * The returned index is the list size before the append, e.g. with two paths stored the new
	 * one gets index 2. No duplicate check is made. makeShapeObsolete runs on every call, while
	 * the RECALCULATE_SHAPE event and the date update each depend on their own flag.
	 */
	public int addListPhotoPath(Path pPhotoURL,boolean bRecalculateShape,boolean bFireEvent) {
		int index = m_listPhotosPath.size();
		m_listPhotosPath.add(pPhotoURL);
		
		makeShapeObsolete();
		
		if (bRecalculateShape)
			fireEvent(RvDEItemEvent.Type.RECALCULATE_SHAPE,false);
		
		
		if (bFireEvent)
			setDateModified(new Date(), true);
		
		return index;
	}


	/**
	 * An index outside the list makes ArrayList throw IndexOutOfBoundsException. Unlike
	 * addListPhotoPath, this neither calls makeShapeObsolete nor fires a recalculation.
	 */
	public void removeAnElementFromListPhotoPath(int index,boolean bFireEvent) {
		m_listPhotosPath.remove(index);
		if (bFireEvent)
			setDateModified(new Date(), true);
	}




	/**
	 * Absolute paths are used as they are. A relative path is placed under the project's DE
	 * directory and then a folder named after the item id, e.g. "a.jpg" on item 42 becomes
	 * <DE>/42/a.jpg. Returns null when a relative path has no project to resolve against, or when
	 * the resulting file does not exist.
	 */
	public File getImageFile(Path path) {
		
		File f = path.toFile();
		
		if (!f.isAbsolute()) {
			if (m_project == null) {
				Rvlog.logger.error("Item " + getName() + " is attached to no project (not allowed)");
				return null;
			}
			
			
			String strDE = m_project.getDEDirectory();
			
			String strID = Long.toString(id());
		
			String strPath = path.toString();
			f = Paths.get(strDE,strID,strPath).toFile();
		}
		
		if (!f.exists())
			return null;
		
		return f;
	}

	/**
	 * Used as the load function of the zip data source for transient pictures. The decoder format
	 * is chosen from the path's extension, and an IOException becomes a logged null so one
	 * unreadable entry gives no image instead of an exception.
	 */
	public BufferedImage loadSafely(Path p, InputStream inputStream) {
		try {
			ImageFileExt ext = ImageFileExt.find(p);
			return RvUtilImage.load(inputStream, ext, ImageResource.AcceptedMode.ANY, true);
		} catch (IOException e) {
			Rvlog.logError("Cannot load safely with the given parameter", e);
			return null;
		}
	}

	/**
	 * A null path from getImagePath stops here, so an empty list gives null for index 0, which
	 * addPopupContent relies on.
	 */
	private Displayable getDisplayable(int index){
		Path path = getImagePath(index);
		if(path == null){
			return null;
		}
		return createDisplayable(path);
	}

	/**
	 * A new wrapper is built on each call, and its kind depends only on whether the extension is
	 * mp4.
	 */
	private Displayable createDisplayable(Path path){
		IRvFileExt.RvFileExt extVid = new IRvFileExt.RvFileExt("mp4");
		boolean isVideo = extVid.isFileExtension(path);
		if(isVideo) {
			return new Video(path);
		} else {
			return new Picture(path);
		}
	}

	/**
	 * One fresh Displayable per stored path, in list order; Stream.toList returns an unmodifiable
	 * list.
	 */
	public Collection<Displayable> allDisplayables(){
		return m_listPhotosPath.stream()
				.map(this::createDisplayable)
				.toList();
	}

	/**
	 * null is passed as the fallback value for safeIndexWithList, and getDisplayable treats a null
	 * result as no media at that position.
	 */
	public Path getImagePath(int index) {
		return RvUtil.safeIndexWithList(getListPhotoPath(),index, null);
	}

	
    public RvPhotoItem()
    {
        super();
        
    }
    /**
     * setProject repeats the same three settings after its super call, so an item attached later
     * to another project ends with the same group id 0, point-like flag and picking state.
     */
    public RvPhotoItem(RvAppState appState, RvProject project)
    {
        super(appState, project);
        setItemGroupId_insideCurrentProject(0L, false);

        setPointLike(true);
        setPickingContributor(false,false);
    }
    
    /**
     * {@inheritDoc }
     */
    @Override
    public void setProject(RvAppState appState, RvProject project) {
    	
    	
        super.setProject(appState, project);
        

        setItemGroupId_insideCurrentProject(0L, false);

        setPointLike(true);
        setPickingContributor(false,false);
    }


    /**
     * The configuration value is cast to Double, so a value of another type throws
     * ClassCastException here; createAndFillShapeManager reads the same key as its default square
     * size.
     */
    @Override
    public double radiusWhenPointLike() {
        return (Double) appState().configurationManager().getValue("ANNOTATION3D ITEM DEFAULT SIZE");
    }

    /**
     * Only the appearance changes; the geometry stays as createAndFillShapeManager built it. true
     * is returned on every path, including when no manager, data map or stored shape exists yet.
     */
    @Override
    public boolean updateAppearance(final RvDEItemShapeManager mgrShapeBG)
    {
        boolean bFonctionExists = true;
        
        if (mgrShapeBG == null)
            return bFonctionExists;

        final PropertyMap mgr = (PropertyMap) mgrShapeBG.getAdditionalData();
        if (mgr == null)
            return bFonctionExists;

        final Shape3D shp = (Shape3D) mgr.getValue("SQUARE SHAPE");
        if (shp == null)
            return bFonctionExists;
        

        

        final boolean isSelected  = this.belongsToCurrentSelection();
        final boolean isHovered  = this.isHoveredOrBelongsToHoveredAssembly();
        
        // Selection wins over hover: an item both selected and hovered uses "PHOTO ICON SELECTED".
        // createAndFillShapeManager picks the key the same way, so rebuilding and refreshing give
        // the same look.
        String appKey = "PHOTO ICON";
        if (isSelected) appKey+=" SELECTED";
        else if (isHovered) appKey+=" HOVERED";
        else appKey+=" UNSELECTED";

        
        final Canvas3D canvas = mgrShapeBG.canvas;
        final Appearance app = RvBasicAppearanceManager.getAppearance(appKey, canvas);

        // Works on a live shape because both shapes built in createAndFillShapeManager set
        // ALLOW_APPEARANCE_WRITE.
        shp.setAppearance(app);

        return bFonctionExists;
    }

    /**
     * Always false; the shape manager is never updated in place here.
     */
    @Override
    public boolean updateShapeManager(final RvDEItemShapeManager mgrShapeBG, int actionMask)
    {
        return false;
    }

    /**
     * Adds one four-vertex textured square to the item's branch group. It is either laid in a
     * plane fixed from the current camera position, or, when the canvas has no point of view,
     * built as a billboard that turns towards the viewer.
     */
    @Override
    public RvDEItemShapeManager createAndFillShapeManager(final RvCanvas3D canvas, final Object referenceElement)
    {
        final RvDEItemShapeManager mgrShapeBG = super.createAndFillShapeManager(canvas, referenceElement);
        final BranchGroup bg = mgrShapeBG.itemBranchGroup;

        final boolean isSelected = belongsToCurrentSelection();
        final boolean isHovered  = isHoveredOrBelongsToHoveredAssembly();

        String appKey = "PHOTO ICON";
        if (isSelected)    appKey += " SELECTED";
        else if (isHovered) appKey += " HOVERED";
        else                appKey += " UNSELECTED";

        final Appearance app1 = RvBasicAppearanceManager.getAppearance(appKey, canvas);

        // In an orthographic panel whose display manager is set, the configured size is replaced
        // by the manager's point display size and scaled by its annotation factor; elsewhere the
        // factor stays 1.
        double defaultSize = (Double) appState().configurationManager().getValue("ANNOTATION3D ITEM DEFAULT SIZE");
        float  scaleFactor = 1.0f;
        
       
        if (canvas.panel() instanceof RvPanelOrtho) {
            
          RvPanelOrtho panelOrtho = (RvPanelOrtho) canvas.panel();
          
          
          RvDisplayManagerTopView2D displayMgr = panelOrtho.getDisplayManager();
          
          
          if (displayMgr != null) {
              scaleFactor = displayMgr.displayAnnotationScaleFactor();

              defaultSize = displayMgr.getItemPointDisplaySize();
          }
      }


        final Points.Point3d eyeInDataSystem = canvas.getCameraCoordinates(getRelatedProject());
        // Half extents of the square, e.g. size 2.0 with factor 0.5 gives 0.5 on each side of the
        // centre, a 1 by 1 square.
        final double halfSizeU = 0.5 * defaultSize * scaleFactor;
        final double halfSizeV = 0.5 * defaultSize * scaleFactor;

        Shape3D shp = null;
        
        // this part of the code only applies if there is a point of view 
        // to attach the picture to the object 
        final RvPov attachedPov = canvas.getPointOfView();
        
        // The horizontal axis is the cross product of the eye-to-centre direction and the vertical
        // (the locator's Y axis, or the global Y axis without a locator). The square lies in the
        // plane of these two axes around the centre, so it faces the camera as it was when this
        // method ran.
        if(attachedPov != null) {
            final RvLocator attachedLocator = attachedPov.usedLocator();
            final Vectors.Vector3d verticaleInDataSystem = (attachedLocator != null) ? attachedLocator.axisY() : RvUtilGeom.axisY();
            final Points.Point3f CinDataSystem = this.getCenter();

            final Vectors.Vector3d dirInDataSystem = RvUtilGeom.vecteurUnitaire(eyeInDataSystem, CinDataSystem);

            final Vectors.Vector3d horizontaleInDataSystem = RvUtilGeom.produitVectoriel(dirInDataSystem, verticaleInDataSystem);

            final RvCartesianSystem cartesian = new RvCartesianSystem();
            cartesian.setOrigin(CinDataSystem);
            cartesian.setAxis(horizontaleInDataSystem, verticaleInDataSystem,false,false);

            final QuadArray square1 = new QuadArray(4, GeometryArray.COORDINATES| GeometryArray.TEXTURE_COORDINATE_2 );

            // Corners run from lower-left counter-clockwise, and the texture coordinates pin each
            // image corner to the matching quad corner so the whole picture covers the square.
            square1.setCoordinate(0, cartesian.localToGlobal(-halfSizeU, -halfSizeV, 0.0));
            square1.setCoordinate(1, cartesian.localToGlobal(halfSizeU, -halfSizeV, 0.0));
            square1.setCoordinate(2, cartesian.localToGlobal(halfSizeU, halfSizeV, 0.0));
            square1.setCoordinate(3, cartesian.localToGlobal(-halfSizeU, halfSizeV, 0.0));

            square1.setTextureCoordinate(0,0,new TexCoord2f(0f,0f));
            square1.setTextureCoordinate(0,1,new TexCoord2f(1f, 0f));
            square1.setTextureCoordinate(0,2,new TexCoord2f(1f, 1f));
            square1.setTextureCoordinate(0,3,new TexCoord2f(0f, 1f));


            shp = new Shape3D(square1, app1);
            shp.setUserData(referenceElement);
            // Needed so updateAppearance can replace the appearance after the shape is live.
            shp.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
            bg.addChild(shp);
        }
        else {
            // Geometry is built around the local origin; the TransformGroup below moves it to the
            // item centre.
            final QuadArray square1b = new QuadArray(4, GeometryArray.COORDINATES| GeometryArray.TEXTURE_COORDINATE_2);

            square1b.setCoordinate(0, new Points.Point3d(-halfSizeU, -halfSizeV, 0.0));
            square1b.setCoordinate(1, new Points.Point3d( halfSizeU, -halfSizeV, 0.0));
            square1b.setCoordinate(2, new Points.Point3d( halfSizeU, halfSizeV, 0.0));
            square1b.setCoordinate(3, new Points.Point3d( -halfSizeU, halfSizeV, 0.0));

            square1b.setTextureCoordinate(0,0,new TexCoord2f(0f,0f));
            square1b.setTextureCoordinate(0,1,new TexCoord2f(1f, 0f));
            square1b.setTextureCoordinate(0,2,new TexCoord2f(1f, 1f));
            square1b.setTextureCoordinate(0,3,new TexCoord2f(0f, 1f));

            final Transform3D translation = new Transform3D();
            translation.setTranslation(new Vectors.Vector3d(this.getCenter()));
            TransformGroup orientedRectTG = new TransformGroup(translation);
            orientedRectTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

            // An OrientedShape3D in ROTATE_ABOUT_POINT mode turns its geometry towards the viewer
            // around the rotation point on each view change. The read capabilities allow picking
            // and bounds queries on the live node.
            shp = new OrientedShape3D();

            shp.setCapability(OrientedShape3D.ALLOW_PICKABLE_READ);
            shp.setCapability(OrientedShape3D.ALLOW_GEOMETRY_READ);
            shp.setCapability(OrientedShape3D.ALLOW_AXIS_READ);
            shp.setCapability(OrientedShape3D.ALLOW_POINT_READ);
            shp.setCapability(OrientedShape3D.ALLOW_MODE_READ);
            shp.setCapability(OrientedShape3D.ALLOW_SCALE_READ);
            shp.setCapability(OrientedShape3D.ALLOW_APPEARANCE_READ);
            shp.setCapability(OrientedShape3D.ALLOW_APPEARANCE_WRITE);
            shp.setCapability(OrientedShape3D.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
            shp.setCapability(OrientedShape3D.ALLOW_BOUNDS_READ);
            shp.setCapability(OrientedShape3D.ALLOW_COLLISION_BOUNDS_READ);

            shp.addGeometry(square1b);
            shp.setAppearance(app1);
            shp.setUserData(referenceElement);
            shp.setPickable(this.isPickable());
            ((OrientedShape3D) shp).setAlignmentMode(OrientedShape3D.ROTATE_ABOUT_POINT);
            ((OrientedShape3D) shp).setRotationPoint(new Points.Point3f(0, 0, 0));

            orientedRectTG.addChild(shp);
            bg.addChild(orientedRectTG);
        }

        // Stores the shape under the key that updateAppearance looks up; without it later
        // appearance updates find nothing and return early.
        final PropertyMap additionnalData = new PropertyMap();
        additionnalData.put("SQUARE SHAPE", shp);
        mgrShapeBG.setAdditionalData(additionnalData);

        return mgrShapeBG;
    }
    
    
    
	@Override
	public void moveVertex(RvEditContextManager editContextManager,
			RvCanvas3D canvas,
		    Points.Point3d toThisPosition,
		    int i,
		    RvLocator locator,
		    boolean bRecalculateShape) {
		
		// A null locator is recorded as an empty name. The name is stored before delegating, so
		// later drawOverlay, text output and binary output all refer to the locator the move was
		// made in.
		String locname="";
		if (locator != null)
			locname = locator.name();
		m_srcLocatorName = locname;
		
		super.moveVertex(editContextManager,
				canvas,
				toThisPosition,
		        i,
		        locator,
		        bRecalculateShape);
	}
	
	
	
	
	/**
	 * Each line is split on "::", and lines with unknown tags are ignored. Order matters: COORD
	 * NATIVE and the locator name must come before VERTEX, because VERTEX uses them as they stand
	 * when it is reached; getMyInnerDescription writes them in that order.
	 */
	@Override
    public void instantiateInnerFieldsWithThisDescription(List<String> lines, RvSiteStructure siteStructure)
    {
        // Reset first so parsing a description twice does not add its paths twice.
        m_listPhotosPath = new ArrayList<>();

        boolean bInProjectNativeSystem = false;

        Path photoPath;

        for (String line : lines) {

            String[] tmpSplit = line.split("::");

            final String tag = tmpSplit[0];
            // "PHOTO_PATH:: img/a.jpg" gives tag "PHOTO_PATH" and data "img/a.jpg". Any line that
            // does not split into exactly two parts gets empty data, and the tag itself is not
            // trimmed.
            final String dataStr = (tmpSplit.length == 2) ? tmpSplit[1].trim() : "";

            switch (tag) {

                case "COORD NATIVE":
                    bInProjectNativeSystem = "1".equals(dataStr);
                    break;
                    
                case "PHOTO_PATH":
                	
                	photoPath = null;
                	photoPath = Paths.get(dataStr);
                	if (RvUtil.isNullOrEmpty(photoPath)){
            			Rvlog.logger.error("Invalid path for PhotoItem " + dataStr);
            			break;
                	}
            		
                	m_listPhotosPath.add(photoPath);
                	
                	break;
       

                case "VERTEX ATTACHED LOCATOR":
                case "VERTEX LOCATOR NAME":
                    m_srcLocatorName = dataStr;
                    break;

                case "VERTEX":
                    // With the native flag set to "1" no locator is used, so the coordinates are
                    // read without a locator.
                    final RvLocator locator = bInProjectNativeSystem ? null : siteStructure.getLocator(m_srcLocatorName);
                    setCenter_raw(
                        RvIoBinaryRV3D.readCoordinatesRealToMotor(dataStr, locator),
                            false
                    );
                    break;
            }
        }

        // Bounding boxes and the transformation matrix are rebuilt only once, after every line has
        // been applied.
        calculateInnerFields();
        this.setFullyCreated(true);
    }
	
	

    /**
     * COORD NATIVE is always written as 1 and the vertex is written without a locator, so reading
     * it back never applies a locator transform. The locator name is still written so the link to
     * the locator survives. Each path follows as its own PHOTO_PATH line in list order.
     */
    @Override
    public List<String> getMyInnerDescription()
    {
        final List<String> lines = new ArrayList<>();

        lines.add("COORD NATIVE" + ":: 1");

        lines.add("VERTEX ATTACHED LOCATOR" + ":: " + m_srcLocatorName);



        Points.Point3f P = getCenter();
        if (P != null)
            lines.add("VERTEX" + ":: " + RvIoBinaryRV3D.writeCoordinatesMotorToReal(P));

        

        if(!m_listPhotosPath.isEmpty()){
            for (int i = 0; i < m_listPhotosPath.size(); i++) {
                lines.add("PHOTO_PATH::" + m_listPhotosPath.get(i));
            }
		}
            

        return lines;
    }


	@Override
	public void resumeGhostMode() {
			
	}
	
	
	
	/**
	 * Only a point that hits the cloud moves the item: the click is converted from common to data
	 * coordinates, placed relative to the current view's locator, the bounds are recomputed and
	 * STRUCTURE_MODIFIED is fired. The returned flag comes from
	 * currentStateRequiresAPointOfTheCloud, checked before any move, whatever bIsAPointOfTheCloud
	 * is.
	 */
	@Override
	public boolean updateStructure(boolean bClicked,
            RvCanvas3D srcCanvas,
            RvPanelActionHelper.RvPanelMouseEvent me,
            int mousePosPivotX,
            int mousePosPivotY,
            Points.Point3d clickedPoint,
            boolean bIsAPointOfTheCloud,
            boolean bSetGhostMode) {
		
		boolean bRecalculateShape = false;
		
		
		RvPov pov1 = null;
		if (srcCanvas != null)
			pov1 = srcCanvas.getPointOfView();
		
		
		RvLocator locator = null;
		if (pov1 != null) {
			locator = pov1.usedLocator();
		}
		
		
		
		RvEditContextManager editContextManager = RvEditContextManager.getCurrent();
		
		
		boolean bUpdateRequiresARealPointOfTheCloud = currentStateRequiresAPointOfTheCloud(editContextManager,srcCanvas);
		
		
		
		
		
		if (bIsAPointOfTheCloud) {
			setDateLastModified_DUM(new Date());
			setPosition_raw(
					IRvProject.common2Data(clickedPoint,getRelatedProject()),
					locator,
					true);
			
			calculateInnerFields();
			setFullyCreated(true);
			fireEvent(RvDEItemEvent.Type.STRUCTURE_MODIFIED,true);
			
		}
				
		
		
		return bUpdateRequiresARealPointOfTheCloud;
	}



	@Override
	public void setInsertVertexMode(boolean val) {
		
	}

	@Override
	public void write3D(RvWriterOBJ writer, Matrices.Mat4d matDataToCS) {
	}

	@Override
	public String type() {
        return "Photo";
    }

	
	@Override
	public String contextDependentType() {
		return type();
	}
	
	@Override
	public void drawOverlay(RvCanvas3D canvas, Graphics2D draw) {

		if(this.isSelected()){
			RvPov pov1 = canvas.getPointOfView();
			Points.Point3d PInCommonSys = IRvProject.data2Common(this.getCenter(),getRelatedProject());
	
			// The orange vertex circle appears only when the current view uses the locator the
			// position was recorded in; the coordinate info is drawn for any selected item.
			if (pov1!= null && pov1.usedLocator() != null && pov1.usedLocator().name().equals(m_srcLocatorName))
				RvUtilJava2D.drawCircleVertex(PInCommonSys, 8, canvas, draw, Color.ORANGE,null,true,false,null);
			
			RvSelectionManager s = RvSelectionManager.getCurrent();
			RvUtilJava2D.drawCoordinatesInfo(PInCommonSys, null, s.getCopyCurrentCoordinateSystem(), paramDraw2D(RvAppState.ElementStatus.SELECTED),canvas,draw);
		}
		
		super.drawOverlay(canvas, draw);
	}

	

	/**
	 * The single quad counts as four points and two triangles, matching the square built in
	 * createAndFillShapeManager.
	 */
	@Override
	public int nbPoints3DHR() {
		return 4;
	}

	@Override
	public int nbTriangles3DHR() {
		return 2;
	}

	@Override
	public int nbPoints3DInShape() {
		return 4;
	}

	@Override
	public int nbTriangles3DInShape() {
		return 2;
	}


    @Override
	public int classId() {
		return RvPhotoItem.classId;
	}
	

    


	@Override
	public Map<IProperty, String> getHeadersCSV() {
		//pour les sous classes la méthide doit ajouter les données utiles après avoir appelé la méthode de sa classe mère
		final Map<IProperty, String> vHeaders = super.getHeadersCSV();

		vHeaders.put(RvDEItem.ItemProperty.CENTER_X, Messages.getString("Items.ttc.PtX"));
		vHeaders.put(RvDEItem.ItemProperty.CENTER_Y, Messages.getString("Items.ttc.PtY"));
		vHeaders.put(RvDEItem.ItemProperty.CENTER_Z, Messages.getString("Items.ttc.PtZ"));
		return vHeaders;
	}

	@Override
	public Map<IProperty, String> getValuesAsMapStrings() {
        // pour les sous classes la méthide doit ajouter les données utiles après avoir appelé la méthode de sa classe mère
        final Map<IProperty, String> vValues = super.getValuesAsMapStrings();

        addCenterToLineCSV(vValues);

        return vValues;
    }
	
	
	@Override
	public RvEditMode.ActionType[] getStandardActionTypes() {
		return RvEditMode.MANIPULATOR_TRANSLATE_ACTIONS;
	}
	
	@Override
	public float getManipulatorSize() {
		return 1.f;
	}

	/**
	 * Binary layout: locator name as UTF (empty when null), centre coordinates, an int path count,
	 * then each path as UTF. readBinarySpecificData reads in exactly this order.
	 */
	@Override
	public void writeBinarySpecificData(@NotNull WriteBinaryParameters params) {
		final String formatVersion=params.getVersionIdSanitized();

        final RvSiteStructure siteStructure = getRelatedSiteStructure();
		final RvLocator locator = (siteStructure != null) ? siteStructure.getLocator(m_srcLocatorName) : null;

		try {
			DataOutputStream dataOut = params.getDataOut();
			dataOut.writeUTF((m_srcLocatorName != null) ? m_srcLocatorName : "");
			RvLocator locatorToUseForWriting = locator;
			// The light format and version v1.3, or any unlisted version, write coordinates
			// without a locator; only v1.0 to v1.2 convert through the named locator.
			// readBinarySpecificData makes the same choice when reading.
			if (params.getFormat().equals("light")) locatorToUseForWriting = null;
			else {
				switch (formatVersion) {
				case "v1.0":
				case "v1.1":
				case "v1.2":
					locatorToUseForWriting = locator;
					break;

				case "v1.3":
				default:
					locatorToUseForWriting = null;
					break;
				}
			}

			RvIoBinaryRV3D.writeCoordinatesBinaryMotorToReal(this.getCenter(), locatorToUseForWriting, dataOut);


			dataOut.writeInt(m_listPhotosPath.size());

			if (!m_listPhotosPath.isEmpty()) {
				for (int i = 0; i < m_listPhotosPath.size(); i++) {
					Path pathToImage = m_listPhotosPath.get(i);
					if (params.isCopyAttachedData() && params.getOutputDirectory() != null) {
						File srcFile = getImageFile(pathToImage);
						if (srcFile != null && srcFile.exists() && !srcFile.isDirectory()) {
							String fname = srcFile.getName();
							File destFile = new File(params.getOutputDirectory() + File.separator + this.id() + File.separator  + fname);
							try {
								FileUtils.copyFile(srcFile, destFile, true);
								pathToImage = Paths.get(fname);
							} catch (Exception e) {
								Rvlog.logger.error("Unable to copy file " + srcFile + " to " + destFile);
							}
						}
					}
					dataOut.writeUTF(pathToImage.toString());
				}
			}

		} catch (Exception e) {
			Rvlog.logger.error("error writing PhotoItem " + m_name + " : " + e.getMessage());
		}
	}


	/**
	 * A null version defaults to "V1.0", and the value is trimmed and lower-cased so it matches
	 * the "v1.x" cases. true is returned unless reading throws, in which case the exception is
	 * logged at debug level and false is returned.
	 */
	@Override
	public boolean readBinarySpecificData(DataInputStream dis, String versionId, String format) {
		final String formatVersion=((versionId != null) ? versionId : "V1.0").trim().toLowerCase();

        Points.Point3f position = new Points.Point3f();
		RvLocator locator = null;


        boolean bOk = false;
		RvSiteStructure siteStructure = (getRelatedProject() != null) ? getRelatedProject().getRelatedSiteStructure() : null;

		// The light format reads coordinates with no locator; the locator has to be taken from the
		// site structure again later.
		if (format != null && format.equals("light")) {
			try {				
				m_srcLocatorName = dis.readUTF();
				// raw data as it is sent / locator must be reloaded from the site structure
				RvIoBinaryRV3D.readCoordinatesBinaryRealToMotor(dis, versionId, null, position);
				bOk = true;


				// The list is replaced, not appended to, so the item holds exactly the paths in
				// the stream.
				m_listPhotosPath = new ArrayList<>();

				int nbPaths = dis.readInt();


				Path photoPath;
				for (int i = 0; i < nbPaths; i++) {
					photoPath = Paths.get(dis.readUTF());

					m_listPhotosPath.add(photoPath);

				}
				this.setFullyCreated(true);

			}catch(Exception e){
				Rvlog.logger.debug(Rvlog.toString(e));
				return false;
			}
		} else {
			try {				
				m_srcLocatorName = dis.readUTF();
				RvLocator locatorToUseForReading = null;
				switch (formatVersion) {
				case "v1.0":
				case "v1.1":
				case "v1.2":
					// Versions up to v1.2 stored coordinates relative to the named locator, so
					// that locator from the site structure is needed to convert them back.
					locatorToUseForReading = (siteStructure != null) ? siteStructure.getLocator(m_srcLocatorName) : null;
					break;

				case "v1.3":
				default:
					locatorToUseForReading = null;
					break;
				}
				RvIoBinaryRV3D.readCoordinatesBinaryRealToMotor(dis, versionId, locatorToUseForReading, position);
				bOk = true;


				m_listPhotosPath = new ArrayList<>();

				int nbPaths = dis.readInt();


				Path photoPath;
				for (int i = 0; i < nbPaths; i++) {
					photoPath = Paths.get(dis.readUTF());

					m_listPhotosPath.add(photoPath);

				}
				this.setFullyCreated(true);

			}catch(Exception e){
				Rvlog.logger.debug(Rvlog.toString(e));
				return false;
			}
		}

		if (bOk) {
			// position was already converted by readCoordinatesBinaryRealToMotor with the locator
			// chosen above, and locator here is still null, so no second transform is applied.
			setPosition_raw(new Points.Point3d(position),locator,false);
			this.setFullyCreated(true);
		}
		return true;
	}

	/**
     * {@inheritDoc }
     */
    @Override
	public void calculateInnerFields()
	{

        // Nothing is recomputed for an invalid item, so its boxes and matrix keep their previous
        // values.
        if (!m_isValid)
            return;

        setTransformationMatrix_DUM(getTransformationMatrix());

        // Both boxes end up as single points: the inner box at the local origin and the global box
        // at the centre.
        m_innerBB = new RvBoundingBox();
        m_BB = new RvBoundingBox();

        // is innerBB with only local coordinates relative to the attached locator
        m_innerBB.add(0.0,0.0,0.0);
        m_BB.add(this.getCenter());

		updateModelOctreeLink();
	}


	@Override
	public Stream<IProperty> getAllPropertiesStream() {
		// The PhotoProperty constants follow the parent's properties in the stream.
		return Stream.concat(super.getAllPropertiesStream(), Stream.of(PhotoProperty.values()));
	}
	
	@Override
	public IProperty.EditableState isPropertyEditable(IProperty prop, Object context) {
		// SHOW_PHOTO_VIEWER takes its state from enabledUnlessInRecycleBin, other PhotoProperty
		// values are read-only, and any non-photo property is left to the parent class.
		final PhotoProperty propPhoto = prop.as(PhotoProperty.class);
		if (propPhoto != null)
			switch (propPhoto) {
				case SHOW_PHOTO_VIEWER:
				return enabledUnlessInRecycleBin();
				default:
				return IProperty.EditableState.READ_ONLY;
			}
		return super.isPropertyEditable(prop, context);
	}

	@Override
	public boolean setValueDirect(IProperty prop, Object newValue, boolean bFireEvents) {

		final PhotoProperty propPhoto = prop.as(PhotoProperty.class);
		// Any property that is not a PhotoProperty makes the shape obsolete before the parent sets
		// it, whatever that property is.
		if (propPhoto == null) {
			makeShapeObsolete();
			return super.setValueDirect(prop, newValue, bFireEvents);
		}
			
		
		switch(propPhoto) {
			case SHOW_PHOTO_VIEWER:
			// Button-type property: newValue is ignored and setting it opens the photo panel
			// window for this item.
			RvAppState.getCurrent().getPhotoPanel().showWindow(this);
			return true;
			
			
			// other properties :
			default:
			Rvlog.logger.error("Unhandled " + getClass().getSimpleName() + ".setValue(" + prop + ")");
			return false;
		}
	}


	@Override
	public Object getValue(IProperty prop) {
		final PhotoProperty propPhoto = prop.as(PhotoProperty.class);
		if (propPhoto == null)
			return super.getValue(prop);
		
		switch(propPhoto) {
			case SHOW_PHOTO_VIEWER:
				// A button has no stored value, so null is returned for it.
				return null;
	
			// other properties :
			default:
				Rvlog.logger.error("Unhandled " + getClass().getSimpleName() + ".getValue(" + prop + ")");
				return null;
		}
	}
	/**
	 * Only the first path is shown. When it is missing or its image cannot be loaded, the parent's
	 * result is returned and no image entry is added.
	 */
	@Override
    public boolean addPopupContent(@NotNull RvPopupContent popupContent) {
		final ImageIcon imageIcon = new ImageIcon();
		boolean result = super.addPopupContent(popupContent);
		Displayable info = getDisplayable(0);
		if(info==null){
			return result;
		}


		final BufferedImage image = info.image();
		if(image == null) {
			return result;
		}
		final int imageWidth = 300;
		// Width is fixed at 300 and height keeps the aspect ratio, e.g. a 1200 by 800 image
		// becomes 300 by 200. Multiplying before dividing keeps the integer result exact for such
		// sizes.
		final int height = image.getHeight() * imageWidth / image.getWidth();
		Image resized = image.getScaledInstance(imageWidth,height, Image.SCALE_SMOOTH);
		imageIcon.setImage(resized);

		final BubbleEntry entry = new BubbleEntry(this,null,null,false);
		entry.m_bubbleEntryType = BubbleEntry.BubbleEntryType.IMAGE;
		entry.setIcon(imageIcon);
		return popupContent.addContent(entry);
    }

	/**
	 * An inner, non-static class, so it resolves files through its owning item's getImageFile.
	 */
	public class Video extends Displayable {
		Video(Path p) {
			super(p);
		}

		public Media video() {
			// Transient items give no media. When getImageFile finds no file, the raw path is
			// turned into a URI, and toUri resolves a relative path against the working directory.
			if (RvDE.isTransient(RvPhotoItem.this)) {
				Rvlog.warns("videos can't be transient ! (path :%s)", path());
				return null;
			}
			final File videoFile = RvPhotoItem.this.getImageFile(path());
			return new Media(((videoFile != null) ? videoFile.toPath() : path()).toUri().toString());
		}

		@Override
		public BufferedImage image() {
			if (RvDE.isTransient(RvPhotoItem.this)) {
				return null;
			}

			BufferedImage bufImage = null;
			final File videoFile = RvPhotoItem.this.getImageFile(path());
			VideoCapture capture = new VideoCapture(((videoFile != null) ? videoFile.toPath() : path()).toAbsolutePath().toString());
			if (!capture.isOpened()) {
				Rvlog.logger.error(new Messages("RvPhotoPanel.CantOpenVideo"));
			}
			Mat mat = new Mat();
			try {
           if(capture.read(mat)) {
               if(! mat.empty()) {
                   //create buffered image
                   bufImage = ImagePanel.matToBufferedImage(mat);
               }
           }
			} finally {
				mat.release();
				capture.release();
			}
			return bufImage;
		}

	}


	public class Picture extends Displayable{

		Picture(Path p) {
			super(p);
		}

		@Override
		public BufferedImage image() {
			if (RvDE.isTransient(RvPhotoItem.this)) {
				Path transientPath = RvPhotoItem.this.getTextureRootPath();
				Path subPathAndName = RvUtilFile.getPath(Paths.get("ATTACHEDFILES"), RvPhotoItem.this.attachedFileName()).resolve(path());
				DataSource<Path, BufferedImage> source = new ZipSource(transientPath)
						.wrapData(BufferedImage.class, RvPhotoItem.this::loadSafely);
				return source.tryToGetOrLoadData(subPathAndName, true);
			} else {
				final File f = RvPhotoItem.this.getImageFile(path());
				if (f == null)
					return null;

				BufferedImage img = RvUtilImage.load(f);
				return img;
			}
		}
	}

	/**
	 * Wraps one stored path. Its name is the last element of the path, so a path with no file
	 * name, such as a root, throws when built, as does a null path.
	 */
	public static abstract class Displayable {
		private final String m_name;
		private final Path m_path;

		Displayable(Path p) {
			m_path = Objects.requireNonNull(p);
			m_name = p.getFileName().toString();
		}

		public String name() {
			return m_name;
		}

		public Path path() {
			return m_path;
		}

		public abstract BufferedImage image();

		@Override
		public int hashCode() {
			return m_path.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			// Two wrappers are equal only when they are of the same concrete class and hold equal
			// paths. hashCode uses only the path, which agrees with this.
			if (!(obj instanceof Displayable d))
				return false;
			if (getClass() != obj.getClass())
				return false;
			if (!m_path.equals(d.path()))
				return false;
			return true;
		}


	}

	/**
	 * Extra item properties added through getAllPropertiesStream. SHOW_PHOTO_VIEWER is a button
	 * handled by setValueDirect, and it has no value to read.
	 */
	public enum PhotoProperty implements IProperty {
		SHOW_PHOTO_VIEWER(TypeField.BUTTON);

		private TypeField m_typeField;

		PhotoProperty(TypeField typeField) {
			m_typeField = typeField;
		}

		@Override
		public TypeField getTypeField() {
			return m_typeField;
		}
	}







}
