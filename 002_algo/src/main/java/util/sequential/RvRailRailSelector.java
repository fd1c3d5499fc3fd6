/*
 * Lets the user pick two rail tubes in turn and then measures the gap between them along the first
 * rail. Stations are taken every unit of curvilinear abscissa along the first rail. At each
 * station a plane normal to the current segment is cut through the second rail, and a line item is
 * built from the station point to the nearest cut. The line items go into a new group under the
 * first rail's group. When the main campaign is indexed by an octree, a point-cloud texture around
 * each line is also saved as an image, annotated with the line's length and height difference.
 */
package util.sequential;

import unnamed.AppPaths;
import unnamed.Messages;
import algo.detection.RvAlgoTexture;
import algo.detection.RvPointSetResults;
import algo.primitives.RvAlgoPolyline;

import app.de.RvDE;
import app.group.RvGroupStructureNode;
import app.project.RvProject;

import campaign.RvAcquisitionCampaign;

import demolition.ClippingContainer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javafx.util.Pair;

import javax.imageio.ImageIO;
import javax.swing.JToolBar;

import object.obj3d.lines.RvLineItem;
import object.obj3d.volumes.RvGenericBoxItem;
import object.obj3d.volumes.RvGenericTubeItem;

import octree.RvOctreeContext;
import octree.RvPointCloudOctree;

import settings.RvAlgoSettings;

import tuples.Point3;
import tuples.Points;
import tuples.Vectors;

import util.components.ButtonFeatures;
import util.components.popup.IRvMenuItem;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvUtilGeom;
import util.graphics.RvDisplay3DManager;
import util.graphics.RvUtilJava2D;
import util.images.ImageFileExt;
import util.images.RvUtilImage;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;

import volman.RegionContainer;

/**
 * Stage order decides the roles: the first pick is stepped along, and the second is only
 * intersected.
 */
public class RvRailRailSelector extends RvSequentialSelector {

    public RvRailRailSelector(List<IRvMenuItem> contextualMenuItems, int iIconSize) {
        super(contextualMenuItems, iIconSize);
    }

    public RvRailRailSelector(JToolBar toolbar, int iIconSize) {
        super(toolbar, iIconSize);
    }

    public RvRailRailSelector(int currentIconSize, List<ButtonFeatures> vEntries) {
        super(currentIconSize, vEntries);
    }

    @Override
    public Messages getMenuCaption() { return new Messages("ContextualMenuManager.associateTwoRailsWhenRelevant"); }

    @Override
    public String getMenuIcon() {
        return null;
    }

    /**
     * Refuses, with a logged error, anything the base check rejects, anything that is not a tube,
     * and tubes not flagged as rail or with fewer than two calculated vertices.
     */
    @Override
    public boolean canAddItem(Object item) {
        if (!super.canAddItem(item))
            return false;
        boolean bIsRail = false;
        if (!(item instanceof RvGenericTubeItem tube)) {
            bIsRail = false;
        } else {
            // Two vertices are the minimum because compileResult reads a segment's start and end
            // vertices to get a direction.
            bIsRail = tube.getIsRail() && (tube.nbCalculatedVertices() >= 2);
        }
        if (!bIsRail) {
            Rvlog.logger.error("Cannot select item because it is not a valid rail!");
            return false;
        }
        return true;
    }

