/*
 * Splits a point-cloud project into per-level clipping boxes and builds segmentation items around
 * existing items. The main path is doLevelDetectionFromSiteStructure. It gets the project's octree
 * and builds an altitude histogram of its coarse points with getAltitudeHistogram, then logs the
 * histogram peaks with their floor/ceiling vote. Next it collects the KEYPLAN altitudes from the
 * site structure in ascending order. For each level it then cuts thin horizontal slabs out of the
 * octree and creates named clipping boxes fitted to the points found. The other methods create a
 * segmentation item from a source item, or convert between a floor/ceiling flag and a name prefix.
 */
package tag.object;

import app.appstate.RvAppState;
import app.appstate.RvSelectionManager;
import app.de.RvDE;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemGroup;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import app.site.RvSiteStructure;
import app.site.RvSiteStructureNode;

import demolition.ClippingContainer;
import demolition.RvClippingManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import object.obj3d.volumes.RvGenericBoxItem;

import octree.RvOctreeContext;
import octree.RvPointCloudOctree;
import octree.RvPointCloudOctreeNode;

import pov.RvLocator;

import rv3D.NotNull;

import tuples.Points;

import util.RvMutable;
import util.gen.RvBoundingBox;
import util.gen.RvBoundingBox2D;
import util.gen.RvHistogram;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvUtilGeom;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;
import util.units.UnitOfLength;

import volman.RegionContainer;

public class RvSegmentationItemHelper {

    /**
     * Surface type flags stored per histogram bin and returned by the getHorizontalType overloads;
     * flagUnknown (0) is the fallback whenever the vote is empty or undecided.
     */
    public final static byte flagSol     =1 ;
    public final static byte flagPlafond =2 ;
    public final static byte flagUnknown =0 ;
    /**
     * Dominance factor for the floor/ceiling vote: one side must have strictly more than five
     * times the other's count to win.
     */
    public final static double discriminationRatio = 5.0 ;
    
    /**
     * Returns null if the item is null, its bounding box is invalid, or the box item cannot be
     * built; otherwise the segmentation item wraps an axis-aligned box grown by offset around the
     * item.
     */
    public static RvSegmentationItem createEmbeddingSegmentationItem(RvDEItem item, double offset) {
        if (item == null)
            return null ;
        RvBoundingBox itemBB = item.getBoundingBox();
        if (!RvBoundingBox.isValid(itemBB))
            return null ;
        // The enhanced box is used directly, so the offset widens the box on every side before it
        // is turned into a box item.
        itemBB.enhance(offset);
        RvGenericBoxItem boite = RvGenericBoxItem.createBox(itemBB, item.getRelatedProject());
        if (boite == null)
            return null ;
        RvSegmentationItem newItem = new RvSegmentationItem(RvAppState.getCurrent(), boite);
        // The segmentation item is finished, then its shape is marked obsolete so it gets rebuilt
        // from the new box; createFromAndAddToDE uses the same two calls in the same order.
        newItem.doneCreating_DUM();
        newItem.makeShapeObsolete();
        return newItem ;
    }
    
