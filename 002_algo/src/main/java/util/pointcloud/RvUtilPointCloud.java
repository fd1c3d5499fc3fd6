/*
 * Gathers the points of spatially indexed point clouds that lie inside given region volumes and
 * outside others, returning them either as lists or by handing each record to a consumer. It also
 * picks a point along a view ray, runs neighbour and slice queries, and builds an octree on disk
 * from records or from a cloud file. Public multi-helper methods split a progress budget across
 * the helpers and delegate to private per-helper variants. Those variants send octree-backed
 * helpers to RvOctreeSpatialIndexingHelper and every other helper to the generic helper query.
 * List results are then merged by getPoints(Map, IRvProject), which uses getTransformedPoints to
 * express them in a destination project's frame. There are two parallel families of overloads: one
 * bounded by nbParentsFromLeafNode, the other by voxelApproxSize and nbDepthLevelsToConsider.
 */
package util.pointcloud;

import unnamed.PropertyMap;
import unnamed.AppPaths;
import app.deitem.RvDEItem;
import app.project.RvProject;
import app.project.RvProjectManager;

import demolition.ClippingContainer;
import demolition.RvClippingManager.ClippingState;

import io.files.CloudFileFormat;
import io.files.FileFormatStyle;
import io.files.IFileExporterEnumValue;
import io.octree.RvPointCloudIndexingOctree;
import io.project.IRvProject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import object.obj3d.volumes.RvGenericBoxItem;
import object.obj3d.volumes.RvSphereItem;

import octree.RvOctreeContext;
import octree.RvOctreeNode;
import octree.RvPointCloudOctreeNode;

import org.apache.commons.io.FileUtils;

import rv3D.NotNull;

import tasks.RvTask;

import tuples.Matrices.Mat4d;
import tuples.Points.Point3d;
import tuples.Points.Point4f;
import tuples.Vectors.Vector3d;

import util.gen.RvBoundingBox;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvUtilGeom;
import util.images.IRvFileExt.RvFileExt;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.Coord3D;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.indexation.RvPointCloudBaseSupportFields;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;

import volman.RegionContainer;

public class RvUtilPointCloud
{

    /**
     * Cap of ten million records, passed to the octree record search in both private per-helper
     * getPoints variants.
     */
    public final static int s_nbMaxPointsAllowedInSpatialIndexSearch = 10000000;

    public final static int dataBuffSize = 1000000;

    /**
     * One static array shared by all callers, sized to the search cap. Its ten million reference
     * slots are allocated when the class loads and start out null.
     */
    public static final Point4f[] temporaryPointBuffer = new Point4f[s_nbMaxPointsAllowedInSpatialIndexSearch];

    /**
     * Mutable holder for progress bookkeeping. startTaskProg fills the current, float and
     * remaining fields; taskProgressAtTheBeginningOfTheProcess stays 0 there.
     */
    static public class TaskProgress
    {
	public int taskProgressAtTheBeginningOfTheProcess = 0;
	public float remainingProgressBeforeFinalisation = 0;
	public int taskProgressSoFar = 0;
	public float taskProgressSoFarFloat = 0;
    }

    /**
     * Snapshots the task's progress and marks the task cancellable. It returns null when the task
     * already has a pending cancellation request, so callers must check for null. With a null task
     * the progress is 0 and the remaining budget is 100. Example: a task at 30 gives
     * taskProgressSoFar 30, taskProgressSoFarFloat 30.0 and remainingProgressBeforeFinalisation
     * 70.
     */
    public static TaskProgress startTaskProg(RvTask task)
    {
	TaskProgress taskProgress = new TaskProgress();

	if (task != null)
	{
	    taskProgress.taskProgressSoFar = task.getTaskProgress();
	}
	taskProgress.remainingProgressBeforeFinalisation = 100 - taskProgress.taskProgressSoFar;
	taskProgress.taskProgressSoFarFloat = taskProgress.taskProgressSoFar;

	// The fields are filled before this check, but on a cancellation request that object is
	// discarded and null is returned; the task is still set cancellable.
	if (task != null && task.isRequestingCancellation())
	{
	    task.setCancellable(true);
	    return null;
	}
	else if (task != null)
	{
	    task.setCancellable(true);
	}

	return taskProgress;
    }

