/*
 * Traces a tube-shaped object through an octree point cloud by repeatedly fitting short cylinder
 * pieces of known radius and stepping along each fitted axis. The deprecated entry point finds a
 * circle near a picked point and grows a tube from the circle's center in both directions along
 * its axis. It then merges the two halves into one tube item. Each growth run alternates three
 * actions: cut a box of points ahead of the current center, fit a cylinder axis by
 * Levenberg-Marquardt with shrinking lengths, and advance by the fitted length, or extrapolate
 * straight on when no fit is found. Too much extrapolation ends the run, with one retry, and the
 * live tube item is refreshed after every step. The unit circle and sphere direction tables are
 * built once in static initializers.
 */
package algo.detection;

import unnamed.PropertyMap;
import unnamed.AppPaths;
import algo.primitives.RvAlgoPolygon;
import algo.segmentation.IRvVoxel;
import algo.segmentation.RvVoxelForm;
import algo.segmentation.RvVoxelGrid;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemEvent;
import app.deitem.RvDEItemGroup;
import app.project.RvProject;

import campaign.RvAcquisitionCampaign;

import demolition.ClippingContainer;
import demolition.RvClippingManager;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.util.Pair;

import object.obj3d.volumes.RvGenericBoxItem;
import object.obj3d.volumes.RvGenericTubeItem;

import octree.RvOctreeContext;
import octree.RvPointCloudOctree;
import octree.RvPointCloudOctreeNode;

import tuples.Points.Point2f;
import tuples.Points.Point3d;
import tuples.Points.Point3f;
import tuples.Vectors.Vector3d;
import tuples.Vectors.Vector3f;
import tuples.Vectors.Vector4d;

import util.gen.RvTriplet;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvMatrixTransformation;
import util.geom.RvUtilGeom;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;
import util.model.primitives.RvPrimIndexedMesh;
import util.model.primitives.RvPrimSphere;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

public class RvAlgoSnakeDetection {

    private static final int searchMapNbCells = 50;
    /**
     * Type tags stored as the third member of each passage point: SEED marks the starting center,
     * REAL a center reached by a successful cylinder fit, FAKE a center reached by straight
     * extrapolation. The noise filters and getCurrentDirection also compare turn codes against
     * REAL, where it means a turn in the same sense as the previous significant one.
     */
    private static final int SEED = 0;
    private static final int REAL = 1;
    private static final int FAKE = 2;

    /**
     * Sample points of the unit circle, scaled by the current radius in detectNewDirection to pick
     * the voxel cells lying on the expected tube wall in the rotule's starting plane.
     */
    private static final List<Point2f> unitCircle;
    static {
        unitCircle = RvAlgoCircle.getUnitCircle(360); // corresponds to the unit circle in the plane (O, y, z)
    }

    /**
     * Unit directions taken from the normals of a subdivided unit sphere mesh. The local list of
     * the same name in detectSnake hides this field inside that method.
     */
    private static final List<Vector3d> searchDirections;
    static {
        searchDirections = new ArrayList<>();
        // ATTENTION : à l'avenir on gagnerait à mettre ces directions de recherche dans un fichier
        RvPrimIndexedMesh sphere = RvPrimSphere.getUnitSphereMesh(2);
        for (Vector3f n : sphere.tabNormalsLocal) {
            Vector3d dir = new Vector3d(n);
            dir.normalize();
            searchDirections.add(dir);
        }
    }

    /**
     * Drops passage points that sit at a turn going against the sense of the previous significant
     * turn. Lists of three or fewer points, and null, come back unchanged. The work is done on the
     * reversed order, newest point first, so that turn senses are judged from the newest end
     * backwards.
     */
    private static List<Pair<Point3d, Double>> filterPointNoise(
            final List<Pair<Point3d, Double>> pointsDePassage,
            final double colinearityAngularThreshold
    ) {
        if (RvUtil.isNullOrEmpty(pointsDePassage) || pointsDePassage.size() <= 3) {
            return pointsDePassage;
        }
        int N = pointsDePassage.size();

        // A turn counts as significant only when the absolute cosine between two successive
        // segment directions is below cos(threshold). Using the absolute value means a
        // near-reversal is treated like a straight run.
        double colinearityAngularThresholdCos = Math.cos(colinearityAngularThreshold);

        final List<Point3d> lineInversee = new ArrayList<>();
        for (int k=0; k<N; k++) {
            lineInversee.add(pointsDePassage.get(N-1-k).getKey());
        }

        // N points give N-1 unit segment directions and N-2 turns. For example, 5 points give 4
        // directions and 3 turns.
        List<Vector3d> dirs = new ArrayList<>();
        for (int i=0; i < lineInversee.size()-1; ++i) {
            dirs.add(RvUtilGeom.vecteurUnitaire(lineInversee.get(i+1), lineInversee.get(i)));
        }

        // For each pair of successive directions, the cross product gives the turn's rotation
        // axis, whose sign carries the turn sense. The dot product gives the cosine used for the
        // significance test.
        List<Vector3d> virages = new ArrayList<>();
        List<Double> scals = new ArrayList<>();
        for (int i=0; i < dirs.size() - 1; ++i) {
            virages.add(RvUtilGeom.produitVectoriel(dirs.get(i+1), dirs.get(i)));
            scals.add(RvUtilGeom.produitScalaire(dirs.get(i+1), dirs.get(i)));
        }

        // Turn codes: 0 for not significant, 2 for the first significant turn, 1 when the turn
        // axis points the same way as the previous significant turn (positive dot product), -1
        // when it points the opposite way. lastVirage only advances on significant turns, so small
        // wiggles are skipped when comparing senses.
        List<Integer> sensVirages = new ArrayList<>();
        Vector3d lastVirage = null;
        for (int i=0; i<virages.size(); ++i) {
            int sensVir = 0;
            if (Math.abs(scals.get(i)) < colinearityAngularThresholdCos) {
                if (lastVirage == null) {
                    sensVir = 2;
                } else {
                    sensVir = RvUtilGeom.produitScalaire(lastVirage, virages.get(i)) > 0 ? 1 : -1;
                }
                lastVirage = virages.get(i);
            }
            sensVirages.add(sensVir);
        }

        // Turn i of the reversed list is mapped back to original index N-1-i, the point at
        // reversed position i. Only -1 turns set a flag; the two oldest points can never be
        // flagged.
        boolean[] flagBruit = new boolean[N];
        for (int i=0; i<virages.size(); ++i) {
            int ind = N - 1 - i;
            if (sensVirages.get(i) == -1) {
                flagBruit[ind] = true;
            }
        }

        // Kept points stay in their original order and are the same objects, not copies.
        List<Pair<Point3d, Double>> pointsDePassageRetenus = new ArrayList<>();
        for (int i=0; i<flagBruit.length; ++i) {
            if (! flagBruit[i]) {
                pointsDePassageRetenus.add(pointsDePassage.get(i));
            }
        }
        return pointsDePassageRetenus;
    }