    /**
     * Returns false if there is no site structure, no octree-backed index, an invalid octree box,
     * no histogram, or two KEYPLAN nodes at the same millimetre altitude. Otherwise it adds groups
     * and clippings under CLIPPINGS and returns true. Y is treated as altitude throughout, and x/z
     * as the horizontal footprint.
     */
    public static boolean doLevelDetectionFromSiteStructure(@NotNull RvProject project) {
        final RvSiteStructure siteStructure = project.getRelatedSiteStructure();
        if (siteStructure == null)
            return false ;
        RvSpatialIndexingHelper sih = project.getSpatialIndexingHelper(project.getMainAcquisitionKey());
        // Only an octree spatial index is handled; any other index type falls through to the final
        // return false.
        if (sih instanceof RvOctreeSpatialIndexingHelper octreeSIH) {
            RvPointCloudOctree octree = octreeSIH.getOctree();
            if (octree == null)
                return false ;
            RvBoundingBox octreeBB = octree.getOctreeBoundingBox(true);
            if (!RvBoundingBox.isValid(octreeBB))
                return false ;            

            // Slab thickness is 0.1 m for the floor and ceiling cuts, and the histogram bins use
            // the same value. slabThickness is the 0.2 m left below the next level's ground for
            // the ceiling.
            final double altitudeStep = 0.1 ; //m 
            final double thickness    = altitudeStep ;
            final double slabThickness = 0.2 ;
            
            boolean bPOC_analyseHistogramme = true ;
            if (bPOC_analyseHistogramme) {
                // The histogram carries per-bin floor and ceiling counts in its user data; see
                // getAltitudeHistogram.
                RvHistogram altiHisto = getAltitudeHistogram(octree, altitudeStep);
                if (altiHisto == null)
                    return false ;
                // Peak search window is two bins: 2*0.1/0.1 gives integralRange = 2. Doubling is
                // exact, so the ceil does not round up to 3.
                double searchAreaThicknessAltitude = 2 * altitudeStep ;
                int integralRange = (int) Math.ceil(searchAreaThicknessAltitude / altitudeStep) ;
                boolean bKeepOnlyTheBigOnes = true ;
                double pruneRatio = 0.6 ;
                // Peaks weaker than the prune ratio of 0.6 are dropped when only big ones are
                // kept; the non-zero entries of picHistoTab are the surviving peaks.
                RvHistogram picHisto = altiHisto.getPicHistogram(integralRange,bKeepOnlyTheBigOnes, pruneRatio);
                int[] picHistoTab = picHisto.getHistogram() ;
                byte[] picHistoType = new byte[picHistoTab.length] ;
                // Unchecked cast of the map stored by getAltitudeHistogram under flagSol and
                // flagPlafond; if either array is missing, peaks keep flagUnknown (the default
                // byte 0).
                Map<Byte, int[]> flagMap = (Map<Byte, int[]>) altiHisto.getUserData();
                int[] nbFlagsSol         = flagMap != null ? flagMap.get(flagSol)     : null;
                int[] nbFlagsPlafond     = flagMap != null ? flagMap.get(flagPlafond) : null;
                // With halfIntervalSize at 0, the window below is just bin i. Raising it sums
                // votes over 2*h+1 neighbouring bins, and indices outside the array are skipped.
                int halfIntervalSize = 0 ;
                int[] nbFlagsSolPics     = new int[picHistoTab.length];
                int[] nbFlagsPlafondPics = new int[picHistoTab.length];
                for (int i=0 ; i<picHistoTab.length ; i++) {
                    if (picHistoTab[i] > 0) {
                        double alti = altiHisto.getHistoXMin() + i * altitudeStep ;
                        if (nbFlagsSol != null && nbFlagsPlafond != null) {
                            int nbSol=0 ;
                            int nbPlafond=0 ;
                            for (int k=i-halfIntervalSize ; k<=i+halfIntervalSize ; k++) {
                                if (k >= 0 && k < picHistoTab.length) {
                                    nbSol += nbFlagsSol[k] ;
                                    nbPlafond += nbFlagsPlafond[k] ;
                                }
                            }
                            // The peak is classified from the summed votes. For example, 11 floor
                            // points against 2 ceiling points gives FLOOR because 11 > 5*2.
                            picHistoType[i] = getHorizontalType(nbSol, nbPlafond);
                            nbFlagsSolPics[i] += nbSol ;
                            nbFlagsPlafondPics[i] += nbPlafond ;
                        }
                        Rvlog.logger.debug(alti);
                    }
                }
                // The peak analysis only feeds this debug report; the level boxes below are built
                // from the site structure altitudes, not from these peaks.
                Rvlog.logger.debug("PLANS TROUVES ");
                for (int i=0 ; i<picHistoTab.length ; i++) {
                    if (picHistoTab[i] > 0) {
                        double alti = altiHisto.getHistoXMin() + i * altitudeStep ;
                        String type = getPrefixWithTypeInfo(picHistoType[i]) ;
                        Rvlog.logger.debug("   - altitude " + RvUtil.getStringDistance(alti,1) );
                        Rvlog.logger.debug("         nb pts            = " + picHistoTab[i]);
                        Rvlog.logger.debug("         nb pts sol        = " + nbFlagsSolPics[i]);
                        Rvlog.logger.debug("         nb pts plafond    = " + nbFlagsPlafondPics[i]);
                        Rvlog.logger.debug("         type              = " + type);
                    }
                }
            }
            
            // Parallel lists kept sorted by ground altitude in whole millimetres, so equal
            // altitudes compare exactly; index i of both lists describes the same level.
            List<Integer> levelGroundAltiMilliList= new ArrayList<Integer>() ;
            List<String>  levelNameList           = new ArrayList<String>() ;
            {
                // Mutable holder because the lambda cannot assign a captured local; once set,
                // every later node is refused and the method returns false.
                RvMutable.Boolean bFoundPb = new RvMutable.Boolean(false) ;
                java.util.function.Predicate<RvSiteStructureNode> whatToDo = (ssnode) -> {
                    if (bFoundPb.get())
                        return false ;
                    if (ssnode.typeEnum() == RvSiteStructureNode.TypeNodeSS.KEYPLAN) {
                        // Altitude is truncated to millimetres, e.g. 2.3456 m becomes 2345, so two
                        // keyplans within the same millimetre count as duplicates.
                        int levelGroundAltiMilli = (int)(1000 * ssnode.getDefaultAltitudeInDataSystem() );
                        if (levelGroundAltiMilliList.contains(levelGroundAltiMilli)) {
                            bFoundPb.set(true) ;
                            return false ;
                        }
                        int index = -1 ;
                        // Insertion sort step: the new altitude goes before the first larger one.
                        // For example, 1500 into [0, 3000] is inserted at index 1, giving [0,
                        // 1500, 3000]; if no entry is larger, it is appended.
                        for (int i=0 ; i<levelGroundAltiMilliList.size() ; i++) {
                            if (levelGroundAltiMilli < levelGroundAltiMilliList.get(i)){
                                index = i ;
                                break ;
                            }
                        }
                        if (index != -1) {
                            levelGroundAltiMilliList.add(index,levelGroundAltiMilli);
                            levelNameList.add(index, ssnode.name());
                            return true ;
                        }
                        levelGroundAltiMilliList.add(levelGroundAltiMilli);
                        levelNameList.add(ssnode.name());
                        return true ;
                    }
                    return true ;
                } ;
                // Visits the root and all descendants; the predicate returns false only once a
                // duplicate is found.
                siteStructure.getRoot().forAllNodesRecursiveIncludingMe(whatToDo);
                if (bFoundPb.get())
                    return false ;
            }
            // The octree box bounds the x/z extent of every search slab, and its max y is the top
            // of the last level.
            Points.Point3d octreeMin = octreeBB.min();
            Points.Point3d octreeMax = octreeBB.max();
            double xmin = octreeMin.x ;
            double zmin = octreeMin.z ;
            double xmax = octreeMax.x ;
            double zmax = octreeMax.z ;
            double altiMax = octreeMax.y ;
            int nbLevels = levelGroundAltiMilliList.size() ;
            {
                // Reuses an existing CLIPPINGS group, or creates one under the default group; each
                // level then gets its own child group named after the keyplan.
                RvGroupStructureNode parentGsNode = project.getGroupStructure().getFirstGroupNodeByName("CLIPPINGS", false);
                if (parentGsNode == null)
                    parentGsNode = RvGroupStructureNode.createGroup(RvAppState.getCurrent(), "CLIPPINGS", project.getDE().getDefaultGroup().getGroupStructureNode(), true, true, new Date());
                RvGenericBoxItem infiniteBox = null ;
                RvBoundingBox bb ;
                List<RegionContainer> insideVols ;
                List<IRvSpatialIndexingRecord> records ;
                for (int i=0 ; i<nbLevels ; i++) {
                    String levelName = levelNameList.get(i);
                    RvGroupStructureNode gsNode = RvGroupStructureNode.createGroup(RvAppState.getCurrent(), levelName, parentGsNode, true, true, new Date());
                    double altiGroundMilli     = levelGroundAltiMilliList.get(i);
                    // The last level has no upper neighbour, so its next altitude is +infinity;
                    // this drops its ceiling slab and stretches its floor-to-ceiling box up to
                    // altiMax.
                    double altiGroundNextMilli = i+1<nbLevels ? levelGroundAltiMilliList.get(i+1)  :  Double.POSITIVE_INFINITY ;
                    double altiGround     = altiGroundMilli/1000. ;
                    double altiGroundNext = altiGroundNextMilli != Double.POSITIVE_INFINITY ? altiGroundNextMilli/1000.  :  Double.POSITIVE_INFINITY ;
                    {
                        // SOL
                        {
                            // First pass for this level: a full-footprint probe box 0.1 m thick
                            // centred on the ground altitude (ground 0 m gives y from -0.05 to
                            // 0.05). The records inside it give the horizontal extent of the
                            // actual floor points.
                            infiniteBox = new RvGenericBoxItem(null, project) ;
                            bb = new RvBoundingBox();
                            bb.add(new Points.Point3d(xmin, altiGround-0.5*thickness, zmin));
                            bb.add(new Points.Point3d(xmax, altiGround+0.5*thickness, zmax));
                            infiniteBox.set_DUM(bb);
                            infiniteBox.doneCreating_DUM();
                            insideVols = new ArrayList<RegionContainer>() ;
                            insideVols.add(new ClippingContainer(infiniteBox)) ;
                            records = new ArrayList<IRvSpatialIndexingRecord>() ;
                            octreeSIH.getSpatialIndexingRecords(insideVols, null, records, 
                                                                 Integer.MAX_VALUE, false, 
                                                                 0, 
                                                                 null, 
                                                                 0, 
                                                                 IRvSpatialIndexingRecord.Default::new, 
                                                                 null, 
                                                                 0, 
                                                                 3);
                            // The clipping box keeps the probe's height but shrinks in x/z to the
                            // bounding rectangle of the records found; if no points are found, no
                            // "Sol" clipping is made.
                            if (!RvUtil.isNullOrEmpty(records)) {
                                RvBoundingBox2D bbuv = new RvBoundingBox2D() ;
                                for (IRvSpatialIndexingRecord rec : records) {
                                    bbuv.add(rec.getXD(), rec.getZD());
                                }
                                if (RvBoundingBox2D.isValid(bbuv)) {
                                    RvGenericBoxItem box = new RvGenericBoxItem(null, project) ;
                                    bb = new RvBoundingBox();
                                    bb.add(new Points.Point3d(bbuv.min().x, altiGround-0.5*thickness, bbuv.min().y));
                                    bb.add(new Points.Point3d(bbuv.max().x, altiGround+0.5*thickness, bbuv.max().y));
                                    box.set_DUM(bb);
                                    box.doneCreating_DUM();
                                    box.setName("Sol", false);
                                    // The clipping is created with clipping state NONE and placed
                                    // in this level's group.
                                    RvClippingItem itemClip = RvClippingItem.createClipping(box, false, RvClippingManager.ClippingState.NONE) ;
                                    if (itemClip != null) {
                                        itemClip.introduceToDE(gsNode.getItemGroup(), null, false,false,false,true);
                                    }
                                }
                            }
                        }
                        // Worked case: ground 0 m and next ground 3 m give altiBot = 0.1 and
                        // altiTop = 3 - 0.2 = 2.8. The Plancher box then spans y 0.15 to 2.75, and
                        // the Plafond slab spans 2.75 to 2.85.
                        double altiBot = altiGround + thickness ;
                        double altiTop = (altiGroundNext != Double.POSITIVE_INFINITY) ? altiGroundNext - slabThickness : altiMax ;
                        // PLANCHER
                        {
                            // Second pass covers the space between the floor slab and the ceiling
                            // slab; its vertical bounds are set by the 0.5*thickness insets so it
                            // does not overlap them.
                            infiniteBox = new RvGenericBoxItem(null, project) ;
                            bb = new RvBoundingBox();
                            bb.add(new Points.Point3d(xmin, altiBot+0.5*thickness, zmin));
                            bb.add(new Points.Point3d(xmax, altiTop-0.5*thickness, zmax));
                            infiniteBox.set_DUM(bb);
                            infiniteBox.doneCreating_DUM();
                            insideVols = new ArrayList<RegionContainer>() ;
                            insideVols.add(new ClippingContainer(infiniteBox)) ;
                            records = new ArrayList<IRvSpatialIndexingRecord>() ;
                            octreeSIH.getSpatialIndexingRecords(insideVols, null, records, 
                                                                 Integer.MAX_VALUE, false, 
                                                                 0, 
                                                                 null, 
                                                                 0, 
                                                                 IRvSpatialIndexingRecord.Default::new, 
                                                                 null, 
                                                                 0, 
                                                                 3);
                            if (!RvUtil.isNullOrEmpty(records)) {
                                RvBoundingBox2D bbuv = new RvBoundingBox2D() ;
                                for (IRvSpatialIndexingRecord rec : records) {
                                    bbuv.add(rec.getXD(), rec.getZD());
                                }
                                if (RvBoundingBox2D.isValid(bbuv)) {
                                    RvGenericBoxItem box = new RvGenericBoxItem(null, project) ;
                                    bb = new RvBoundingBox();
                                    bb.add(new Points.Point3d(bbuv.min().x, altiBot+0.5*thickness, bbuv.min().y));
                                    bb.add(new Points.Point3d(bbuv.max().x, altiTop-0.5*thickness, bbuv.max().y));
                                    box.set_DUM(bb);
                                    box.doneCreating_DUM();
                                    box.setName("Plancher", false);
                                    RvClippingItem itemClip = RvClippingItem.createClipping(box, false, RvClippingManager.ClippingState.NONE) ;
                                    if (itemClip != null) {
                                        itemClip.introduceToDE(gsNode.getItemGroup(), null, false,false,false,true);
                                    }
                                }
                            }
                        }                        
                        // PLAFOND
                        if (altiGroundNext != Double.POSITIVE_INFINITY) {
                            infiniteBox = new RvGenericBoxItem(null, project) ;
                            bb = new RvBoundingBox();
                            bb.add(new Points.Point3d(xmin, altiTop-0.5*thickness, zmin));
                            bb.add(new Points.Point3d(xmax, altiTop+0.5*thickness, zmax));
                            infiniteBox.set_DUM(bb);
                            infiniteBox.doneCreating_DUM();
                            insideVols = new ArrayList<RegionContainer>() ;
                            insideVols.add(new ClippingContainer(infiniteBox)) ;
                            records = new ArrayList<IRvSpatialIndexingRecord>() ;
                            octreeSIH.getSpatialIndexingRecords(insideVols, null, records, 
                                                                 Integer.MAX_VALUE, false, 
                                                                 0, 
                                                                 null, 
                                                                 0, 
                                                                 IRvSpatialIndexingRecord.Default::new, 
                                                                 null, 
                                                                 0, 
                                                                 3);
                            if (!RvUtil.isNullOrEmpty(records)) {
                                RvBoundingBox2D bbuv = new RvBoundingBox2D() ;
                                for (IRvSpatialIndexingRecord rec : records) {
                                    bbuv.add(rec.getXD(), rec.getZD());
                                }
                                if (RvBoundingBox2D.isValid(bbuv)) {
                                    RvGenericBoxItem box = new RvGenericBoxItem(null, project) ;
                                    bb = new RvBoundingBox();
                                    bb.add(new Points.Point3d(bbuv.min().x, altiTop-0.5*thickness, bbuv.min().y));
                                    bb.add(new Points.Point3d(bbuv.max().x, altiTop+0.5*thickness, bbuv.max().y));
                                    box.set_DUM(bb);
                                    box.doneCreating_DUM();
                                    box.setName("Plafond", false);
                                    RvClippingItem itemClip = RvClippingItem.createClipping(box, false, RvClippingManager.ClippingState.NONE) ;
                                    if (itemClip != null) {
                                        itemClip.introduceToDE(gsNode.getItemGroup(), null, false,false,false,true);
                                    }
                                }
                            }
                        }
                    }                    
                }
            }
            return true ;
        }
        return false ;
    }
    