    /**
     * Returns a copy of the point whose direction from the eye ranks closest to the ray from the
     * eye through pointInSight, using the norm computed from projectionSurPlan as the ranking key.
     * The eye and sight point are first moved from the pick-ray project into the points' project.
     * It returns null for an empty list, for a degenerate ray, or when no point gives a usable
     * direction.
     */
    public static Point3d getAngularClosestPoint(List<Point3d> points, IRvProject pointsRefProject, Point3d eye,
	    Point3d pointInSight, IRvProject pickRayRefProject)
    {
	if (RvUtil.isNullOrEmpty(points))
	{
	    return null;
	}

	Point3d aPointOfTheCloudFoundWithDepthBuffer = null;

	// The inputs are copied so that the transforms below never modify the caller's eye or
	// pointInSight.
	Point3d eyeToConsider = new Point3d(eye);
	Point3d pointInSightToConsider = new Point3d(pointInSight);

	// The matrix is looked up when either project is given. When the lookup yields null, both
	// points are used untransformed.
	if (pickRayRefProject != null || pointsRefProject != null)
	{
	    Mat4d transitionMtx = RvProjectManager.getCurrent().getTransitionMatrixFast(pickRayRefProject,
		    pointsRefProject);
	    if (transitionMtx != null)
	    {
		transitionMtx.transform(eyeToConsider);
		transitionMtx.transform(pointInSightToConsider);
	    }
	}

	// vecteurUnitaire returns null here when no unit vector can be formed, for example when the
	// eye and the sight point coincide, so there is no ray to compare against.
	Vector3d dir = RvUtilGeom.vecteurUnitaire(eyeToConsider, pointInSightToConsider);
	if (dir == null)
	{
	    return null;
	}
	double normMin = Double.MAX_VALUE;
	for (Point3d P : points)
	{
	    Vector3d V = RvUtilGeom.vecteurUnitaire(eyeToConsider, P);
	    // Points for which no unit direction from the eye can be formed are skipped rather than
	    // ranked.
	    if (V == null)
	    {
		continue;
	    }
	    Vector3d proj = RvUtilGeom.projectionSurPlan(V, dir, false );
	    double norm = RvUtilGeom.norme(proj);
	    // The comparison is strict, so when two points tie the earlier point in the list is kept.
	    if (norm < normMin)
	    {
		// The result is allocated lazily so that null is returned when no point qualifies. The
		// coordinates are copied, so the caller never receives an element of the list itself.
		if (aPointOfTheCloudFoundWithDepthBuffer == null)
		{
		    aPointOfTheCloudFoundWithDepthBuffer = new Point3d();
		}
		aPointOfTheCloudFoundWithDepthBuffer.set(P.x, P.y, P.z);
		normMin = norm;
	    }
	}
	return aPointOfTheCloudFoundWithDepthBuffer;
    }

    /**
     * Adaptive variant over several helpers. Example: progressWhenDone 90 with 4 helpers gives a
     * delta of 22 and targets 22, 44 and 66; the last helper gets 90, which absorbs the remainder
     * of the integer division. Targets count up from 0, not from the task's current progress.
     * Helpers that return null or an empty list are left out of the map, so the map can be empty
     * but is null only when no helpers are given.
     */
    private static Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> getPoints(
	    List<RegionContainer> insideTheseVolumes, List<RvSpatialIndexingHelper> spatialIndexingHelpers,
	    List<RegionContainer> outsideTheseVolumes, boolean bFilteredWithMask, int mask, RvTask task,
	    int progressWhenDone, Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes, double voxelApproxSize,
	    int nbDepthLevelsToConsider)
    {
	if (RvUtil.isNullOrEmpty(spatialIndexingHelpers))
	{
	    return null;
	}
	Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> tousLesPointsCandidatsParSIH = new HashMap<>();

	// Dividing by the list size is safe because the empty case has already returned.
	int deltaProgress = progressWhenDone / spatialIndexingHelpers.size();
	int progressWhenDoneSoFar = 0;
	int ctr = 0;
	List<IRvSpatialIndexingRecord> recordsThisHelper;
	for (RvSpatialIndexingHelper helper : spatialIndexingHelpers)
	{
	    progressWhenDoneSoFar = (ctr == spatialIndexingHelpers.size() - 1) ? progressWhenDone : progressWhenDoneSoFar
		    + deltaProgress;
	    recordsThisHelper = getPoints(insideTheseVolumes, helper, outsideTheseVolumes, bFilteredWithMask, mask, task, progressWhenDoneSoFar,
		    mapper, temporarilyLoadedOctreeNodes, voxelApproxSize, nbDepthLevelsToConsider);
	    if (!RvUtil.isNullOrEmpty(recordsThisHelper))
	    {
		tousLesPointsCandidatsParSIH.put(helper, recordsThisHelper);
	    }
	    ctr++;
	}

	return tousLesPointsCandidatsParSIH;
    }