    /**
     * Same turn-sense noise filter as filterPointNoise, but reading each element's position from
     * the origin of its cartesian frame instead of a pair key.
     */
    private static List<RvCircleSearchElement> filterNoise(
            final List<RvCircleSearchElement> pointsDePassage,
            final double colinearityAngularThreshold
    ) {
        if (RvUtil.isNullOrEmpty(pointsDePassage) || pointsDePassage.size() <= 3) {
            return pointsDePassage;
        }
        int N = pointsDePassage.size();

        double colinearityAngularThresholdCos = Math.cos(colinearityAngularThreshold);

        final List<Point3d> lineInversee = new ArrayList<>();
        for (int k=0; k<N; k++) {
            lineInversee.add(pointsDePassage.get(N-1-k).getCartesian().getOrigin());
        }

        List<Vector3d> dirs = new ArrayList<>();
        for (int i=0; i < lineInversee.size()-1; ++i) {
            dirs.add(RvUtilGeom.vecteurUnitaire(lineInversee.get(i+1), lineInversee.get(i)));
        }

        List<Vector3d> virages = new ArrayList<>();
        List<Double> scals = new ArrayList<>();
        for (int i=0; i < dirs.size() - 1; ++i) {
            virages.add(RvUtilGeom.produitVectoriel(dirs.get(i+1), dirs.get(i)));
            scals.add(RvUtilGeom.produitScalaire(dirs.get(i+1), dirs.get(i)));
        }

        List<Integer> sensVirages = new ArrayList<>();
        Vector3d lastVirage = null;
        for (int i=0; i<virages.size(); ++i) {
            int sensVir = 0;
            if (Math.abs(scals.get(i)) < colinearityAngularThresholdCos) {
                if (lastVirage == null) {
                    sensVir = 2;
                } else {
                    sensVir = RvUtilGeom.produitScalaire(lastVirage, virages.get(i)) > 0 ? 1 : -1;
                }
                lastVirage = virages.get(i);
            }
            sensVirages.add(sensVir);
        }

        boolean[] flagBruit = new boolean[N];
        for (int i=0; i<virages.size(); ++i) {
            int ind = N - 1 - i;
            if (sensVirages.get(i) == -1) {
                flagBruit[ind] = true;
            }
        }

        List<RvCircleSearchElement> pointsDePassageRetenus = new ArrayList<>();
        for (int i=0; i<flagBruit.length; ++i) {
            if (! flagBruit[i]) {
                pointsDePassageRetenus.add(pointsDePassage.get(i));
            }
        }
        return pointsDePassageRetenus;
    }

    /**
     * Estimates the current walking direction from the most recent passage elements. The element
     * count decides the method. An empty list or null gives null. One element gives its frame's z
     * axis. Two elements give the unit vector joining their origins. Three elements give the
     * normalized sum of the two raw segment vectors, so a longer segment weighs more.
     */
    private static Vector3d getCurrentDirection( final List<RvCircleSearchElement> pointsDePassage ) {

        if (RvUtil.isNullOrEmpty(pointsDePassage))
            return null;

        if (pointsDePassage.size() == 1)
            return pointsDePassage.get(0).getCartesian().axisZ_double();

        if (pointsDePassage.size() == 2) {
            final Vector3d firstDir = RvUtilGeom.vecteurUnitaire(pointsDePassage.get(0).getCartesian().getOrigin(), pointsDePassage.get(1).getCartesian().getOrigin());
            return firstDir;
        }

        if (pointsDePassage.size() == 3) {
            Vector3d dir1 = RvUtilGeom.vecteur(pointsDePassage.get(0).getCartesian().getOrigin(), pointsDePassage.get(1).getCartesian().getOrigin());
            Vector3d dir2 = RvUtilGeom.vecteur(pointsDePassage.get(1).getCartesian().getOrigin(), pointsDePassage.get(2).getCartesian().getOrigin());
            Vector3d dir = new Vector3d(dir1.x + dir2.x, dir1.y + dir2.y, dir1.z +dir2.z);
            dir.normalize();
            return dir;
        }

        // From four elements on, the last four origins are taken newest first and the total
        // polyline length is kept in L. The line then grows backwards while the turns stay
        // consistent, up to 10 mean radii.
        int N = pointsDePassage.size();
        boolean bDone = false;

        int n = 4; // on regarde 4 points au plus pour calculer la direction
        double colinearityAngularThreshold = 0.17453292519943295; // 10°
        double colinearityAngularThresholdCos = Math.cos(colinearityAngularThreshold);

        double radiusMean = 0.0;
        for (RvCircleSearchElement elem : pointsDePassage)
            radiusMean += elem.r;
        radiusMean /= pointsDePassage.size();
        // The look-back is capped at ten times the mean element radius. For example, a mean radius
        // of 0.05 lets the line grow until its length exceeds 0.5.
        double maxL = 10 * radiusMean;

        double L = 0;
        List<Point3d> line = new ArrayList<>();
        int currInd = N-1;
        for (int k=0; k<n; ++k) {
            line.add(pointsDePassage.get(currInd).getCartesian().getOrigin());
            if (k>0)
                L += RvUtilGeom.distance(line.get(k-1), line.get(k));
            currInd--;
        }

        List<Vector3d> dirs = new ArrayList<>();
        for (int i=0; i < line.size()-1; ++i) {
            dirs.add(RvUtilGeom.vecteurUnitaire(line.get(i+1), line.get(i)));
        }

        List<Vector3d> virages = new ArrayList<>();
        List<Double> scals = new ArrayList<>();
        for (int i=0; i < dirs.size() - 1; ++i) {
            virages.add(RvUtilGeom.produitVectoriel(dirs.get(i+1), dirs.get(i)));
            scals.add(RvUtilGeom.produitScalaire(dirs.get(i+1), dirs.get(i)));
        }

        List<Integer> sensVirages = new ArrayList<>();
        Vector3d lastVirage = null;
        for (int i=0; i<virages.size(); ++i) {
            int sensVir = 0;
            if (Math.abs(scals.get(i)) < colinearityAngularThresholdCos) {
                if (lastVirage == null) {
                    sensVir = 2;
                } else {
                    sensVir = RvUtilGeom.produitScalaire(lastVirage, virages.get(i)) > 0 ? 1 : -1;
                }
                lastVirage = virages.get(i);
            }
            sensVirages.add(sensVir);
        }

        // In this first pass the first significant turn is coded 2, so a REAL (1) code means two
        // same-sense turns among the last four points. That case makes the method fall back to the
        // z axis of the oldest element's frame.
        for (int i=0; i<sensVirages.size(); ++i)
            if (sensVirages.get(i) == REAL)
                return pointsDePassage.get(0).getCartesian().axisZ_double();

        // Each pass first checks the stop conditions, then appends the next older origin and
        // classifies only the new turn. Here the first significant turn is coded REAL, so the loop
        // ends at the first significant turn after an initial run of straight ones, or at any
        // same-sense turn.
        do {
            if (bDone)
                return RvUtilGeom.vecteurUnitaire(line.get(line.size() - 1), line.get(0)); // c'est bon on a trouvé

            // With exactly four elements currInd is already -1, so the first pass returns the
            // chord from the oldest gathered point to the newest.
            if (currInd < 0) {
                bDone = true;
                return RvUtilGeom.vecteurUnitaire(line.get(line.size() - 1), line.get(0)); // impossible d'avancer sans conflit => on s'arrête
            }
            if (L > maxL) {
                bDone = true;
                return RvUtilGeom.vecteurUnitaire(line.get(line.size() - 1), line.get(0)); // on s'arrête : la première direction suffit
            }

            // currInd is decremented after use, so each older element is appended exactly once.
            line.add(pointsDePassage.get(currInd--).getCartesian().getOrigin());
            L += RvUtilGeom.distance(line.get(line.size() - 1), line.get(line.size() - 2));
            dirs.add(RvUtilGeom.vecteurUnitaire(line.get(line.size() - 1), line.get(line.size() - 2)));
            virages.add(RvUtilGeom.produitVectoriel(dirs.get(dirs.size() - 1), dirs.get(dirs.size() - 2)));
            scals.add(RvUtilGeom.produitScalaire(dirs.get(dirs.size() - 1), dirs.get(dirs.size() - 2)));

            int sensVir = 0;
            if (Math.abs(scals.get(virages.size() - 1)) < colinearityAngularThresholdCos) {
                Vector3d virage = virages.get(virages.size() - 1);
                if (lastVirage == null) {
                    sensVir = REAL;
                } else {
                    sensVir = RvUtilGeom.produitScalaire(lastVirage, virage) > 0 ? 1 : -1;
                }
                lastVirage = virage;
            }
            sensVirages.add(sensVir);
        }
        while (sensVirages.get(sensVirages.size() - 1) != REAL);

        // On a REAL turn, the point that produced it is left out: the chord runs from the
        // second-to-last gathered point to the newest one.
        bDone = true;
        return RvUtilGeom.vecteurUnitaire(line.get(line.size() - 2), line.get(0));
    }