    /**
     * Bins the y of each point found in the octree's top three depth levels (root depth to root
     * depth + 2) into slots of altitudeStep, starting at the octree's min y. Returns null only
     * when the octree has no root.
     */
    private static RvHistogram getAltitudeHistogram (@NotNull RvPointCloudOctree octree, double altitudeStep) {
        RvBoundingBox BB = octree.getOctreeBoundingBox(true);
        RvPointCloudOctreeNode root = octree.getRoot();
        if (root  == null)
            return null ;
        RvProject project = octree.getRelatedProject();
        RvSiteStructure siteStructure = project != null ? project.getSiteStructure() : null;
        int fromThisDepth        = octree.getRoot().getDepth() ;
        int toThisDepthIncluded  = fromThisDepth + 2 ;
        double altiMin = BB.min().y ;
        double altiMax = BB.max().y ;
        // For example, min y 0, max y 10.0 and step 0.1 give histoSize 1 + 100 = 101 and histoXMax
        // 10.1, so the top value still lands in the last bin.
        int histoSize = 1+(int) ((altiMax-altiMin) / altitudeStep) ;
        double histoXMin = altiMin ;
        double histoXMax = histoXMin + altitudeStep * histoSize ;
        // Captured array because the lambda needs mutable counters: slot 0 is the highest bin
        // count, slot 1 the number of points that fell inside the histogram.
        final int[] YMaxAndNbRecords = new int[2] ; YMaxAndNbRecords[0] = Integer.MIN_VALUE ; YMaxAndNbRecords[1]=0 ;
        final int[] histogram = new int[histoSize] ;
        // Floor and ceiling vote arrays share the histogram's indexing; the map is attached as
        // user data for doLevelDetectionFromSiteStructure to read back.
        final Map<Byte,int[]> flagMap = new HashMap<Byte,int[]>();
        final int[] nbFlagsSol =new int[histoSize];
        final int[] nbFlagsPlafond =new int[histoSize];
        flagMap.put(flagSol, nbFlagsSol) ;
        flagMap.put(flagPlafond, nbFlagsPlafond) ;
        
        final java.util.function.Consumer<IRvSpatialIndexingRecord> whatToDo = (IRvSpatialIndexingRecord rec) -> {
            double alti = rec.getYD() ;
            // Truncation toward zero: a point at 3.27 m with min 0 goes to bin 32. Indices outside
            // the array are ignored, so such points are counted nowhere.
            int ind = (int) ((alti-altiMin) / altitudeStep) ;
            if (ind >=0 && ind < histogram.length) {
                histogram[ind]++ ;
                if (histogram[ind] > YMaxAndNbRecords[0])
                    YMaxAndNbRecords[0] = histogram[ind] ;
                YMaxAndNbRecords[1]++ ;
                // A point votes only when the site structure has a locator for its record id. It
                // votes floor when it lies below that locator's y, and ceiling otherwise,
                // including when equal.
                RvLocator locator = siteStructure != null ? siteStructure.getLocatorById(rec.getId()) : null;
                if (locator != null) {
                    if (alti < locator.position().y)
                        nbFlagsSol[ind]++ ;
                    else
                        nbFlagsPlafond[ind]++ ;
                }
            }
        } ;
        
        // Points are taken from nodes at depths root to root+2 only, a coarse sample; the callback
        // returns true only up to that last included depth.
        root.walkDescendants((n) -> {
            int depth = n.getDepth() ;
            if (depth >= fromThisDepth && depth <= toThisDepthIncluded) {
                ((RvPointCloudOctreeNode)n).forAllPoints(whatToDo, true) ;
            }
            if (depth <= toThisDepthIncluded)
                return true ;
            return false ;
        }) ;
        RvHistogram histo = new RvHistogram(histogram, histoXMin, histoXMax, altitudeStep, YMaxAndNbRecords[1], YMaxAndNbRecords[0]) ; 
        histo.setUserData(flagMap);
        return histo ;
    }
    