    /**
     * Leaf-depth variant with the same progress split and the same rule of leaving out empty
     * results, passing nbParentsFromLeafNode down to each helper.
     */
    public static Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> getPoints(
	    List<RegionContainer> insideTheseVolumes, List<RvSpatialIndexingHelper> spatialIndexingHelpers,
	    List<RegionContainer> outsideTheseVolumes, int nbParentsFromLeafNode, boolean bFilteredWithMask, int mask, RvTask task,
	    int progressWhenDone, Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes)
    {
	if (RvUtil.isNullOrEmpty(spatialIndexingHelpers))
	{
	    return null;
	}
	Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> tousLesPointsCandidatsParSIH = new HashMap<>();

	int deltaProgress = progressWhenDone / spatialIndexingHelpers.size();
	int progressWhenDoneSoFar = 0;
	int ctr = 0;
	List<IRvSpatialIndexingRecord> recordsThisHelper;
	for (RvSpatialIndexingHelper helper : spatialIndexingHelpers)
	{
	    progressWhenDoneSoFar = (ctr == spatialIndexingHelpers.size() - 1) ? progressWhenDone : progressWhenDoneSoFar
		    + deltaProgress;
	    recordsThisHelper = getPoints(insideTheseVolumes, helper, outsideTheseVolumes, nbParentsFromLeafNode,
		    bFilteredWithMask, mask, task, progressWhenDoneSoFar, mapper, temporarilyLoadedOctreeNodes);
	    if (!RvUtil.isNullOrEmpty(recordsThisHelper))
	    {
		tousLesPointsCandidatsParSIH.put(helper, recordsThisHelper);
	    }
	    ctr++;
	}

	return tousLesPointsCandidatsParSIH;
    }

    /**
     * Collects the records per helper with the leaf-depth query and merges them into destProject's
     * frame. It returns null when no helper yields a record, because the merge step returns null
     * for an empty map.
     */
    public static List<IRvSpatialIndexingRecord> getPoints(List<RegionContainer> insideTheseVolumes,
	    List<RvSpatialIndexingHelper> spatialIndexingHelpers, List<RegionContainer> outsideTheseVolumes,
	    IRvProject destProject, int nbParentsFromLeafNode, boolean bFilteredWithMask, int mask, RvTask task,
	    int progressWhenDone, Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes)
    {

	Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> recordsPerSIH = RvUtilPointCloud.getPoints(
		insideTheseVolumes, spatialIndexingHelpers, outsideTheseVolumes, nbParentsFromLeafNode, bFilteredWithMask, mask, task,
		progressWhenDone, mapper, temporarilyLoadedOctreeNodes);

	return RvUtilPointCloud.getPoints(recordsPerSIH, destProject);
    }

    /**
     * Adaptive counterpart of the overload above: the same two steps, with the search bounded by
     * voxel size and depth levels.
     */
    public static List<IRvSpatialIndexingRecord> getPoints(List<RegionContainer> insideTheseVolumes,
	    List<RvSpatialIndexingHelper> spatialIndexingHelpers, List<RegionContainer> outsideTheseVolumes,
	    IRvProject destProject, boolean bFilteredWithMask, int mask, RvTask task, int progressWhenDone,
	    Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes, double voxelApproxSize,
	    int nbDepthLevelsToConsider)
    {


	Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> recordsPerSIH = RvUtilPointCloud.getPoints(
		insideTheseVolumes, spatialIndexingHelpers, outsideTheseVolumes, bFilteredWithMask, mask, task, progressWhenDone,
		mapper, temporarilyLoadedOctreeNodes, voxelApproxSize, nbDepthLevelsToConsider);

	return RvUtilPointCloud.getPoints(recordsPerSIH, destProject);
    }

    /**
     * Merges the per-helper lists, converting each list from its helper's project into
     * destProject. It returns null for a null or empty map and otherwise a list, possibly empty.
     * Helper order follows HashMap iteration, not the order in which the helpers were given.
     */
    public static List<IRvSpatialIndexingRecord> getPoints(
	    Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> recordsPerSIH, IRvProject destProject)
    {


	if (recordsPerSIH == null || recordsPerSIH.isEmpty())
	{
	    return null;
	}

	List<IRvSpatialIndexingRecord> recordsInDestProject = new ArrayList<IRvSpatialIndexingRecord>();
	for (Entry<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> entry : recordsPerSIH.entrySet())
	{
	    RvSpatialIndexingHelper sie = entry.getKey();
	    List<IRvSpatialIndexingRecord> recordsThisSIE = entry.getValue();
	    IRvProject srcProject = sie.getProject();
	    List<IRvSpatialIndexingRecord> recordsInDestProjectThisSIH = getTransformedPoints(recordsThisSIE,
		    srcProject, destProject);
	    if (!RvUtil.isNullOrEmpty(recordsInDestProjectThisSIH))
	    {
		recordsInDestProject.addAll(recordsInDestProjectThisSIH);
	    }
	}

	return recordsInDestProject;
    }