    /**
     * Convenience overload that runs the full search with bMultiSearch set to false.
     */
    public static RvGenericTubeItem detectSnake(
            final Point3d startCenter,
            final Vector3d startDirection,
            double startRadius,
            final RvOctreeContext octreeContext,
            final int nbSuccessiveStepsWithNoInfoAllowed,
            final Path algoResultPath,
            final String seedName,
            final Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes,
            final boolean bUpdateOnTheFly,
            final RvDEItemGroup parentGroup
    ) {
        return detectSnake(
                startCenter,
                startDirection,
                startRadius,
                octreeContext,
                nbSuccessiveStepsWithNoInfoAllowed,
                algoResultPath,
                seedName,
                temporarilyLoadedOctreeNodes,
                bUpdateOnTheFly,
                parentGroup,
                false
        );
    }

    /**
     * Builds a frame placed one step ahead of the last passage element and pointing along the
     * current direction. The step size, multiplied by the count of steps taken without
     * information, sets the extra look-ahead.
     */
    private static RvCartesianSystem calculateSeekingHead(
            final List<RvCircleSearchElement> pointsDePassage,
            final Point3d startCenter,
            final Vector3d startDirection,
            final double stepInMeters,
            final int nbSuccessiveStepsWithNoInfo
    ) {
        final RvCircleSearchElement ultimateValidSe = RvUtil.isNullOrEmpty(pointsDePassage) ? null : pointsDePassage.get(pointsDePassage.size() - 1);

        // With no previous element, the given start center and start direction are used as is.
        final Vector3d currDirection = (ultimateValidSe == null) ? startDirection : getCurrentDirection(pointsDePassage);
        final Point3d ultimateValidPosition = (ultimateValidSe == null) ? null : ultimateValidSe.getCenter();
        // Example: with step 0.03 and 2 steps without information, the head ends up 0.03 + 2*0.03
        // = 0.09 ahead of the last center along the current direction.
        Point3d currPosition = (ultimateValidPosition == null) ? startCenter : RvUtilGeom.additionne(ultimateValidPosition, currDirection, stepInMeters);
        currPosition = RvUtilGeom.additionne(currPosition, currDirection, nbSuccessiveStepsWithNoInfo * stepInMeters);

        final RvCartesianSystem seekingHead = new RvCartesianSystem();
        seekingHead.setOrigin(currPosition);
        // The walking direction becomes the frame's vertical axis, so local z points forward.
        seekingHead.setVerticalAxis(currDirection, false);

        return seekingHead;
    }