    /**
     * Returns the bounding box of the points within half a thickness of alti, from the same three
     * coarse depths, along with their floor/ceiling vote. If there is no root or no such point,
     * the result is a null box with flagUnknown.
     */
    private static Pair<RvBoundingBox,Byte> calculateHorizontalSurfaceRangeAndType (@NotNull RvPointCloudOctree octree, 
                                                                                    RvSiteStructure siteStructure,
                                                                                    final double alti, final double thickness) {
        RvPointCloudOctreeNode root = octree.getRoot();
        if (root  == null)
            return new Pair<RvBoundingBox,Byte>(null,flagUnknown) ;
        final RvMutable.Int nbSol = new RvMutable.Int(0) ;
        final RvMutable.Int nbPlafond = new RvMutable.Int(0) ;
        final RvBoundingBox boundingBoxThisAlti = new RvBoundingBox() ;
        final int fromThisDepth        = octree.getRoot().getDepth() ;
        final int toThisDepthIncluded  = fromThisDepth + 2 ;
        final java.util.function.Consumer<IRvSpatialIndexingRecord> whatToDo = (IRvSpatialIndexingRecord rec) -> {
            // Strict test: with alti 2.0 and thickness 0.1, points with y from 1.95 to 2.05
            // exclusive are kept.
            if (Math.abs(rec.getYD() - alti) < 0.5 * thickness) {
                boundingBoxThisAlti.add(rec);
                RvLocator loc = siteStructure != null ? siteStructure.getLocatorById(rec.getId()) : null;
                if (loc != null) {
                    // Same voting rule as getAltitudeHistogram: a locator above the point counts
                    // floor, otherwise ceiling.
                    if (loc.position().y > rec.getYD())
                        nbSol.increment();
                    else
                        nbPlafond.increment();
                }
            }
        } ;
        root.walkDescendants((n) -> {
            int depth = n.getDepth() ;
            if (depth >= fromThisDepth && depth <= toThisDepthIncluded) {
                ((RvPointCloudOctreeNode)n).forAllPoints(whatToDo, true) ;
            }
            if (depth <= toThisDepthIncluded)
                return true ;
            return false ;
        });
        if (!RvBoundingBox.isValid(boundingBoxThisAlti))
            return new Pair<RvBoundingBox,Byte>(null,flagUnknown )  ;
        // The box is padded in x and z by one node size at the deepest included depth, so the
        // footprint covers whole sampled cells; y is left unpadded.
        double voxelSize = octree.getNodeGranularity(toThisDepthIncluded);
        boundingBoxThisAlti.enhance(voxelSize, 0., voxelSize) ;
        byte flag = getHorizontalType(nbSol.get(), nbPlafond.get()) ;
        return new Pair<RvBoundingBox,Byte>(boundingBoxThisAlti, flag ) ;
    }
    