    /**
     * When a transition matrix exists, each record is rebuilt as a Coord3D from its transformed
     * coordinates, so only coordinates survive the conversion. Without a matrix the original
     * record objects are passed through. Null or empty input returns null.
     */
    private static List<IRvSpatialIndexingRecord> getTransformedPoints(List<IRvSpatialIndexingRecord> records,
	    IRvProject srcProject, IRvProject destProject)
    {
	if (records == null || records.isEmpty())
	{
	    return null;
	}
	List<IRvSpatialIndexingRecord> recordsInDestProject = new ArrayList<IRvSpatialIndexingRecord>();
	Mat4d mtx = RvProjectManager.getTransitionMatrix(srcProject, destProject);
	if (mtx != null)
	{
	    for (IRvSpatialIndexingRecord record : records)
	    {
		Point3d P = record.getCoordsD();
		mtx.transform(P);

		recordsInDestProject.add(new Coord3D(P));
	    }
	    return recordsInDestProject;
	}
	else
	{
	    recordsInDestProject.addAll(records);
	    return recordsInDestProject;
	}
    }

    /**
     * Streams every selected record of each helper to whatToDo instead of collecting lists,
     * splitting progress exactly as the list variants do. bParallelWhenPossible is passed down
     * unchanged.
     */
    public static void forEachPoint(Consumer<IRvSpatialIndexingRecord> whatToDo, List<RegionContainer> insideTheseVolumes,
	    List<RvSpatialIndexingHelper> spatialIndexingHelpers, List<RegionContainer> outsideTheseVolumes,
	    boolean bFilteredWithMask, int mask, RvTask task, int progressWhenDone,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes, double voxelApproxSize,
	    int nbDepthLevelsToConsider, boolean bParallelWhenPossible)
    {
	if (RvUtil.isNullOrEmpty(spatialIndexingHelpers))
	{
	    return;
	}

	int deltaProgress = progressWhenDone / spatialIndexingHelpers.size();
	int progressWhenDoneSoFar = 0;
	int ctr = 0;
	for (RvSpatialIndexingHelper helper : spatialIndexingHelpers)
	{
	    progressWhenDoneSoFar = (ctr == spatialIndexingHelpers.size() - 1) ? progressWhenDone : progressWhenDoneSoFar
		    + deltaProgress;
	    RvUtilPointCloud.forEachPoint(whatToDo, insideTheseVolumes, helper, outsideTheseVolumes, bFilteredWithMask, mask, task,
		    progressWhenDoneSoFar, temporarilyLoadedOctreeNodes, voxelApproxSize, nbDepthLevelsToConsider, bParallelWhenPossible);
	    ctr++;
	}
    }

    /**
     * Leaf-depth counterpart of the streaming overload above, with the same per-helper progress
     * split.
     */
    public static void forEachPoint(Consumer<IRvSpatialIndexingRecord> whatToDo, List<RegionContainer> insideTheseVolumes,
	    List<RvSpatialIndexingHelper> spatialIndexingHelpers, List<RegionContainer> outsideTheseVolumes,
	    int nbParentsFromLeafNode, boolean bFilteredWithMask, int mask, RvTask task, int progressWhenDone,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes, boolean bParallelWhenPossible)
    {
	if (RvUtil.isNullOrEmpty(spatialIndexingHelpers))
	{
	    return;
	}

	int deltaProgress = progressWhenDone / spatialIndexingHelpers.size();
	int progressWhenDoneSoFar = 0;
	int ctr = 0;
	for (RvSpatialIndexingHelper helper : spatialIndexingHelpers)
	{
	    progressWhenDoneSoFar = (ctr == spatialIndexingHelpers.size() - 1) ? progressWhenDone : progressWhenDoneSoFar
		    + deltaProgress;
	    RvUtilPointCloud.forEachPoint(whatToDo, insideTheseVolumes, helper, outsideTheseVolumes, nbParentsFromLeafNode,
		    bFilteredWithMask, mask, task, progressWhenDoneSoFar, temporarilyLoadedOctreeNodes, bParallelWhenPossible);
	    ctr++;
	}
    }