    /**
     * Grows one tube from startCenter along startDirection and returns it. Every passage point
     * carries startRadius, because currRadius is never reassigned. With bUpdateOnTheFly the
     * returned tube is the item that was shown and updated during the run. Otherwise a new tube is
     * built from all passage points once the loop ends.
     */
    public static RvGenericTubeItem detectSnake(
            final Point3d startCenter,
            final Vector3d startDirection,
            double startRadius,
            final RvOctreeContext octreeContext,
            final int nbSuccessiveStepsWithNoInfoAllowed,
            final Path algoResultPath,
            final String seedName,
            final Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes,
            final boolean bUpdateOnTheFly,
            final RvDEItemGroup parentGroup,
            final boolean bMultiSearch // not used atm
    ) {

        // The distance tolerance is used to simplify the displayed line, as a fraction of the mean
        // radius, for example 0.1*0.05 = 0.005.
        final double distanceToleranceRatioWrtRadius = 0.1;
        final double rotuleLengthRatioMax = 3.;
        final double rotuleLengthRatioMin = 0.8;
        final int nbRotuleLengthSteps = 8;
        final double angleThreshold = RvUtilGeom.deg2rad(45f);
        final double angleThresholdCos = Math.cos(angleThreshold);

        final double tinyAngleThreshold = RvUtilGeom.deg2rad(5f);
        final double angleStep = RvUtilGeom.deg2rad(5f);

        // Eight steps over the rotule ratio range 3.0 to 0.8 give a step of 2.2/8 = 0.275 radius.
        // The tried lengths are therefore 3.0, 2.725, ..., 1.075 radii.
        final double deltaRotuleLengthRatio = rotuleLengthRatioMax - rotuleLengthRatioMin;
        final double deltaRotuleStep = deltaRotuleLengthRatio / (double) nbRotuleLengthSteps;

        final RvProject project = octreeContext.getProject();

        int iStep = 0;
        boolean bDone = false;

        Vector3d currDirection = startDirection;
        Point3d currCenter = startCenter;
        double currRadius = startRadius;

        // Straight extrapolation stops once its accumulated length passes 6 radii. Each
        // extrapolated step adds 3 radii, so about two consecutive FAKE steps reach the limit and
        // a third one exceeds it.
        final double maxStretchNoInfoWrtRadius = 6.;
        double currStretchNoInfo = 0;

        // A non-null pointsDePassageSave marks that the single second chance has already been
        // used. It also holds the list from before that retry, so the longer result can be kept.
        List<RvTriplet<Point3d, Double, Integer>> pointsDePassageSave = null;
        int lastChance_ligneDroite = 0;
        int lastChance_virage = 1;
        int lastChanceIndex = -1;
        final Map<Integer, RvPointCloudOctreeNode> nodeLoaderCache = new HashMap<>();

        // The list always starts with the seed (type 0). Cleaning only removes FAKE entries, so
        // the list never ends up empty and the final mean radius division is defined.
        List<RvTriplet<Point3d, Double, Integer>> pointsDePassage = new ArrayList<>(); // <center, radius, type>
        pointsDePassage.add(new RvTriplet<>(currCenter, currRadius, 0));

        RvGenericTubeItem embeddingTubeTmp = null;
        RvGenericTubeItem tubeTmp = null;

        while (! bDone) {
            iStep++;

            Rvlog.logger.debug("STEP " + iStep);

            // Each slice reaches 3 radii ahead. A successful fit can advance by less, since its
            // length is the farthest point projection on the fitted axis.
            double rotuleLength = rotuleLengthRatioMax * currRadius; // longueur de la rotule = 3 fois le rayon du snake au maximum

            final List<IRvSpatialIndexingRecord> slicePoints = getPointsTowards(currCenter, currDirection, octreeContext, currRadius, rotuleLength, temporarilyLoadedOctreeNodes);

            // getPointsTowards also returns null on null inputs, and that case is handled like an
            // empty slice.
            if (RvUtil.isNullOrEmpty(slicePoints)) { // impossible de calculer : on suppose qu'on est dans le cas d'une ligne droite
                currCenter = RvUtilGeom.additionne(currCenter, currDirection, rotuleLength);
                pointsDePassage.add(new RvTriplet<>(currCenter, currRadius, FAKE)); // FAKE MODE
                currStretchNoInfo += rotuleLength;
                Rvlog.logger.debug("   we don't have any points here => we keep moving towards " + currDirection + " (currStretchNoInfo = " + currStretchNoInfo + ")");
            } else {
                RvTriplet<Vector3d, Double, Double> newVertebraInfo = null;
                try {
                    // Candidate directions are tried in list order and the first accepted fit
                    // wins, so the current direction always has priority.
                    List<Vector3d> searchDirections = new ArrayList<>();
                    searchDirections.add(currDirection);
                    final boolean bFilterPoints = false;

                    // Needs more than three passage points so that the last three centers can give
                    // two successive segment directions.
                    if (pointsDePassage.size() > 3) {
                        final RvTriplet<Point3d, Double, Integer> lastVertebra = pointsDePassage.get(pointsDePassage.size()-1);
                        final RvTriplet<Point3d, Double, Integer> prevVertebra = pointsDePassage.get(pointsDePassage.size()-2);
                        final RvTriplet<Point3d, Double, Integer> prevPrevVertebra = pointsDePassage.get(pointsDePassage.size()-3);

                        final Point3d lastP = lastVertebra.getFirst();
                        final Point3d prevP = prevVertebra.getFirst();
                        final Point3d prevPrevP = prevPrevVertebra.getFirst();

                        final Vector3d lastV = RvUtilGeom.vecteurUnitaire(prevP, lastP);
                        final Vector3d prevV = RvUtilGeom.vecteurUnitaire(prevPrevP, prevP);

                        // When the last two segments bend by more than 5 degrees, candidates are
                        // added by rotating the last segment direction around the bend axis, at
                        // multiples of 5 degrees on both sides, up to twice the bend. Example: a
                        // 20 degree bend gives searchAngle 40 degrees and nbSteps 8, which adds ±5
                        // to ±35 degrees, 14 extra directions.
                        final Vector4d axisAngle = RvMatrixTransformation.getAxisAngle_Vector4(prevV, lastV);
                        if (axisAngle != null) {
                            double angle = axisAngle.w;
                            Vector3d axis = new Vector3d(axisAngle.x, axisAngle.y, axisAngle.z);
                            // on explore aussi des directions tournées de part et d'autre de la dernière, autour de l'axe du dernier virage
                            if (Math.abs(angle) > tinyAngleThreshold) {
                                double searchAngle = 2 * angle;
                                int nbSteps = (int) (Math.abs(searchAngle) / angleStep);
                                if (nbSteps > 0) {
                                    for (int i=1; i<nbSteps; ++i) {
                                        searchDirections.add(RvMatrixTransformation.rotateVectorFast(lastV, axis, i * angleStep));
                                        searchDirections.add(RvMatrixTransformation.rotateVectorFast(lastV, axis, -i * angleStep));
                                    }
                                }
                            }
                        }
                    }

                    for (final Vector3d searchDir : searchDirections) {
                        newVertebraInfo =  detectNewDirectionUsingAdaptiveRotule(
                                currCenter,
                                searchDir,
                                slicePoints,
                                currRadius,
                                rotuleLengthRatioMax,
                                deltaRotuleStep,
                                nbRotuleLengthSteps,
                                angleThresholdCos,
                                bFilterPoints
                        );

                        if (newVertebraInfo != null)
                            break;
                    }

                    // On success the fitted axis becomes the new direction and the center moves by
                    // the fitted vertebra length. The extrapolation counter resets to zero.
                    if (newVertebraInfo != null) {
                        currDirection = newVertebraInfo.getFirst();
                        double vertebraLength = newVertebraInfo.getThird();
                        currCenter = RvUtilGeom.additionne(currCenter, currDirection, vertebraLength);
                        pointsDePassage.add(new RvTriplet<>(currCenter, currRadius, REAL));
                        currStretchNoInfo = 0.;
                    }
                } catch (Exception e) {
                    Rvlog.logger.error("error in detectSnake");
                    Rvlog.logger.error(Rvlog.toString(e));
                }

                // Reached when no candidate fits or an exception was logged above. The snake is
                // then assumed to continue straight, and the step is marked FAKE.
                if (newVertebraInfo == null) { // on n'a pas trouvé de vertèbre => on va espérer que le snake se prolonge dans la même direction (le cas échéant, la ligne droite fera meilleure figure)
                    currCenter = RvUtilGeom.additionne(currCenter, currDirection, rotuleLength);
                    pointsDePassage.add(new RvTriplet<>(currCenter, currRadius, FAKE));
                    currStretchNoInfo += rotuleLength;
                    Rvlog.logger.debug("   it seems we have an obstacle here => we keep moving towards " + currDirection + " (currStretchNoInfo = " + currStretchNoInfo + ")");
                }
            }

            if (currStretchNoInfo > maxStretchNoInfoWrtRadius * currRadius) { // ça commence à trainer un peu en longueur et on a plus assez de grain à moudre => on s'arrête là
                Rvlog.logger.debug("   too much speculation => we have to stop");
                // All FAKE centers are dropped, so the kept line holds only the seed and fitted
                // centers.
                final List<RvTriplet<Point3d, Double, Integer>> pointsDePassageNettoye = new ArrayList<>();
                for (final RvTriplet<Point3d, Double, Integer> elem : pointsDePassage) {
                    if (elem.getThird() == FAKE) {
                        continue;
                    }
                    pointsDePassageNettoye.add(elem);
                }

                pointsDePassage = pointsDePassageNettoye;

                // The retry requires more than two remaining points, so that after removing the
                // newest one at least two are left to define prevElem and lastElem.
                if (pointsDePassageSave == null && pointsDePassage.size() > 2) { // seconde chance en ne prenant pas en compte le dernier vrai seeding, de manière à ce qu'il ne pourrisse pas la direction
                    Rvlog.logger.debug("   SECOND CHANCE :");
                    pointsDePassageSave = new ArrayList<>();
                    pointsDePassageSave.addAll(pointsDePassage);
                    // The newest fitted center is discarded, so a bad last fit cannot spoil the
                    // restart direction. The direction is then rebuilt from the two centers before
                    // it.
                    final RvTriplet<Point3d, Double, Integer> elemToRemove = pointsDePassage.get(pointsDePassage.size()-1);
                    final Point3d removedPoint = elemToRemove.getFirst();
                    pointsDePassage.remove(pointsDePassage.size()-1);
                    currStretchNoInfo = 0;

                    final RvTriplet<Point3d, Double, Integer> lastElem = pointsDePassage.get(pointsDePassage.size()-1);
                    final RvTriplet<Point3d, Double, Integer> prevElem = pointsDePassage.get(pointsDePassage.size()-2);

                    currDirection = RvUtilGeom.vecteurUnitaire(prevElem.getFirst(), lastElem.getFirst());
                    // The restart center comes from RvUtilGeom.intersectionDroitePlan with the
                    // removed point, the previous center and the new direction, both as line
                    // direction and plane normal. This places the restart level with the removed
                    // point along the new direction.
                    currCenter = RvUtilGeom.intersectionDroitePlan(removedPoint, currDirection, prevElem.getFirst(), currDirection);

                    // The restart is itself marked FAKE, and the counter is set to one step
                    // length, so it counts toward the 6 radius limit.
                    pointsDePassage.add(new RvTriplet<>(currCenter, currRadius, FAKE));
                    currStretchNoInfo += rotuleLength;
                } else {
                    // After a failed retry, the pre-retry list is kept when it has more points
                    // than the current one.
                    if (pointsDePassageSave != null && pointsDePassageSave.size() > pointsDePassage.size()) {
                        pointsDePassage = pointsDePassageSave;
                    }

                    bDone = true;
                }
            }

            Rvlog.logger.debug("   updating current node : now has " + pointsDePassage.size() + " knots, current direction is " + currDirection);

            // On actualise "on the fly"
            RvGenericTubeItem[] result = updateCurrentTubeWithPoints(
                    pointsDePassage,
                    tubeTmp,
                    embeddingTubeTmp,
                    seedName,
                    octreeContext,
                    bUpdateOnTheFly,
                    parentGroup,
                    true,
                    distanceToleranceRatioWrtRadius,
                    false
            );
            // With bExcludeCurrentTube passed as false, the embedding tube comes back as it was
            // passed in. It therefore stays null throughout this loop.
            if (result != null) {
                tubeTmp = result[0];
                embeddingTubeTmp = result[1];
                if (result[0] != null)
                    Rvlog.logger.debug("                         : current snake composed of " + result[0].nbCalculatedVertices() + " vertices");
            }
        }

        // Any exclusion volume registered on the octree context is removed before returning, so
        // later point queries on the shared context are not clipped by it.
        if (embeddingTubeTmp != null)
            octreeContext.removeVolumeClipping(embeddingTubeTmp);

        Rvlog.logger.debug("---> cylinder seed " + seedName + ": done analyzing " + (RvUtil.isNullOrEmpty(pointsDePassage) ? ("") : (" => found pointsDePassage of size " + pointsDePassage.size())));

        List<Point3d> line = new ArrayList<>();
        double radiusMean = 0;
        for (RvTriplet<Point3d, Double, Integer> elem : pointsDePassage) {
            line.add(elem.getFirst());
            radiusMean += elem.getSecond();
        }
        radiusMean /= pointsDePassage.size();

        // In live mode the displayed tube already holds the simplified line and mean radius from
        // the last update. Otherwise a new tube is built from every passage point, without
        // simplification.
        RvGenericTubeItem tube = null;
        if (bUpdateOnTheFly && tubeTmp != null)
            tube = tubeTmp;
        else {
            tube = new RvGenericTubeItem(null, project);
            tube.setWithElbows_DUM(false);
            tube.setGeometry_DUM(line);
            tube.setRadius(radiusMean, false);
            tube.name(seedName, false);
            tube.doneCreating_DUM();
        }

        return tube;
    }