    /**
     * Inverse of getHorizontalType(String): a flag turned into this prefix maps back to the same
     * flag, and any value other than 1 or 2 gives the unqualified text.
     */
    public static String getPrefixWithTypeInfo(byte flag) {
        return flag == flagSol ? "FLOOR" : flag == flagPlafond ? "CEILING" : "UNQUALIFIED SURFACE" ;
    }
    
    /**
     * Case-sensitive prefix test; null or any other prefix, including the unqualified text, gives
     * flagUnknown.
     */
    public static byte getHorizontalType(String nameWithTypeInfo) {
        if (nameWithTypeInfo == null)
            return flagUnknown ;
        if (nameWithTypeInfo.startsWith("FLOOR"))
            return RvSegmentationItemHelper.flagSol ;
        if (nameWithTypeInfo.startsWith("CEILING"))
            return RvSegmentationItemHelper.flagPlafond ;
        return RvSegmentationItemHelper.flagUnknown ;
    }

    /**
     * Returns unknown when there are no votes or neither side wins by more than
     * discriminationRatio. For example, 10 floor against 2 ceiling is unknown, since 10 is not
     * greater than 10.
     */
    private static byte getHorizontalType(int nbSol, int nbPlafond) {
        if (nbSol == 0 && nbPlafond == 0) 
            return flagUnknown ;
        else if (nbSol > discriminationRatio * nbPlafond) 
            return flagSol ;
        else if (nbPlafond > discriminationRatio * nbSol) 
            return flagPlafond ;
        return flagUnknown ;
    }