    /**
     * Per-helper streaming, adaptive form. A null helper or an empty inside-volume list means
     * nothing is selected: it returns without calling the consumer or updating progress.
     */
    private static void forEachPoint(Consumer<IRvSpatialIndexingRecord> whatToDo, List<RegionContainer> insideTheseVolumes,
	    RvSpatialIndexingHelper spatialIndexingHelper, List<RegionContainer> outsideTheseVolumes,
	    boolean bFilteredWithMask, int mask, RvTask task, int progressWhenDone,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes, double voxelApproxSize,
	    int nbDepthLevelsToConsider, boolean bParallelWhenPossible)
    {
	if (spatialIndexingHelper == null)
	{
	    return;
	}
	if (RvUtil.isNullOrEmpty(insideTheseVolumes))
	{
	    return;
	}

	// Only octree helpers are streamed. For any other helper an error is logged and the consumer
	// is never called, yet progress is still set below.
	if (spatialIndexingHelper instanceof RvOctreeSpatialIndexingHelper)
	{
	    RvOctreeSpatialIndexingHelper octreeSpatialIndex = (RvOctreeSpatialIndexingHelper) spatialIndexingHelper;
	    octreeSpatialIndex.forEachRecord(whatToDo, insideTheseVolumes, outsideTheseVolumes, bFilteredWithMask, mask, task,
		    progressWhenDone, temporarilyLoadedOctreeNodes, voxelApproxSize, nbDepthLevelsToConsider, bParallelWhenPossible);
	}
	else
	{
	    Rvlog.logger.error("Not implemented yet");
	}

	// The helper's progress target is written once the walk has finished, whichever branch ran.
	if (task != null)
	{
	    task.getNotif().setPercent(progressWhenDone);
	}
    }

    /**
     * Leaf-depth form of the per-helper streaming, with the same guards, octree-only dispatch and
     * final progress update.
     */
    private static void forEachPoint(Consumer<IRvSpatialIndexingRecord> whatToDo, List<RegionContainer> insideTheseVolumes,
	    RvSpatialIndexingHelper spatialIndexingHelper, List<RegionContainer> outsideTheseVolumes, int nbParentsFromLeafNode,
	    boolean bFilteredWithMask, int mask, RvTask task, int progressWhenDone,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes, boolean bParallelWhenPossible)
    {
	if (spatialIndexingHelper == null)
	{
	    return;
	}
	if (RvUtil.isNullOrEmpty(insideTheseVolumes))
	{
	    return;
	}

	if (spatialIndexingHelper instanceof RvOctreeSpatialIndexingHelper)
	{
	    RvOctreeSpatialIndexingHelper octreeSpatialIndex = (RvOctreeSpatialIndexingHelper) spatialIndexingHelper;
	    octreeSpatialIndex.forEachRecord(whatToDo, insideTheseVolumes, outsideTheseVolumes, nbParentsFromLeafNode,
		    bFilteredWithMask, mask, task, progressWhenDone, temporarilyLoadedOctreeNodes, bParallelWhenPossible);
	}
	else
	{
	    Rvlog.logger.error("Not implemented yet");
	}

	if (task != null)
	{
	    task.getNotif().setPercent(progressWhenDone);
	}
    }

    /**
     * Per-helper list query, leaf-depth form. Octree helpers are capped at
     * s_nbMaxPointsAllowedInSpatialIndexSearch; other helpers use the generic helper query. It
     * returns null only through the guards, otherwise a list that may be empty.
     */
    private static List<IRvSpatialIndexingRecord> getPoints(List<RegionContainer> insideTheseVolumes,
	    RvSpatialIndexingHelper spatialIndexingHelper, List<RegionContainer> outsideTheseVolumes,
	    int nbParentsFromLeafNode, boolean bFilteredWithMask, int mask, RvTask task, int progressWhenDone,
	    Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes)
    {

	if (spatialIndexingHelper == null)
	{
	    return null;
	}
	if (RvUtil.isNullOrEmpty(insideTheseVolumes))
	{
	    return null;
	}

	List<IRvSpatialIndexingRecord> tousLesPointsCandidats = null;

	if (spatialIndexingHelper instanceof RvOctreeSpatialIndexingHelper)
	{
	    RvOctreeSpatialIndexingHelper octreeSpatialIndex = (RvOctreeSpatialIndexingHelper) spatialIndexingHelper;
	    List<IRvSpatialIndexingRecord> recordsInside = new ArrayList<>();
	    octreeSpatialIndex.getSpatialIndexingRecords(insideTheseVolumes, outsideTheseVolumes, recordsInside,
		    nbParentsFromLeafNode, s_nbMaxPointsAllowedInSpatialIndexSearch, bFilteredWithMask, mask, task,
		    progressWhenDone, mapper, temporarilyLoadedOctreeNodes);
	    tousLesPointsCandidats = recordsInside;
	}
	else
	{
	    List<IRvSpatialIndexingRecord> recordsInside = new ArrayList<>();
	    spatialIndexingHelper.<IRvSpatialIndexingRecord> getSpatialIndexingRecords(insideTheseVolumes,
		    outsideTheseVolumes, recordsInside, bFilteredWithMask, mask, mapper, 1);
	    tousLesPointsCandidats = recordsInside;
	}

	if (task != null)
	{
	    task.getNotif().setPercent(progressWhenDone);
	}

	return tousLesPointsCandidats;
    }