    /**
     * Collects the cloud points inside a box that starts at currCenter and extends rotuleLength
     * along currDirection. The box is 3 radii wide across in both lateral axes.
     */
    private static List<IRvSpatialIndexingRecord> getPointsTowards(
            final Point3d currCenter,
            final Vector3d currDirection,
            final RvOctreeContext octreeContext,
            final double currRadius,
            final double rotuleLength,
            final Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes
    ) {
        double width = 3 * currRadius;

        // Null inputs give null rather than an empty list. The caller treats both the same way.
        if (octreeContext == null || currCenter == null || currDirection == null)
            return null;

        final RvProject project = octreeContext.getProject();

        // The box frame's vertical axis is the walking direction, so the box's local z range [0,
        // rotuleLength] lies ahead of the center. Its x and y ranges of ±1.5 radii lie across the
        // tube.
        final RvCartesianSystem sliceCartesian = new RvCartesianSystem();
        sliceCartesian.setOrigin(currCenter);
        sliceCartesian.setVerticalAxis(currDirection, false);

        final RvGenericBoxItem sliceArea = RvGenericBoxItem.createBox(
                sliceCartesian,
                project,
                - width / 2., - width / 2., 0.,
                width / 2., width / 2., rotuleLength,
                "",
                0f,
                false,
                false,
                false,
                false,
                false
        );

        final List<RegionContainer> insideTheseVolumes = new ArrayList<>();
        insideTheseVolumes.add(new ClippingContainer(sliceArea, project));
        // The box is registered as an ISOLATE clipping before the query, so the point fetch
        // returns only points inside it. It is removed right after, so the shared context does not
        // stay restricted for the next step.
        octreeContext.addVolumeClipping(sliceArea, project, RvClippingManager.ClippingState.ISOLATE);

        // Points are fetched as Coord3D records, with octree nodes loaded for the query recorded
        // in temporarilyLoadedOctreeNodes. The deprecated entry point unloads them at the end.
        final List<IRvSpatialIndexingRecord> slicePoints = RvUtilPointCloud.getPoints(
                octreeContext,
                project,
                2,
                null,
                0,
                IRvSpatialIndexingRecord.Coord3D::new,
                temporarilyLoadedOctreeNodes
        );

        octreeContext.removeVolumeClipping(sliceArea);

        return slicePoints;
    }