    /**
     * Assumes both stages are filled, reading the selected items at index 0 and 1 as tubes.
     */
    @Override
    public Object compileResult() {
        RvGenericTubeItem rail1 = (RvGenericTubeItem) m_vSelectedItems.get(0);
        RvGenericTubeItem rail2 = (RvGenericTubeItem) m_vSelectedItems.get(1);
        RvProject project = rail1.getRelatedProject();
        RvDE de = project.getDE();

        boolean bActionPerformed = false;
        RvAcquisitionCampaign mainCampaign = project.getMainAcquisitionCampaign();
        // Each link of this chain may be null. A null octree context later skips only the texture
        // output, and the line items are still created.
        RvSpatialIndexingHelper helper = (mainCampaign!=null)?mainCampaign.spatialIndexingHelper():null;
        RvOctreeSpatialIndexingHelper SIH = (helper instanceof RvOctreeSpatialIndexingHelper)?(RvOctreeSpatialIndexingHelper)helper:null;
        RvPointCloudOctree octree = (SIH != null)?SIH.getOctree():null;
        RvOctreeContext octreeContext = (octree != null)?new RvOctreeContext(octree, null, true, "context for RAIL DETECTION"):null;

        List<Points.Point3f> vertices1 = rail1.getCopyCalculatedVertices(false);
        int N1 = 0;
        double L1 = rail1.getTotalLength();
        N1 = vertices1.size();
        List<Points.Point3f> vertices2 = rail2.getCopyCalculatedVertices(false);
        // The step is one length unit. With L1 = 4.5 the stations are 0, 1, 2, 3 and 4, and the
        // loop stops once absCurv reaches 5. With L1 = 4 the station at 4 is never processed.
        double stepIncr = 1;
        double absCurv = 0;

        // The new group is named after the first rail and nested under that rail's own group node,
        // and every line item created below is added to it.
        RvGroupStructureNode gsNode = de.createGroup(rail1.name() + "_INTER_RAILS", rail1.getGroup().getGroupStructureNode());
        gsNode.getItemGroup().setColor(RvDisplay3DManager.COLOR_WHITE_2D);
        List<RvSpatialIndexingHelper> spatialIndexingHelpers = RvUtil.listOf(helper);
        Path pathTexture = Paths.get(project.getDEDirectory(), "POC_RAILS", rail1.name() + "_INTER_RAILS");
        AppPaths.createDirectories(pathTexture);
        double precisionTexture = 0.003;
        int blankPixelsSearchRange = 2;
        int ctr = 0;
        boolean bDone=false;
        // Only the abscissa test at the bottom ends the loop. A zero or negative L1 still
        // processes the station at 0 once.
        while (!bDone) {
            ++ctr;
            // When no segment is found for this abscissa, the station is skipped, but the abscissa
            // still advances below.
            Pair<Integer, Double> segIndAndPos = RvAlgoPolyline.getSegmentIndexAndPositionOnSegment(vertices1, absCurv);
            if (segIndAndPos != null) {
                int segmentIndex = segIndAndPos.getKey();
                double positionOnSegment = segIndAndPos.getValue();
                Points.Point3f P1 = vertices1.get(segmentIndex);
                Points.Point3f P2 = vertices1.get(segmentIndex + 1);
                // n serves twice: it locates the station (anchor = P1 + n × positionOnSegment) and
                // it is the normal of the cutting plane. The cut is therefore perpendicular to the
                // first rail's local direction.
                Vectors.Vector3f n = RvUtilGeom.vecteurUnitaire(P1, P2);
                Points.Point3f anchor = RvUtilGeom.additionne(P1, n, positionOnSegment);
                List<Points.Point3d> intersections = RvAlgoPolyline.getIntersectionsPolylinePlane(vertices2, false, new Points.Point3d(anchor), new Vectors.Vector3d(n));
                if (!RvUtil.isNullOrEmpty(intersections)) {
                    if (intersections.size() > 1) {
                        Rvlog.logger.error("Ce cas ne devrait pas se produire");
                    }
                    // If several crossings come back, only the one closest to the station point is
                    // kept.
                    double dmin = Double.POSITIVE_INFINITY;
                    Points.Point3d interRetained = null;
                    for (Points.Point3d inter : intersections) {
                        double d = RvUtilGeom.distance(anchor, inter);
                        if (d < dmin) {
                            dmin = d;
                            interRetained = inter;
                        }
                    }
                    if (interRetained != null) {
                        RvLineItem segment = new RvLineItem(null, project);
                        segment.name("interRail_" + ctr, false);

                        List<Points.Point3d> seg = new ArrayList<>();
                        seg.add(new Points.Point3d(anchor));
                        seg.add(new Points.Point3d(interRetained));
                        segment.setGeometry_DUM(seg);

                        // Texture output only; the line item is introduced to the group below
                        // whether or not this block runs.
                        if (octreeContext != null) {
                            Vectors.Vector3d segV = RvUtilGeom.vecteur((Point3) seg.get(0), (Point3) seg.get(1));
                            // u is the segment direction with its y component dropped, then
                            // normalized. Paired with the Y axis, this gives a frame whose plane
                            // contains the segment, centred on its midpoint.
                            Vectors.Vector3d u = new Vectors.Vector3d(segV.x, 0, segV.z);
                            u.normalize();
                            RvCartesianSystem cart = new RvCartesianSystem();
                            cart.setOrigin(RvUtilGeom.centre(seg.get(0),seg.get(1)));
                            cart.setAxis(u, RvUtilGeom.axisY(), false, false);
                            // The sampled window is 3 by 2 around the midpoint and extends 0.5 on
                            // each side along the frame's normal.
                            float halfLengthU = 1.5f;
                            float halfLengthV = 1.0f;
                            float halfLengthN = 0.5f;
                            double textureWinMeters = 2*halfLengthU;
                            double textureHinMeters = 2*halfLengthV;
                            ImageFileExt textureFormat = ImageFileExt.PNG;
                            String boundingTextureFnNoExtension = rail1.name() + "_interRail_" + ctr;

                            RvAlgoTexture algoTexture = new RvAlgoTexture(cart, project, textureWinMeters, textureHinMeters, precisionTexture, RvAlgoSettings.maxTextureSizeAllowed, false, false, false, RvAlgoSettings.blankPixelsSearchRange);

                            // The clipping box has the same half extents as the texture window, so
                            // only points inside the pictured volume are drawn into the texture.
                            RvGenericBoxItem extrudedPoly = RvGenericBoxItem.createBox(cart, project, 0.5 * textureWinMeters, 0.5 * textureHinMeters, halfLengthN);
                            List<RegionContainer> insideTheseVolumes = new ArrayList<>();
                            insideTheseVolumes.add(new ClippingContainer(extrudedPoly));
                            RvPointSetResults pointSetResults = new RvPointSetResults(spatialIndexingHelpers, insideTheseVolumes, IRvSpatialIndexingRecord.ColoredCoord3D::new);
                            pointSetResults.fillTexture(algoTexture, 0, true, false, null);
                            BufferedImage vignette = algoTexture.getTextureBuffer();

                            AppPaths.createDirectories(pathTexture);
                            Path texturePath = pathTexture.resolve(boundingTextureFnNoExtension + textureFormat.getDotExt());
                            File outputfile = texturePath.toFile();
                            // The raw texture is written first. The annotated image saved at the
                            // end of this block uses the same path, so it replaces this file.
                            try {
                                ImageIO.write(vignette, textureFormat.getExt(), outputfile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // image resize
                            int textureW = algoTexture.textureW();
                            int textureH = algoTexture.textureH();
                            // Redraws the texture buffer scaled to the texture's reported pixel
                            // size, using bicubic interpolation, so the annotations can be drawn
                            // on top.
                            BufferedImage bimgWithInfo = new BufferedImage(textureW, textureH, vignette.getType());
                            Graphics2D graphics2D = bimgWithInfo.createGraphics();
                            graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                            graphics2D.drawImage(vignette, 0, 0, textureW, textureH, null);

                            Points.Point3d p1 = seg.get(0);
                            Points.Point3d p2 = seg.get(1);
                            // Local frame coordinates are mapped to pixels by shifting by half the
                            // window and scaling. y is negated because image rows grow downward.
                            // Local x = -1.5 maps to column 0 and x = 0 to textureW / 2; local y =
                            // +1 maps to row 0.
                            double x1cart = (cart.getLocalX(p1) + 0.5 * textureWinMeters) * ((double) textureW) / textureWinMeters;
                            double y1cart = (-cart.getLocalY(p1) + 0.5 * textureHinMeters) * ((double) textureH) / textureHinMeters;
                            double x2cart = (cart.getLocalX(p2) + 0.5 * textureWinMeters) * ((double) textureW) / textureWinMeters;
                            double y2cart = (-cart.getLocalY(p2) + 0.5 * textureHinMeters) * ((double) textureH) / textureHinMeters;

                            // The green line is the measured segment, labelled at its midpoint
                            // with its 3D length to three decimals.
                            RvUtilJava2D.drawLine(graphics2D, new Points.Point2d(x1cart, y1cart), new Points.Point2d(x2cart, y2cart), Color.GREEN, new BasicStroke(2), null);
                            double xCcart = 0.5 * (x1cart + x2cart);
                            double yCcart = 0.5 * (y1cart + y2cart);
                            Hashtable<TextAttribute, Object> textAttributeMap = RvDisplay3DManager.TEXT_ATTRIBUTES_DEFAULT;
                            int textAreaMargin = 10;
                            Color colFillEncart = Color.GRAY;
                            Color colHedgeEncart = Color.GREEN;
                            int nbDecimals = 3;
                            int metricSystem = 0;
                            String info = RvUtil.getStringDistance(RvUtilGeom.distance(p1, p2), nbDecimals, metricSystem);
                            RvUtilJava2D.drawTextInfo(xCcart, yCcart, info, true, true, colFillEncart, colHedgeEncart, 0, 0, textAreaMargin, textAttributeMap, graphics2D, true);
                            // The orange vertical runs from the first end's row to the second
                            // end's row at the first end's column. Its label is p1.y - p2.y, so
                            // p1.y = 10.020 and p2.y = 10.000 read as 0.020.
                            RvUtilJava2D.drawLine(graphics2D, new Points.Point2d(x1cart, y1cart), new Points.Point2d(x1cart, y2cart), Color.ORANGE, new BasicStroke(2), null);
                            info = RvUtil.getStringDistance(p1.y - p2.y, nbDecimals, metricSystem);
                            RvUtilJava2D.drawTextInfo(x1cart, 0.5 * (y1cart + y2cart), info, true, true, colFillEncart, colHedgeEncart, 0, 0, textAreaMargin, textAttributeMap, graphics2D, true);
                            // The graphics context is released before the image is saved.
                            graphics2D.dispose();
                            RvUtilImage.saveImage(bimgWithInfo, pathTexture.resolve(boundingTextureFnNoExtension + textureFormat.getDotExt()), textureFormat);
                        }
                        // Each line item copies the first rail's 3D, point-of-view and top view
                        // display flags.
                        segment.introduceToDE(gsNode.getItemGroup(), null, rail1.isDrawnOn3DView(), rail1.isDrawnOnPovView(), rail1.isDrawnOnTopView(), true);
                    }
                }
            }
            // The abscissa advances even after a skipped station; without this the loop would
            // never end.
            absCurv += stepIncr;
            if (absCurv >= L1) {
                bDone = true;
                break;
            }
        }

        Rvlog.logger.error("TODO");
        return (bActionPerformed ? rail1 : null);
    }

    /**
     * Two identical stages, each accepting a tube, so the first pick becomes rail1 and the second
     * rail2 in compileResult.
     */
    @Override
    public List<RvSelectionStage> createStages() {
        return RvUtil.listOf(
                new RvSelectionStage(RvGenericTubeItem.class, new Messages("Sequential.ttc.selectRail"), "cursorSelect"),
                new RvSelectionStage(RvGenericTubeItem.class, new Messages("Sequential.ttc.selectRail"), "cursorSelect")
        );
    }

}