    /**
     * Per-helper list query, adaptive form. Octree helpers take the voxel size and depth bound
     * along with the same cap; other helpers fall back to the same generic query as the leaf-depth
     * form.
     */
    private static List<IRvSpatialIndexingRecord> getPoints(List<RegionContainer> insideTheseVolumes,
	    RvSpatialIndexingHelper spatialIndexingHelper, List<RegionContainer> outsideTheseVolumes, boolean bFilteredWithMask,
	    int mask, RvTask task, int progressWhenDone,
	    Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes, double voxelApproxSize,
	    int nbDepthLevelsToConsider)
    {

	if (spatialIndexingHelper == null)
	{
	    return null;
	}
	if (RvUtil.isNullOrEmpty(insideTheseVolumes))
	{
	    return null;
	}

	List<IRvSpatialIndexingRecord> tousLesPointsCandidats = null;

	if (spatialIndexingHelper instanceof RvOctreeSpatialIndexingHelper)
	{
	    RvOctreeSpatialIndexingHelper octreeSpatialIndex = (RvOctreeSpatialIndexingHelper) spatialIndexingHelper;
	    List<IRvSpatialIndexingRecord> recordsInside = new ArrayList<>();
	    octreeSpatialIndex.getSpatialIndexingRecords(insideTheseVolumes, outsideTheseVolumes, recordsInside,
		    s_nbMaxPointsAllowedInSpatialIndexSearch, bFilteredWithMask, mask, task, progressWhenDone, mapper,
		    temporarilyLoadedOctreeNodes, voxelApproxSize, nbDepthLevelsToConsider);
	    tousLesPointsCandidats = recordsInside;
	}
	else
	{
	    List<IRvSpatialIndexingRecord> recordsInside = new ArrayList<>();
	    spatialIndexingHelper.<IRvSpatialIndexingRecord> getSpatialIndexingRecords(insideTheseVolumes,
		    outsideTheseVolumes, recordsInside, bFilteredWithMask, mask, mapper, 1);
	    tousLesPointsCandidats = recordsInside;
	}

	if (task != null)
	{
	    task.getNotif().setPercent(progressWhenDone);
	}

	return tousLesPointsCandidats;
    }

    /**
     * Reads the points of every leaf node that intersects the context's isolation volumes,
     * concatenates them, and converts them from the context's project into destProject. Progress
     * is interpolated from the task's current value up to progressWhenDone. Example: starting at
     * 20 with a target of 60 over 8 nodes gives a delta of 5, so the percent is 35 after the third
     * node.
     */
    public static List<IRvSpatialIndexingRecord> getPoints(RvOctreeContext context, IRvProject destProject,
	    int nbParentsFromLeafNode, RvTask task, int progressWhenDone,
	    Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes)
    {
	if (context == null || context.getOctree() == null)
	{
	    return null;
	}

	List<IRvSpatialIndexingRecord> recordsThisContext = new ArrayList<>();

	Set<RvOctreeNode> nodeLists = context.getOctree().getLeafNodesIntersectingVolumes(
		context.getIsolationVolumes(), nbParentsFromLeafNode);
	// With no intersecting node, the target progress is still reported before returning null.
	if (RvUtil.isNullOrEmpty(nodeLists))
	{
	    if (task != null)
	    {
		task.getNotif().setPercent(progressWhenDone);
	    }
	    return null;
	}
	RvOctreeNode node;
	List<IRvSpatialIndexingRecord> ptTmp;
	float progressAtStart = (task != null) ? task.getProgress() : 0;
	int i = 0;
	int nbNodes = nodeLists.size();
	// Uses float division so that small per-node steps are not lost; nbNodes is at least 1 here.
	float deltaProgress = (progressWhenDone - progressAtStart) / (float) nbNodes;
	for (Iterator<RvOctreeNode> iter = nodeLists.iterator(); iter.hasNext();)
	{
	    node = iter.next();
	    // Every node returned by the octree is cast to RvPointCloudOctreeNode; any other node type
	    // would throw ClassCastException.
	    ptTmp = ((RvPointCloudOctreeNode) node).getPoints(context, 1, mapper, false , false , null , temporarilyLoadedOctreeNodes);
	    if (!RvUtil.isNullOrEmpty(ptTmp))
	    {
		recordsThisContext.addAll(ptTmp);
	    }
	    i++;
	    if (task != null)
	    {
		task.getNotif().setPercent((int) (progressAtStart + i * deltaProgress));
	    }
	}

	return RvUtilPointCloud.getTransformedPoints(recordsThisContext, context.getProject(), destProject);
    }