    /**
     * Tries cylinder fits with the rotule shrinking from rotuleLengthRatioMax radii by
     * deltaRotuleStep per attempt, for nbRotuleLengthSteps attempts. The first fit whose axis
     * passes RvUtilGeom.areSimilar against the searched direction, at cosine angleThresholdCos (45
     * degrees from detectSnake), is returned. Null is returned when no attempt passes.
     */
    private static RvTriplet<Vector3d, Double, Double> detectNewDirectionUsingAdaptiveRotule(
            final Point3d currCenter,
            final Vector3d currDirection,
            final List<IRvSpatialIndexingRecord> slicePoints,
            final double currRadius,
            final double rotuleLengthRatioMax,
            final double deltaRotuleStep,
            final int nbRotuleLengthSteps,
            final double angleThresholdCos,
            final boolean bFilterPoints
    ) {
        RvTriplet<Vector3d, Double, Double> newVertebraInfo = null;
        for (int iRotuleStep=0; iRotuleStep<nbRotuleLengthSteps; ++iRotuleStep) {
            // Shorter rotules tolerate bends: a long window over a curve may not fit one straight
            // cylinder, while a shorter one closer to the center may.
            double rotuleLength = (rotuleLengthRatioMax - iRotuleStep * deltaRotuleStep) * currRadius; // longueur de la rotule, réduite à chaque pas
            newVertebraInfo = detectNewDirection(currCenter, currDirection, slicePoints, currRadius, rotuleLength, bFilterPoints);

            if (newVertebraInfo != null) {
                if (RvUtilGeom.areSimilar(newVertebraInfo.getFirst(), currDirection, angleThresholdCos, false)) { // on vérifie quand même que la direction trouvée n'est pas trop bizarre par rapport à la précédente
                    return newVertebraInfo;
                } else {
                    Rvlog.logger.debug("   we found a vertebra but its angle is too big");
                    newVertebraInfo = null;
                }
            }
        }
        return null;
    }

    /**
     * Fits one straight cylinder of fixed radius currRadius to the slice points lying within
     * rotuleLength ahead of currCenter. It returns the global axis, the radius and the farthest
     * point projection on that axis as the vertebra length. It returns null on empty input or when
     * the fit score exceeds 1e-5.
     */
    private static RvTriplet<Vector3d, Double, Double> detectNewDirection(
            final Point3d currCenter,
            final Vector3d currDirection,
            final List<IRvSpatialIndexingRecord> slicePoints,
            final double currRadius,
            final double rotuleLength,
            final boolean bFilterPoints
    ) {
        double scoreThreshold = 1.0e-5;

        if (RvUtil.isNullOrEmpty(slicePoints) || currCenter == null || currDirection == null)
            return null;

        // Local frame: x along the searched direction, with y and z spanning the perpendicular
        // plane. The fit works in these coordinates and the axis is mapped back to global at the
        // end.
        Vector3d[] planeAxes = RvCartesianSystem.getGenericPlaneAxis(currDirection, false);
        Vector3d axisX = currDirection;
        Vector3d axisY = planeAxes[0];
        Vector3d axisZ = planeAxes[1];

        final RvCartesianSystem rotuleSystem = new RvCartesianSystem();
        rotuleSystem.setOrigin(currCenter);
        rotuleSystem.setAxis(axisX, axisY, false, false);

        final List<IRvSpatialIndexingRecord> slicePointsInRotuleSys = new ArrayList<>();

        double xmin = Double.POSITIVE_INFINITY;
        double xmax = Double.NEGATIVE_INFINITY;
        for (final IRvSpatialIndexingRecord rec : slicePoints) {
            Point3d P = rec.getCoordsD();
            double xloc = rotuleSystem.getLocalX(P);
            double yloc = rotuleSystem.getLocalY(P);
            double zloc = rotuleSystem.getLocalZ(P);
            // Points behind the center or beyond the rotule length are left out. The slice is 3
            // radii long, so shorter rotules drop its far end.
            if (xloc < 0 || xloc > rotuleLength)
                continue; // on ne prend pas en compte la partie rétrograde

            if (xloc < xmin)
                xmin = xloc;
            if (xloc > xmax)
                xmax = xloc;

            slicePointsInRotuleSys.add(new IRvSpatialIndexingRecord.SimpleCoord3D(xloc, yloc, zloc));
        }

        List<IRvSpatialIndexingRecord> retainedPointsInRotuleSys = slicePointsInRotuleSys;

        // Optional filtering keeps only the voxel forms that touch the circle of radius currRadius
        // in the rotule's starting plane (local x = 0). detectSnake passes false.
        if (bFilterPoints) {
            double voxelSize = currRadius / 10.;
            final RvVoxelGrid grid = new RvVoxelGrid(100, voxelSize, slicePointsInRotuleSys, null);
            grid.identifyDistinctForms();
            Set<Integer> retainedFormIds = new HashSet<>();
            for (Point2f Punit : unitCircle) {
                IRvVoxel cell = grid.getCell(0, currRadius * Punit.x, currRadius * Punit.y);
                if (cell != null)
                    retainedFormIds.add(cell.getFormId());
            }
            for (Integer formId : retainedFormIds) {
                RvVoxelForm form = grid.getForm(formId);
                if (form != null && !RvUtil.isNullOrEmpty(form.getPoints()))
                    retainedPointsInRotuleSys.addAll(form.getPoints());
            }
        }


        // The two parameters start the fit with the cylinder axis on local x, that is, along the
        // searched direction.
        double[] parametresInitiaux = { Math.PI / 2., 0. }; // dans le système de la rotule, l'axe du cylindre démarre sur l'axe x
        double[] pointsScores = new double[retainedPointsInRotuleSys.size()];
        final RvMeanSquareFitParameters fitter = new RvAlgoCylinderRotuleLevenbergMarquardt(currRadius);
        fitter.setParameters(parametresInitiaux);
        fitter.methodeLevenbergMarquardt(retainedPointsInRotuleSys, null, pointsScores);

        double[] parametresOptimises = fitter.getParameters();

        // A missing parameter set or a score above the threshold rejects this rotule length. The
        // adaptive caller then tries a shorter one.
        if (parametresOptimises == null || fitter.getScore() > scoreThreshold)
            return null;

        Vector3d axisInRotuleSys = RvAlgoCylinderRotuleLevenbergMarquardt.getAxis(parametresOptimises);
        // The fitted axis sign is arbitrary, so it is flipped to point along increasing local x,
        // forward. This keeps the advance in detectSnake moving ahead.
        if (axisInRotuleSys.x < 0) // à des fins d'homogénéité, on fait pointer le résultat automatiquement vers les "x" croissants
            axisInRotuleSys.negate();

        // The vertebra length is the largest projection of any kept point onto the fitted axis.
        // For example, kept points reaching 0.12 along the axis make the next center 0.12 further
        // on.
        double lengthMax = Double.NEGATIVE_INFINITY;
        for (IRvSpatialIndexingRecord rec : retainedPointsInRotuleSys) { // on projette les points sur l'axe de la nouvelle vertèbre et on regarde la projection la plus extrême
            double scal = RvUtilGeom.produitScalaire(rec.getXD(), rec.getYD(), rec.getZD(), axisInRotuleSys.x, axisInRotuleSys.y, axisInRotuleSys.z);
            if (scal > lengthMax)
                lengthMax = scal;

        }

        Vector3d axis = rotuleSystem.localToGlobal_Vector(axisInRotuleSys.x, axisInRotuleSys.y, axisInRotuleSys.z);
        return new RvTriplet<>(axis, currRadius, lengthMax);
    }