    /**
     * Builds one box per consecutive pair of planes, taken in list order, spanning from the top of
     * the lower plane to the bottom of the upper one. It returns null if the list is empty, has a
     * single plane, or mixes projects, and the list may come back empty if every pair is too
     * close.
     */
    private static List<RvGenericBoxItem> createLevels(@NotNull List<RvGenericBoxItem> horizontalPlanesSameProject) {
        if (RvUtil.isNullOrEmpty(horizontalPlanesSameProject))
            return null ;
        RvProject project = horizontalPlanesSameProject.get(0).getRelatedProject() ;
        for (RvGenericBoxItem box : horizontalPlanesSameProject) {
            if (box.getRelatedProject() != project)
                return null ;
        }
        double levelHeightMin=1. ;
        int nbLevels = horizontalPlanesSameProject.size() - 1 ;
        if (nbLevels == 0)
            return null ;
        List<RvGenericBoxItem> levels = new ArrayList<RvGenericBoxItem>() ;
        for (int i=0 ; i<nbLevels ; i++) {
            RvGenericBoxItem boxBas  = horizontalPlanesSameProject.get(i) ;
            RvGenericBoxItem boxHaut = horizontalPlanesSameProject.get(i+1) ;
            RvBoundingBox bbBas  = boxBas.getBoundingBox() ;
            RvBoundingBox bbHaut = boxHaut.getBoundingBox() ;
            Points.Point3d minBas  = bbBas.min() ;
            Points.Point3d maxBas  = bbBas.max() ;
            Points.Point3d minHaut = bbHaut.min() ;
            Points.Point3d maxHaut = bbHaut.max() ;
            // Pairs whose centres are less than 1 m apart are skipped; a pair given in descending
            // order gets a negative height and is skipped as well.
            double levelHeight = bbHaut.center().y - bbBas.center().y  ;
            if (levelHeight < levelHeightMin)
                continue;
            RvBoundingBox bbInBeetween = new RvBoundingBox() ;
            // The x/z extent is the union of both planes' footprints. Lower plane y 0 to 0.1 and
            // upper plane y 2.9 to 3.0 give a box from y 0.1 to 2.9.
            bbInBeetween.add(minBas.x , maxBas.y, minBas.z) ;
            bbInBeetween.add(maxBas.x , maxBas.y, maxBas.z) ;
            bbInBeetween.add(minHaut.x, minHaut.y, minHaut.z) ;
            bbInBeetween.add(maxHaut.x, minHaut.y, maxHaut.z) ;
            String name = "LEVEL " + RvUtil.getStringDistance(maxBas.y, 1, UnitOfLength.METRE) + " -> " + RvUtil.getStringDistance(minHaut.y, 1, UnitOfLength.METRE) ;
            Rvlog.logger.debug("Creating clipping level '" + name);
            // The box is built in a local frame centred on the gap, with Y as vertical axis, so it
            // gets half-lengths rather than corners; here the half-length along the normal is 1.4.
            RvCartesianSystem cartesian = new RvCartesianSystem();
            cartesian.setOrigin(bbInBeetween.center());
            cartesian.setVerticalAxis(RvUtilGeom.axisY(), false) ;
            double halfLenghtN = 0.5 * bbInBeetween.lengthY() ;
            double halfLengthU = 0.5 * bbInBeetween.lengthX() ;
            double halfLengthV = 0.5 * bbInBeetween.lengthZ() ;
            RvGenericBoxItem box = RvGenericBoxItem.createBox(cartesian, project, -halfLengthU, -halfLengthV, -halfLenghtN, halfLengthU, halfLengthV, halfLenghtN, name, 0.5f, false, false, false, false, false);
            levels.add(box) ;
        } ;
        return levels ;
    }
    