    /**
     * Builds a sphere of searchRadius around pivot in project and appends it to a copy of the
     * inside volumes, leaving the caller's list unchanged; a null list leaves the sphere as the
     * only inside volume. The query runs with no task and a progress target of 0, and its result
     * is expressed in project's frame.
     */
    public static List<IRvSpatialIndexingRecord> getNeighborPoints(@NotNull Point3d pivot, RvProject project,
	    double searchRadius, List<RegionContainer> insideTheseVolumes,
	    List<RvSpatialIndexingHelper> spatialIndexingHelpers, List<RegionContainer> outsideTheseVolumes,
	    boolean bFilteredWithMask, int mask, Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
	    int nbParentsFromLeafNode, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes)
    {
	RvSphereItem insideThat = new RvSphereItem(null, project);
	insideThat.setCenter(pivot, project, false);
	insideThat.setRadius(searchRadius, false);
	insideThat.doneCreating_DUM();

	List<RegionContainer> insideTheseVolumesWithThisSphere = new ArrayList<>();
	if (insideTheseVolumes != null)
	{
	    insideTheseVolumesWithThisSphere.addAll(insideTheseVolumes);
	}
	// The sphere is wrapped as a region using its own related project.
	insideTheseVolumesWithThisSphere.add(new ClippingContainer(insideThat, insideThat.getRelatedProject()));

	return RvUtilPointCloud.getPoints(insideTheseVolumesWithThisSphere, spatialIndexingHelpers, outsideTheseVolumes,
		project, nbParentsFromLeafNode, bFilteredWithMask, mask, null, 0, mapper, temporarilyLoadedOctreeNodes);
    }

    /**
     * Adaptive counterpart of getNeighborPoints: it uses the same sphere construction but bounds
     * the search by voxelApproxSize and nbDepthLevelsToConsider instead of a parent count.
     */
    public static List<IRvSpatialIndexingRecord> getNeighborPoints_Adaptive(@NotNull Point3d pivot, RvProject project,
	    double searchRadius, List<RegionContainer> insideTheseVolumes,
	    List<RvSpatialIndexingHelper> spatialIndexingHelpers, List<RegionContainer> outsideTheseVolumes,
	    boolean bFilteredWithMask, int mask, Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes, double voxelApproxSize,
	    int nbDepthLevelsToConsider)
    {
	RvSphereItem insideThat = new RvSphereItem(null, project);
	insideThat.setCenter(pivot, project, false);
	insideThat.setRadius(searchRadius, false);
	insideThat.doneCreating_DUM();

	List<RegionContainer> insideTheseVolumesWithThisSphere = new ArrayList<>();
	if (insideTheseVolumes != null)
	{
	    insideTheseVolumesWithThisSphere.addAll(insideTheseVolumes);
	}
	insideTheseVolumesWithThisSphere.add(new ClippingContainer(insideThat, insideThat.getRelatedProject()));

	return RvUtilPointCloud.getPoints(insideTheseVolumesWithThisSphere, spatialIndexingHelpers, outsideTheseVolumes,
		project, bFilteredWithMask, mask, null, 0, mapper, temporarilyLoadedOctreeNodes, voxelApproxSize,
		nbDepthLevelsToConsider);
    }

    /**
     * Returns the points inside a box built in seekingCartesian that spans the range minus to plus
     * half the width, minus to plus half the height, and zMin to zMax. Example: width 2 and height
     * 4 give x in [-1, 1] and y in [-2, 2]. It returns null when no octree context is given.
     */
    public static List<IRvSpatialIndexingRecord> getSlicePoints(RvCartesianSystem seekingCartesian, RvProject project,
	    double width, double height, double zMin, double zMax, RvOctreeContext octreeContext,
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes)
    {
	if (octreeContext == null)
	{
	    return null;
	}

	double halfWidth = 0.5 * width;
	double halfHeight = 0.5 * height;
	RvGenericBoxItem sliceArea = RvGenericBoxItem.createBox(seekingCartesian, project, -halfWidth, -halfHeight, zMin, halfWidth,
		halfHeight, zMax, "", 0, false, false, false, false, false);
	// The box is added to the context as an ISOLATE clipping before the read, and the
	// context-based getPoints selects nodes from the context's isolation volumes.
	octreeContext.addVolumeClipping(sliceArea, project, ClippingState.ISOLATE);

	// Passed as nbParentsFromLeafNode. The read runs with no task, a progress target of 0, and
	// Coord3D::new as the mapper.
	int defaultHierarchyLevel = 2;
	List<IRvSpatialIndexingRecord> ringPoints = RvUtilPointCloud.getPoints(
		octreeContext, project, defaultHierarchyLevel, null, 0, Coord3D::new,
		temporarilyLoadedOctreeNodes);

	// Removes the temporary box so that it does not remain in the context after the read.
	octreeContext.removeVolumeClipping(sliceArea);

	return ringPoints;
    }