    /**
     * Rebuilds the displayed tube, and optionally an inflated exclusion tube, from the passage
     * points so far. It returns {tube, embeddingTube} for the caller to pass back in on the next
     * step. It returns null when there are fewer than two points or no context; the caller then
     * keeps its previous items.
     */
    private static RvGenericTubeItem[] updateCurrentTubeWithPoints(
            final List<RvTriplet<Point3d, Double, Integer>> pointsDePassage,
            RvGenericTubeItem tube,
            RvGenericTubeItem embeddingTube,
            final String seedName,
            final RvOctreeContext octreeContext,
            final boolean bUpdateOnTheFly,
            final RvDEItemGroup parentGroup,
            final boolean bSimplify,
            final double distanceToleranceRatioWrtRadius,
            final boolean bExcludeCurrentTube
    ) {
        if (pointsDePassage == null || pointsDePassage.size() < 2 || octreeContext == null)
            return null;

        final int nbPointsMinForSimplification = 5;
        final double embeddingTubeInflateRatio = 1.2;

        final RvProject project = octreeContext.getProject();

        double radiusMeanSoFar = 0;
        List<Point3d> lineSoFar = new ArrayList<>();
        for (RvTriplet<Point3d, Double, Integer> elem : pointsDePassage) {
            lineSoFar.add(elem.getFirst());
            radiusMeanSoFar += elem.getSecond();
        }
        radiusMeanSoFar /= pointsDePassage.size();

        // lineSoFar is a new list built here, so simplifying it does not touch the passage list
        // itself. Simplification only starts above 5 points.
        List<Point3d> lineSimplified = lineSoFar;
        if (bSimplify && pointsDePassage.size() > nbPointsMinForSimplification) {
            double distanceTolerance = distanceToleranceRatioWrtRadius * radiusMeanSoFar;
            RvAlgoPolygon.simplifyLine3d(lineSimplified, (float) distanceTolerance);
        }


        RvGenericTubeItem tubeTmp = tube;
        RvGenericTubeItem embeddingTubeTmp = embeddingTube;

        // A live tube exists only with a parent group. It is created and named once, then gets new
        // geometry and radius on each call.
        if (bUpdateOnTheFly && parentGroup != null) {
            boolean bAlreadyAddedToDE = true;

            if (tubeTmp == null) {
                bAlreadyAddedToDE = false;

                tubeTmp = new RvGenericTubeItem(null, project);
                tubeTmp.setWithElbows_DUM(false);
                tubeTmp.name(seedName, false);
            }

            tubeTmp.setGeometry_DUM(lineSimplified);
            tubeTmp.setRadius(radiusMeanSoFar, false);
            // Inner fields are recomputed and a structure event is fired after the geometry
            // change, so the display picks up the new shape.
            tubeTmp.calculateInnerFields();
            tubeTmp.fireEvent(RvDEItemEvent.Type.STRUCTURE_MODIFIED, true);

            // The tube is introduced to the DE only on the call that created it, so later updates
            // do not add it twice.
            if (!bAlreadyAddedToDE)
                tubeTmp.introduceToDE(parentGroup, null, true, true, false, true);
        }

        // The exclusion tube is 1.2 times the mean radius and is registered as an EXCLUDE clipping
        // once, on creation. Later calls only move it, so already traced parts drop out of point
        // queries.
        if (bExcludeCurrentTube) {
            if (embeddingTubeTmp == null) {
                embeddingTubeTmp = new RvGenericTubeItem(null, project);
                embeddingTubeTmp.setWithElbows_DUM(false);
                octreeContext.addVolumeClipping(embeddingTubeTmp, project, RvClippingManager.ClippingState.EXCLUDE);
            }
            embeddingTubeTmp.setGeometry_DUM(lineSimplified);
            embeddingTubeTmp.setRadius(embeddingTubeInflateRatio * radiusMeanSoFar, false);
            embeddingTubeTmp.doneCreating_DUM();
        }

        RvGenericTubeItem[] result = new RvGenericTubeItem[2];
        result[0] = tubeTmp;
        result[1] = embeddingTubeTmp;

        return result;
    }