    /**
     * Puts the item in the DE's CLIPPINGS group, created under the default group if needed, then
     * registers it as an exclusion volume in the default octree context; the same item is
     * returned.
     */
    private static RvDEItem addExclusionVolumeToProjectAndToDefaultContext(@NotNull RvDEItem item) {
        RvDE theDE = item.getRelatedDE();
        RvDEItemGroup clippingsGroup = theDE.getGroup_createIfNeeded("CLIPPINGS",0,theDE.getDefaultGroup().id(),null) ;
        item.introduceToDE(clippingsGroup, null, false, false, false, true);
        RvOctreeContext.addExclusionVolumeToDefaultContext(item);
        return item ;
    }

    /**
     * Falls back to the default group when no active group exists or it is locked, and returns
     * null if even that is missing. A hidden copy of the source becomes the segmentation item's
     * reference, the source is hidden too, and the new item ends up selected.
     */
    public static RvSegmentationItem copyAndCreateFromAndAddToDEAndSelect(@NotNull RvDEItem itemSource) {
        RvDE relatedDE = itemSource.getRelatedDE() ;
        RvDEItemGroup grp = relatedDE.getActiveGroup(true);
        if (grp == null || grp.isLocked())
            grp = relatedDE.getDefaultGroup() ;
        if (grp == null)
            return null ;
        // The segmentation item is built from this copy, not from itemSource, so later changes to
        // the source do not reach it.
        RvDEItem itemRefClone = RvDE.copyItem(itemSource, itemSource.name() + " Reference2");
        // cachons la reference
        itemRefClone.setDrawnAll(false,false);
        String name = itemSource.getName() + " Segmentation" ;
        RvSegmentationItem itemNew = createFromAndAddToDE(itemRefClone, name, grp);
        itemSource.setDrawnAll(false,true);
        RvSelectionManager.getCurrent().selectElement(itemNew);
        return itemNew ;
    }
        
    /**
     * Naming and finishing happen before introduceToDE, so the item enters the group already named
     * and with its shape marked for rebuild; the two bounding boxes are logged for comparison.
     */
    public static RvSegmentationItem createFromAndAddToDE(@NotNull RvDEItem itemSource, String name, @NotNull RvDEItemGroup grp) {
        RvSegmentationItem newItem = new RvSegmentationItem(RvAppState.getCurrent(),itemSource);
        newItem.name(name, false);
        newItem.doneCreating_DUM();
        newItem.makeShapeObsolete();
        newItem.introduceToDE(grp, null, true, false, false, true);
        Rvlog.logger.debug("Reference item BB \t= " + itemSource.getBoundingBox());
        Rvlog.logger.debug("New item BB \t\t= " + newItem.getBoundingBox());
        return newItem ;
    }
    
}