    /**
     * Simulates the item as a point cloud using the given voxel size, coordinate precision and
     * random generator, then builds an octree from the result. A null item yields null records,
     * and that path returns false.
     */
    public static boolean createOctreeFromItem(Path workspaceFolder, Random randGen, double voxelSize, double coordPrecision,
	    RvDEItem item, Path rootFolderSIOC)
    {
	List<IRvSpatialIndexingRecord> records = item == null ? null : item.simulateToPointCloud(voxelSize, coordPrecision,
		randGen);
	return createOctreeFromPoints(workspaceFolder, records, rootFolderSIOC);
    }

    /**
     * Writes the records to an XYZ file at workspace/_tmp/flatList, then builds an octree into
     * rootFolderSIOC using workspace/_tmp/_tmp as scratch space, then deletes workspace/_tmp. It
     * returns false for empty records or when the file could not be written, signalled by a null
     * PropertyMap.
     */
    public static boolean createOctreeFromPoints(Path workspaceFolder, List<IRvSpatialIndexingRecord> records,
	    Path rootFolderSIOC)
    {
	if (RvUtil.isNullOrEmpty(records))
	{
	    return false;
	}

	// The bounding box is computed from the records and handed to the octree builder.
	RvBoundingBox bb = new RvBoundingBox();
	bb.add(records);

	CloudFileFormat format = CloudFileFormat.XYZ;

	AppPaths.createDirectories(workspaceFolder);
	Path workingPath = workspaceFolder.resolve("_tmp");
	Path cloudFilePath = workingPath.resolve("flatList" + format.getExtensionMain().getDotExt());
	PropertyMap mgr = RvPointCloudBaseSupportFields.createPointCloudFile(records, cloudFilePath, null, format);
	if (mgr == null)
	{
	    return false;
	}

	Path tmpFolder = workingPath.resolve("_tmp");
	AppPaths.createDirectories(tmpFolder);
	AppPaths.createDirectories(rootFolderSIOC);
	// The scratch and output folders are both created and then cleared before the build, so
	// earlier contents of rootFolderSIOC are not kept.
	AppPaths.clear(tmpFolder, true);
	AppPaths.clear(rootFolderSIOC, true);

	// The build runs synchronously with no task and a progress target of 100; its result is what
	// this method returns.
	boolean bSuccess = RvPointCloudIndexingOctree.createSIOCsync(cloudFilePath, format, tmpFolder,
		rootFolderSIOC, bb, null , 100 , null );
	// A failure to delete the working folder is only logged and does not change the returned
	// result.
	try
	{
	    FileUtils.deleteDirectory(workingPath.toFile());
	}
	catch (IOException e)
	{
	    Rvlog.logger.error("error in createOctreeFromItem");
	    Rvlog.logger.error(Rvlog.toString(e));
	}

	return bSuccess;
    }

    /**
     * Picks the cloud format from the file's extension. When that extension does not map to a
     * CloudFileFormat it returns false without creating or clearing any folder.
     */
    public static boolean createOctreeFromFile(Path workspaceFolder, Path srcCloudFilePath, Path rootFolderSIOC, RvTask task,
	    int progressPercentToReach)
    {
	RvFileExt ext = RvFileExt.of(srcCloudFilePath.toString());
	IFileExporterEnumValue f = FileFormatStyle.CLOUD.getByExt(ext);
	if (f instanceof CloudFileFormat)
	{
	    CloudFileFormat format = (CloudFileFormat) f;

	    AppPaths.createDirectories(workspaceFolder);
	    Path workingPath = workspaceFolder.resolve("_tmp");
	    Path tmpFolder = workingPath.resolve("_tmp");
	    AppPaths.createDirectories(tmpFolder);
	    AppPaths.createDirectories(rootFolderSIOC);
	    AppPaths.clear(tmpFolder, true);
	    AppPaths.clear(rootFolderSIOC, true);

	    // The source file is indexed in place, with no bounding box given, reporting progress on
	    // the task up to progressPercentToReach.
	    boolean bSuccess = RvPointCloudIndexingOctree.createSIOCsync(srcCloudFilePath, format, tmpFolder,
		    rootFolderSIOC, null , task, progressPercentToReach, null );
	    // Only the workspace's _tmp folder is deleted afterwards; the octree written to
	    // rootFolderSIOC is kept.
	    try
	    {
		FileUtils.deleteDirectory(workingPath.toFile());
	    }
	    catch (IOException e)
	    {
		Rvlog.logger.error("error in createOctreeFromItem");
		Rvlog.logger.error(Rvlog.toString(e));
	    }

	    return bSuccess;
	}
	return false;
    }
}