    /**
     * Finds a circle near pivot in the project's main campaign cloud and grows a tube both ways
     * along its axis. It returns a map with "bFoundSnake", "msg" and, on success, the merged
     * "snake" item. It returns null when the project, main campaign or octree is missing.
     */
    @Deprecated
    public static PropertyMap detectSnake(
            final Point3d pivot,
            final RvProject activeProject
    ) {
        final double sliceSize = 0.03;
        final double circleSearchCellSize = 0.002;
        final int nbSuccessiveStepsWithNoInfoAllowed = 8;

        final double radiusMin = 0.005;
        final double radiusMax = 0.8;
        final double ratioInitialSearchInflate = 1.5;
        // The circle search looks within 1.5 times the largest accepted radius: 1.5*0.8 = 1.2.
        final double searchRadius = ratioInitialSearchInflate * radiusMax;

        if (activeProject == null)
            return null;

        RvAcquisitionCampaign mainCampaign = activeProject.getMainAcquisitionCampaign();
        if (mainCampaign == null)
            return null;

        RvPointCloudOctree octree1 = mainCampaign.getOctree();
        if (octree1 == null)
            return null;

        List<RvSpatialIndexingHelper> spatialIndexingHelpers = new ArrayList<>();
        spatialIndexingHelpers.add(mainCampaign.spatialIndexingHelper());

        RvDEItemGroup grpDest = activeProject.getDE().getActiveGroup(true);
        final boolean bUpdateOnTheFly = true;

        // A results directory named ALGO is created under the DE directory before any search runs.
        String algoResultDirectory = activeProject.getDE().DEDirectory() + "/" + "ALGO";
        Path algoPath = Paths.get(algoResultDirectory);
        AppPaths.createDirectories(algoPath);

        RvAlgoCircleSearchParameters circleSearchParam = new RvAlgoCircleSearchParameters(true, radiusMin, radiusMax);
        final List<RegionContainer> outsideTheseVolumes = null;
        RvCircleSearchElement circleSearchElem = RvAlgoCircleDetection.tryFindCircleAttachedToThisPoint_ONLY_USED_IN_DETECT_SNAKE(
                pivot,
                searchRadius,
                circleSearchCellSize,
                sliceSize,
                circleSearchParam,
                activeProject,
                spatialIndexingHelpers,
                outsideTheseVolumes,
                false,
                0,
                null,
                null,
                true,
                null,
                2
        );

        String msg = null;
        boolean bFoundSnake = false;

        final PropertyMap resultMgr = new PropertyMap();

        if (circleSearchElem != null) {
            Vector3d axis = circleSearchElem.getCartesian().axisZ_double();
            msg = "Found CIRCLE (details in Motor system): r = " + RvUtil.getStringDistanceNumberOnly(circleSearchElem.r)
                    + ", C = " + RvUtil.getStringCoordinatesNoUnit(circleSearchElem.cx(), circleSearchElem.cy(), circleSearchElem.cz(), " ")
                    + ", axis = " + RvUtil.getStringCoordinatesNoUnit(axis.x, axis.y, axis.z, " ");

            // One octree context and one map of loaded nodes are shared by both directional runs,
            // so nodes loaded by the first run stay available to the second.
            RvOctreeContext octreeContext = new RvOctreeContext(octree1, null, true, "context for SNAKE DETECTION");
            Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes = new HashMap<>();

            final Point3d startP = new Point3d(circleSearchElem.cx(), circleSearchElem.cy(), circleSearchElem.cz());
            final Vector3d startDir = circleSearchElem.getCartesian().axisZ_double();
            final RvGenericTubeItem snake1 = detectSnake(
                    startP,
                    startDir,
                    circleSearchElem.r,
                    octreeContext,
                    nbSuccessiveStepsWithNoInfoAllowed,
                    algoPath,
                    "SNAKE",
                    temporarilyLoadedOctreeNodes,
                    bUpdateOnTheFly,
                    grpDest
            );

            // The same start vector is negated in place after the first run returns, so the second
            // run walks the opposite way from the same center.
            startDir.negate();
            final RvGenericTubeItem snake2 = detectSnake(
                    startP,
                    startDir,
                    circleSearchElem.r,
                    octreeContext,
                    nbSuccessiveStepsWithNoInfoAllowed,
                    null,
                    null,
                    temporarilyLoadedOctreeNodes,
                    bUpdateOnTheFly,
                    grpDest
            );

            if (snake1 == null && snake2 == null) {
                msg = msg + "\n" + "but was not able to detect a snake";
                bFoundSnake = false;
            } else {
                // Merged order: the second run's vertices reversed, then the first run's vertices
                // without its first one, since both runs begin at the circle center. Example: run
                // 2 [C, b1, b2] and run 1 [C, a1] give b2, b1, C, a1.
                final List<Point3f> vertices1 = (snake1 != null) ? snake1.getCopyCalculatedVertices(false) : null;
                final List<Point3f> vertices2 = (snake2 != null) ? snake2.getCopyCalculatedVertices(false) : null;

                final List<Point3f> vertices = new ArrayList<>();
                if (snake1 == null) {
                    vertices.addAll(vertices2);
                } else if (snake2 != null) {
                    for (int i = vertices2.size() - 1; i >= 0; --i)
                        vertices.add(vertices2.get(i));
                    for (int i = 1; i < vertices1.size(); ++i)
                        vertices.add(vertices1.get(i));
                } else {
                    vertices.addAll(vertices1);
                }

                // The merged radius is the average of both tubes' radii, weighted by vertex count.
                // Example: 4 vertices at 0.05 and 2 at 0.06 give (0.20 + 0.12)/6 ≈ 0.0533.
                double radius = 0.;
                int nb = 0;
                if (snake1 != null) {
                    radius += snake1.nbCalculatedVertices() * snake1.getRadiusTube(false);
                    nb += snake1.nbCalculatedVertices();
                }
                if (snake2 != null) {
                    radius += snake2.nbCalculatedVertices() * snake2.getRadiusTube(false);
                    nb += snake2.nbCalculatedVertices();
                }
                radius /= nb;

                final RvGenericTubeItem snake = new RvGenericTubeItem(null, activeProject);
                snake.setWithElbows_DUM(false);
                snake.setGeometry_DUM(vertices);
                snake.setRadiusTube_DUM(radius);
                snake.setName("snake", false);
                snake.introduceToDE(grpDest, "", true, true, false, true);

                // In live mode both partial tubes were already added to the group during tracing.
                // They are force-deleted so only the merged tube remains.
                if (bUpdateOnTheFly) {
                    List<RvDEItem> itemsToRemove = new ArrayList<>();
                    if (snake1 != null) itemsToRemove.add(snake1);
                    if (snake2 != null) itemsToRemove.add(snake2);

                    final PropertyMap param = new PropertyMap();
                    param.put("ITEMS", itemsToRemove);
                    param.put("FORCE DELETION", true);
                    RvAppState.getCurrent().deleteItemsImmediate(param);
                }

                resultMgr.put("snake", snake);

                msg = msg + "\n" + "and detected a snake";
                bFoundSnake = true;
            }

            // Nodes loaded for the point queries are unloaded only after both runs and the merge
            // have finished.
            RvPointCloudOctreeNode.unloadNodes(temporarilyLoadedOctreeNodes);
        } else {
            msg = "NO CIRCLE FOUND HERE...";
        }

        // These two keys are set on every path that reaches this point, whether or not a circle
        // was found.
        resultMgr.put("bFoundSnake", bFoundSnake);
        resultMgr.put("msg", msg);

        return resultMgr;
    }
}
