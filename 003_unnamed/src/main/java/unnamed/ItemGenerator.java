/*
 * Detects a cylinder around a pivot point in a point cloud and can then stretch it along its axis
 * and turn it into a multi-vertex tube. runExport reads the detection job, sets up an
 * RvAlgoDetectionHelperCylinder from global settings and BuildOptions, and fires progress events
 * around a call to buildGroup. buildGroup calls buildItem, which calls buildFacedItem.
 * buildFacedItem finds an axis by trying candidate directions (collectNormals, collectDirections,
 * findBestCut) and fitting point slabs in parallel workers (collectNormalsItem,
 * solveLayoutParallel). fillSlice then extends each cylinder end band by band through searchSlice
 * and countSliceCrossings. The pipeline object carries shared state (log, result path, search
 * parameters, start direction and points, stretch and propagate flags), and most steps check
 * isTerminated so a cancelled job stops early.
 */
package unnamed;


import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.util.Pair;

import algo.detection.RvAlgoCircleSearchParameters;
import algo.detection.RvAlgoDetectionHelper;
import algo.detection.RvAlgoDetectionHelperCylinder;
import algo.detection.RvCircleSearchElement;
import algo.detection.RvCircleSearchResult;
import algo.detection.RvDetectionFactory;
import algo.detection.RvDetectionFactory.RvDetectionJob;
import algo.detection.RvMeanSquareFitParameters;
import algo.segmentation.RvCell2D;
import algo.segmentation.RvGrid2D;

import app.appstate.RvAppState;
import app.appstate.RvAppState.OperationType;
import app.appstate.RvSelectionManager;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemEvent;
import app.deitem.RvDEItemGroup;
import app.deitem.RvElementStatusFlag;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import app.project.RvProjectManager;
import app.site.RvTransformations;

import demolition.ClippingContainer;

import object.obj3d.volumes.RvGenericBoxItem;
import object.obj3d.volumes.RvGenericCylinderItem;
import object.obj3d.volumes.RvGenericTubeItem;

import octree.RvOctreeContext;
import octree.RvPointCloudOctreeNode;

import settings.RvAlgoSettings;

import tuples.Points;
import tuples.Vectors;

import util.debug.StopWatch;
import util.gen.RvHistogram;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvUtilGeom;
import util.graphics.RvUtilJava2D;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.pointcloud.RvPointCloudNormalCalculator;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

/**
 * Detects an item from the points of a message context and extends its ends slice by slice.
 */
public class ItemGenerator {

    /**
     * Indexed by constant positions (0 to 84) for every log text, label and file name in the
     * class; assigned once in the static block below.
     */
    private static final String[] _STR_TABLE;

    // Decodes the string table: length-prefixed chunks, each character XOR-ed with a block key and a position key.
    static {
        final String[] t = new String[85];
        int _si = 0;
        String _ss = "";
        int _se = "".length();
        int _sk = 0x1A;
        int _sp = -1;
        int blockKey = 20;
        boolean lastBlock = false;
        while (true) {
            _sp++;
            if (_ss.isEmpty()) break;
            char[] _la1 = _ss.substring(_sp, _sp + _sk).toCharArray();
            int _xi = 0;
            do {
                int positionKey;
                switch (_xi % 7) {
                    case 0:
                        positionKey = 15;
                        break;
                    case 1:
                        positionKey = 79;
                        break;
                    case 2:
                        positionKey = 22;
                        break;
                    case 3:
                        positionKey = 48;
                        break;
                    case 4:
                        positionKey = 81;
                        break;
                    case 5:
                        positionKey = 19;
                        break;
                    default:
                        positionKey = 33;
                        break;
                }
                _la1[_xi] = (char) (_la1[_xi] ^ (blockKey ^ positionKey));
                _xi++;
            } while (_xi < _la1.length);
            t[_si++] = new String(_la1).intern();
            _sp += _sk;
            if (_sp < _se) {
                _sk = _ss.charAt(_sp);
                continue;
            }
            if (lastBlock) {
                break;
            }
            _ss = "";
            _se = "".length();
            _sk = 19;
            _sp = -1;
            blockKey = 25;
            lastBlock = true;
        }
        // The field is assigned only after the loop ends, which is the single assignment a static
        // final field allows.
        _STR_TABLE = t;
    }

    /**
     * Global switch read by createArcItem: when true it tries five fixed centres through
     * CurveFactory instead of sampling directions.
     */
    public static boolean useSimpleBranch = false;
    /**
     * Passed by buildItem to buildFacedItem as its allowDuplicates argument.
     */
    public static boolean useAltBranch = false;

    public static final double minSpacingRatio = 0.08;
    public static final double maxSpacingRatio = 0.20;
    /**
     * Defined from the main pair, so both pairs always hold the same values.
     */
    public static final double minSpacingRatioAlt = minSpacingRatio;
    public static final double maxSpacingRatioAlt = maxSpacingRatio;
    public static final boolean verboseLogging = false;
    public static final boolean fastPathEnabled = true;
    public static final boolean skipValidation = false;

    /**
     * Runs one detection job and returns a status label, but only when BuildOptions.returnItem is
     * set; otherwise it returns null. The assert expects ctx.userData to be a BuildOptions. A
     * progress event with the DETECT phase is fired before detection and again after it. In
     * between, buildGroup does the work, and a non-null result is fitted, named, announced to its
     * group structure and optionally selected.
     */
    public static String runExport(RvDetectionJob ctx, int runNum, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> splitParts) {
        List<RvSpatialIndexingHelper> items = ctx.spatialIndexingHelpers;
        Points.Point3d startPos = ctx.pivot;
        RvProject proj = ctx.pivotRefProject;
        boolean isClosed = ctx.bFilteredWithMask;
        int padding = ctx.mask;
        Path exportPath = ctx.algoResultDirectory;
        Object optsObj = ctx.userData;
        RvGroupStructureNode docRef = ctx.parentGsNode;

        // The radius range settings are read once so the pipeline and any circle search parameters
        // built below share the same bounds.
        boolean fastPathFlag = RvAlgoSettings.bCylinderWithRadiusRange;
        double minSpacing = RvAlgoSettings.cylinderRadiusMin;
        double maxSpacing = RvAlgoSettings.cylinderRadiusMax;

        RvAlgoDetectionHelperCylinder pipeline = new RvAlgoDetectionHelperCylinder(ctx, fastPathFlag, minSpacing, maxSpacing);
        pipeline.setSearchPivot(startPos, proj);
        pipeline.addSpatialIndexingHelpers(items);
        pipeline.algoResultPath = exportPath;
        pipeline.calculatedCylinder = null;
        pipeline.initialized = true;
        // Default label of a table string plus the run number; a non-empty ctx.name replaces it
        // after a successful detection.
        String label = _STR_TABLE[29] + runNum;

        // Clears any anchor or earlier cylinder so a reused pipeline starts fresh; stretching and
        // propagation stay off unless BuildOptions turn them on.
        pipeline.anchor = null;
        pipeline.calculatedCylinder = null;
        pipeline.bTryToStrech = false;
        pipeline.bTryToPropagate = false;
        boolean addToScene = true;

        assert optsObj instanceof BuildOptions : _STR_TABLE[47];
        BuildOptions buildOpts = (optsObj instanceof BuildOptions bo) ? bo : null;

        if (buildOpts != null) {
            pipeline.bTryToStrech = buildOpts.slices;
            pipeline.bTryToPropagate = buildOpts.grouped;
            // A tube is built from a stretched cylinder, so asking for propagation forces
            // stretching on as well.
            if (pipeline.bTryToPropagate) {
                pipeline.bTryToStrech = true;
            }
            // The circle search parameters are rebuilt only when the radius range is enabled;
            // otherwise the pipeline keeps its own.
            if (fastPathFlag) {
                pipeline.circleSearchParam = new RvAlgoCircleSearchParameters(fastPathFlag, minSpacing, maxSpacing);
            }
            // sliceOptions is copied only together with startDir because collectNormals uses it as
            // the source project when transforming startDir into the detection project.
            if (buildOpts.startDir != null) {
                pipeline.startDir = buildOpts.startDir;
                pipeline.sliceOptions = buildOpts.sliceOptions;
            }
            // Start and end points are taken only as a pair; buildItem projects both onto the
            // found axis to trim the cylinder.
            if (buildOpts.startPoint != null && buildOpts.endPoint != null) {
                pipeline.startPoint = buildOpts.startPoint;
                pipeline.endPoint = buildOpts.endPoint;
                pipeline.startOffset = buildOpts.startOffset;
                pipeline.endOffset = buildOpts.endOffset;
            }
        }

        DetectionDetail detectionProgM0 = new DetectionDetail(ctx);
        detectionProgM0.setPhase(Phase.DETECT);
        // A job cancelled before detection reports DONE_FAIL and returns without touching the
        // pipeline further.
        if (ctx.isTerminated()) {
            detectionProgM0.setStatus(Status.DONE_FAIL);
            String cancelLabel = _STR_TABLE[21];
            ReportTask _msgTask0 = new ReportTask(detectionProgM0);
            RvDetectionFactory.fireEvent(_msgTask0);
            return buildOpts.returnItem ? cancelLabel : null;
        }

        detectionProgM0.setStatus(Status.ONGOING);
        ReportTask _msgTask1 = new ReportTask(detectionProgM0);
        RvDetectionFactory.fireEvent(_msgTask1);

        pipeline.log.append(_STR_TABLE[77], _STR_TABLE[6], true);

        // Stays null; the same null list is passed as the region list to buildGroup and
        // computeFitResults.
        List<RegionContainer> detectItems = null;
        StopWatch sw = new StopWatch();
        // BuildOptions.closed becomes groupIsClosed, which decides whether the first cylinder is
        // added to the project, and addToScene is always true here.
        RvDEItem result = buildGroup(pipeline, detectItems, isClosed, padding, docRef, splitParts,
                buildOpts.closed, addToScene, buildOpts.alignA, buildOpts.alignB, buildOpts.alignC, "\t");
        pipeline.log.append(_STR_TABLE[77], _STR_TABLE[72] + AppLog.formatMillis(sw.getElapsed()), true);

        DetectionDetail detectionProgM1 = new DetectionDetail(ctx);
        detectionProgM1.setPhase(Phase.DETECT);
        String resultLabel;
        // A null result covers both a failed detection and a cancellation seen inside buildGroup.
        if (result == null) {
            detectionProgM1.setStatus(Status.DONE_FAIL);
            resultLabel = _STR_TABLE[57];
        } else {
            pipeline.log.append(_STR_TABLE[77], _STR_TABLE[39], true);
            sw = new StopWatch();
            // The fit quality is measured against the same spatial index helpers used for
            // detection and stored on the item as metadata text.
            RvMeanSquareFitParameters valueObj = result.computeFitResults(pipeline.getSpatialIndexingHelpers(), detectItems, isClosed, padding);
            if (valueObj != null) {
                String spacingStr = valueObj.toString();
                result.addMetadata(_STR_TABLE[11], spacingStr, false);
                pipeline.log.append(_STR_TABLE[77], _STR_TABLE[84] + spacingStr, true);
            }
            pipeline.log.append(_STR_TABLE[77], _STR_TABLE[1] + AppLog.formatMillis(sw.getElapsed()), true);

            if (!CollectionUtils.isNullOrEmpty(ctx.name)) {
                label = ctx.name;
            }

            // For a cylinder, ctx.name is used as a MessageFormat pattern whose {0} receives the
            // diameter in inches with one decimal; with a null name the pattern is empty and so is
            // the label.
            if (result instanceof RvGenericCylinderItem) {
                double widthMetres = ((RvGenericCylinderItem) result).getDiameter(false);
                Measurement2 itemWidthMeasure = new Measurement2<>(LengthUnit.METRE, widthMetres);
                label = MessageFormat.format(ctx.name != null ? ctx.name : "",
                        itemWidthMeasure.to(LengthUnit.INCH).format(1));
            }

            result.name(label, true);

            // The modified event goes to the group node passed in the job, which may be null.
            if (result.getRelatedProject() != null && result.getRelatedProject().getGroupStructure() != null) {
                result.getRelatedProject().getGroupStructure().fireEvent(RvDEItemEvent.Type.GROUP_MODIFIED, docRef, false);
            }

            if (buildOpts.addToScene) {
                RvSelectionManager.getCurrent().selectElement(result);
            }

            detectionProgM1.setStatus(Status.DONE_SUCCESS);
            // A tube reports its total length and a segment count of vertices minus one, so a tube
            // with 4 computed vertices reports 3; any other result is treated as a cylinder with
            // count 1.
            double itemLength = (result instanceof RvGenericTubeItem) ?
                    ((RvGenericTubeItem) result).getTotalLength() :
                    ((RvGenericCylinderItem) result).getHeight(false);
            int itemCount = (result instanceof RvGenericTubeItem) ? (((RvGenericTubeItem) result).nbCalculatedVertices() - 1) : 1;
            detectionProgM1.setRatio(itemLength);
            detectionProgM1.setCount(itemCount);
            detectionProgM1.setResult(result);
            resultLabel = _STR_TABLE[4];
        }
        ReportTask _msgTask2 = new ReportTask(detectionProgM1);
        RvDetectionFactory.fireEvent(_msgTask2);
        AppLog.logger.debug(_STR_TABLE[65] + resultLabel);
        // The caller gets the label only on request, matching the cancelled path above.
        return buildOpts.returnItem ? resultLabel : null;
    }

    /**
     * Detects one cylinder, optionally stretches both ends, and optionally replaces it with a tube
     * grown by GroupLinker. With no group node given, the active group of the active project is
     * used, and the project is taken from that node. Returns null on failure or cancellation, the
     * cylinder when propagation is off, and otherwise the tube.
     */
    public static RvDEItem buildGroup(@NotNull RvAlgoDetectionHelperCylinder pipeline, List<RegionContainer> items,
                                      boolean isClosed, int padding,
                                      RvGroupStructureNode groupDocRef, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> splitParts,
                                      boolean groupIsClosed, boolean addToScene, boolean alignA, boolean alignB, boolean alignC, @NotNull String logPrefix) {
        StopWatch itemStopwatch = new StopWatch();
        RvGroupStructureNode effectiveDocRef = groupDocRef;
        if (effectiveDocRef == null) {
            RvProject calculator = RvSelectionManager.getActiveProject();
            RvDEItemGroup cursor = calculator != null ? calculator.getDE().getActiveGroup(true) : null;
            effectiveDocRef = cursor != null ? cursor.getGroupStructureNode() : null;
        }
        RvProject project = effectiveDocRef != null ? effectiveDocRef.getRelatedProject() : null;
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[43], true);
        // sliceLength -1.0 makes later steps try every pitch option, and isOrthoSlice false with
        // resample false makes buildItem return the bare cylinder without stretching or adding it.
        RvGenericCylinderItem result = buildItem(pipeline, items, isClosed, padding, -1.0, false, false, effectiveDocRef, splitParts, addToScene, alignA, alignB, alignC, logPrefix + "\t");
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[9] + AppLog.formatMillis(itemStopwatch.getElapsed()), true);
        if (result == null) {
            return null;
        }
        if (RvAlgoDetectionHelper.isTerminated(pipeline)) {
            return null;
        }
        // The cylinder joins the project only when the group is closed and the project has both a
        // DE and a group structure.
        if (groupIsClosed && project != null && project.getDE() != null && project.getGroupStructure() != null) {
            RvElementStatusFlag flags = new RvElementStatusFlag(alignA, alignB, alignC);
            project.getDE().processAddItem(result, effectiveDocRef, flags, addToScene, -1, null);
            project.getGroupStructure().fireEvent(RvDEItemEvent.Type.ITEM_ADDED, groupDocRef, false, result);
        }
        // Side 0 extends from the first end centre and side 1 from the second; groupIsClosed also
        // decides whether each band refreshes the item's shape and events.
        if (pipeline.bTryToStrech) {
            itemStopwatch = new StopWatch();
            Path grpSlicePath = pipeline.algoResultPath != null ? pipeline.algoResultPath.resolve(_STR_TABLE[78]) : null;
            for (int s = 0; s < 2; s++) {
                Path slicePath = grpSlicePath != null ? grpSlicePath.resolve(_STR_TABLE[69] + s).resolve(_STR_TABLE[52]) : null;
                fillSlice(s, result, items, pipeline.getSpatialIndexingHelpers(), pipeline.circleSearchParam, isClosed, padding, groupIsClosed, slicePath, pipeline, logPrefix + "\t");
            }
            pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[67] + AppLog.formatMillis(itemStopwatch.getElapsed()), true);
            // Logs the stretched centre, radius (half the diameter, three decimals) and height.
            String center = CollectionUtils.join(result.getCartesian().getOrigin(), " ");
            String height = CollectionUtils.formatDecimal(result.getDiameter(false) / 2, 3);
            String length = CollectionUtils.formatDecimal(result.getHeight(false), 3);
            String infoMsg = _STR_TABLE[59] + center + _STR_TABLE[63] + height + _STR_TABLE[53] + length;
            pipeline.log.append(_STR_TABLE[77], logPrefix + infoMsg, true);
        }
        if (!pipeline.bTryToPropagate) {
            return result;
        }
        if (RvAlgoDetectionHelper.isTerminated(pipeline)) {
            return null;
        }
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[45], true);
        itemStopwatch = new StopWatch();
        // The tube starts as two vertices at the cylinder's end centres with the cylinder's
        // radius, and the cylinder is then deleted through the application state.
        RvGenericTubeItem group = new RvGenericTubeItem(null, result.getRelatedProject());
        List<Points.Point3d> endpoints = new ArrayList<>();
        endpoints.add(result.getCenter_double(0, false));
        endpoints.add(result.getCenter_double(1, false));
        group.setGeometry_DUM(endpoints, 0.5f * result.getDiameter(false));
        group.doneCreating_DUM();
        List<RvDEItem> itemsToDelete = new ArrayList<>();
        itemsToDelete.add(result);
        if (RvAppState.getCurrent() != null) {
            RvAppState.getCurrent().processChangeInApplication(OperationType.DELETE_ITEMS, itemsToDelete);
        }
        // The tube goes under the original groupDocRef, not the fallback node, so it is added only
        // when the caller supplied a group.
        if (project != null && groupDocRef != null && project.getDE() != null && project.getGroupStructure() != null) {
            project.getDE().processAddItem(group, groupDocRef, new RvElementStatusFlag(result.isDrawnOn3DView(), result.isDrawnOnPovView(), result.isDrawnOnTopView()), addToScene, -1, null);
            project.getGroupStructure().fireEvent(RvDEItemEvent.Type.GROUP_MODIFIED, groupDocRef, false);
        }
        // A count of -1 from GroupLinker means linking failed: the tube is deleted again and null
        // is returned.
        int sliceCount = GroupLinker.link(pipeline, group, items, isClosed, padding, splitParts, true, true, true, logPrefix);
        if (sliceCount == -1) {
            itemsToDelete = new ArrayList<>();
            itemsToDelete.add(group);
            if (RvAppState.getCurrent() != null) {
                RvAppState.getCurrent().processChangeInApplication(OperationType.DELETE_ITEMS, itemsToDelete);
            }
            group = null;
        }
        if (group != null) {
            group.fireEventSpecificDataModified(false);
            group.fireEvent(RvDEItemEvent.Type.RECALCULATE_SHAPE, false);
        }
        return group;
    }

    /**
     * Detects a cylinder, optionally trims it to the requested start and end points, and either
     * writes the geometry into pipeline.anchor or keeps the new item. It stretches both ends only
     * when isOrthoSlice is true. The anchor must belong to the project of the resolved group node,
     * otherwise the job is marked DONE_FAIL.
     */
    public static RvGenericCylinderItem buildItem(@NotNull RvAlgoDetectionHelperCylinder pipeline, List<RegionContainer> items,
                                     boolean isClosed, int padding,
                                     double sliceLength, boolean isOrthoSlice, boolean resample,
                                     RvGroupStructureNode groupDocRef, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> splitParts,
                                     boolean addToScene, boolean alignA, boolean alignB, boolean alignC, @NotNull String logPrefix) {
        RvGenericCylinderItem anchorSrc = pipeline.anchor;
        RvGroupStructureNode effectiveDocRef = groupDocRef;
        // Group node fallback order: caller's node, then the anchor's group, then the active group
        // of the active project.
        if (effectiveDocRef == null) {
            if (anchorSrc != null && anchorSrc.getGroup() != null) {
                effectiveDocRef = anchorSrc.getGroup().getGroupStructureNode();
            } else {
                RvProject calculator = RvSelectionManager.getActiveProject();
                if (calculator != null) {
                    RvDEItemGroup cursor = calculator.getDE().getActiveGroup(true);
                    effectiveDocRef = cursor != null ? cursor.getGroupStructureNode() : null;
                }
            }
        }
        RvProject project = effectiveDocRef != null ? effectiveDocRef.getRelatedProject() : null;
        if (anchorSrc != null && anchorSrc.getRelatedProject() != project) {
            String errorMsg = logPrefix + _STR_TABLE[2];
            pipeline.log.append(_STR_TABLE[77], errorMsg, true);
            DetectionDetail.show(pipeline.job, Phase.DETECT, Status.DONE_FAIL, null, errorMsg);
            return null;
        }

        Points.Point3d anchor = pipeline.resolveOrigin(project);
        String startPt = anchor != null ? CollectionUtils.join(anchor, " ") : _STR_TABLE[27];
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[70] + startPt, true);
        StopWatch itemStopwatch = new StopWatch();
        // sliceLength becomes the scale of buildFacedItem; the -1.0 from buildGroup later makes
        // solveLayoutParallel try all pitch options.
        RvGenericCylinderItem item = buildFacedItem(pipeline, items, isClosed, padding, project, RvAlgoSettings.colinearityAngularThreshold, sliceLength, useAltBranch, splitParts, logPrefix + "\t");
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[81] + AppLog.formatMillis(itemStopwatch.getElapsed()), true);
        if (item == null) {
            return null;
        }
        if (RvAlgoDetectionHelper.isTerminated(pipeline)) {
            return null;
        }

        Points.Point3d orthoStart = pipeline.startOf(project);
        Points.Point3d orthoEnd = pipeline.endOf(project);
        // Each requested point is projected onto the axis through end 0; with the axis along z
        // from (0,0,0), a start point (0.2,0,1) gives local Z 1 and a new end at (0,0,1), while
        // the radius stays half the diameter.
        if (orthoStart != null && orthoEnd != null && !isOrthoSlice) {
            Points.Point3d basePt = item.getCenter_double(0, false);
            Vectors.Vector3d alignVec = item.getAxis_double(false);
            RvCartesianSystem alignFrame = new RvCartesianSystem();
            alignFrame.setOrigin(basePt);
            alignFrame.setVerticalAxis(alignVec, false);
            double startDist = alignFrame.getLocalZ(orthoStart.x, orthoStart.y, orthoStart.z);
            double endDist = alignFrame.getLocalZ(orthoEnd.x, orthoEnd.y, orthoEnd.z);
            Points.Point3d newOrtho0 = alignFrame.localToGlobal(0.0, 0.0, startDist);
            Points.Point3d newOrtho1 = alignFrame.localToGlobal(0.0, 0.0, endDist);
            item.set_DUM(newOrtho0, newOrtho1, 0.5 * item.getDiameter(false));
            item.makeShapeObsolete();
            item.calculateInnerFields();
        }

        if (RvAlgoDetectionHelper.isTerminated(pipeline)) {
            return null;
        }

        // With an anchor, only its geometry changes and the new item is dropped; the anchor events
        // fire only when resample is set.
        if (anchorSrc != null) {
            Points.Point3d tgt0 = item.getCenter_double(0, false);
            Points.Point3d tgt1 = item.getCenter_double(1, false);
            anchorSrc.set_DUM(tgt0, tgt1, 0.5 * item.getDiameter(false));
            anchorSrc.makeShapeObsolete();
            anchorSrc.calculateInnerFields();
            if (resample) {
                anchorSrc.fireEvent(RvDEItemEvent.Type.RECALCULATE_SHAPE, false);
                anchorSrc.fireEvent(RvDEItemEvent.Type.STRUCTURE_MODIFIED, false);
            }
        } else {
            // A new item always gets the status flags, but it is added to the project only when
            // resample is set and the project has a DE and a group structure.
            RvElementStatusFlag flags = new RvElementStatusFlag(alignA, alignB, alignC);
            item.setStatusFlag(flags);
            if (resample && project != null && project.getDE() != null && project.getGroupStructure() != null) {
                project.getDE().processAddItem(item, effectiveDocRef, flags, addToScene, -1, null);
                project.getGroupStructure().fireEvent(RvDEItemEvent.Type.ITEM_ADDED, effectiveDocRef, false, item);
            }
        }

        RvGenericCylinderItem resultItem = anchorSrc != null ? anchorSrc : item;
        // Without an ortho slice the item is returned unstretched.
        if (!isOrthoSlice) {
            return resultItem;
        }

        itemStopwatch = new StopWatch();
        Path resampleDir = pipeline.algoResultPath != null ? pipeline.algoResultPath.resolve(_STR_TABLE[28]) : null;
        // Both ends are stretched, with a cancellation check before each; fillSlice receives
        // resample as its addToScene flag.
        for (int s = 0; s < 2; s++) {
            if (RvAlgoDetectionHelper.isTerminated(pipeline)) {
                return null;
            }
            Path slicePath = resampleDir != null ? resampleDir.resolve(_STR_TABLE[24] + s).resolve(_STR_TABLE[3]) : null;
            fillSlice(s, resultItem, items, pipeline.getSpatialIndexingHelpers(), pipeline.circleSearchParam, isClosed, padding, resample, slicePath, pipeline, logPrefix + "\t");
        }
        String resampleTime = AppLog.formatMillis(itemStopwatch.getElapsed());
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[71] + resampleTime, true);
        return resultItem;
    }

    /**
     * Single-seed form of sampleDirectionsFrom.
     */
    private static List<RvCartesianSystem> sampleDirections(@NotNull Vectors.Vector3d primary, Points.Point3d origin, double spacing, double coneHalfAngle,
                                                  int jitterCount, boolean addAxes, boolean addJittered) {
        List<Vectors.Vector3d> seeds = new ArrayList<>();
        seeds.add(primary);
        return sampleDirectionsFrom(seeds, origin, spacing, coneHalfAngle, jitterCount, addAxes, addJittered);
    }

    /**
     * Builds one frame per candidate direction: the non-null seeds, then optionally the six axis
     * directions (+z, -z, -x, +x, -y, +y), then optionally jitterCount samples within
     * coneHalfAngle of each seed. Each frame's z axis is the direction, and its origin is the
     * given origin moved by spacing along that axis; for example, direction (1,0,0) with spacing
     * 0.3 from (0,0,0) places the origin at (0.3,0,0).
     */
    private static List<RvCartesianSystem> sampleDirectionsFrom(@Nullable List<Vectors.Vector3d> seeds, Points.Point3d origin, double spacing,
                                                     double coneHalfAngle, int jitterCount, boolean addAxes, boolean addJittered) {
        List<RvCartesianSystem> result = new ArrayList<>();
        int validCount = 0;
        // Counted first so the copy loop runs only when at least one non-null seed exists.
        for (Vectors.Vector3d s : seeds) {
            if (s != null) {
                validCount++;
            }
        }
        List<Vectors.Vector3d> allDirs = new ArrayList<>();
        if (validCount > 0) {
            for (Vectors.Vector3d seed : seeds) {
                if (seed != null) {
                    VectorUtil.add(seed, allDirs, false);
                }
            }
        }
        if (addAxes) {
            VectorUtil.add(new Vectors.Vector3d(0.0F, 0.0F, 1.0F), allDirs, false);
            VectorUtil.add(new Vectors.Vector3d(0.0F, 0.0F, -1.0F), allDirs, false);
            VectorUtil.add(new Vectors.Vector3d(-1.0F, 0.0F, 0.0F), allDirs, false);
            VectorUtil.add(new Vectors.Vector3d(1.0F, 0.0F, 0.0F), allDirs, false);
            VectorUtil.add(new Vectors.Vector3d(0.0F, -1.0F, 0.0F), allDirs, false);
            VectorUtil.add(new Vectors.Vector3d(0.0F, 1.0F, 0.0F), allDirs, false);
        }
        if (addJittered) {
            if (!RvUtil.isNullOrEmpty(seeds)) {
                for (Vectors.Vector3d seed : seeds) {
                    if (seed == null) {
                        continue;
                    }
                    Vectors.Vector3d[] sampled = VectorUtil.sample(jitterCount, seed, coneHalfAngle, true);
                    for (Vectors.Vector3d s : sampled) {
                        VectorUtil.add(s, allDirs, true);
                    }
                }
            } else {
                // Without seeds, sample around no preferred direction.
                Vectors.Vector3d[] sampled = VectorUtil.sample(jitterCount, null, coneHalfAngle, true);
                for (Vectors.Vector3d s : sampled) {
                    VectorUtil.add(s, allDirs, true);
                }
            }
        }
        // Frames are produced in the order the directions were collected, so seeds are tried first
        // by callers that stop at the first good fit.
        for (Vectors.Vector3d d : allDirs) {
            RvCartesianSystem frame = new RvCartesianSystem();
            frame.setVerticalAxis(d, true);
            frame.setOrigin(RvUtilGeom.additionne(origin, frame.axisZ_double(), spacing));
            result.add(frame);
        }
        return result;
    }

    /**
     * Extends one end of target outward along its axis band by band, and returns true only if the
     * total extension is non-zero. The radius is half the diameter, and the search length is
     * derived from it. Side 0 moves opposite to the item's axis, side 1 along it. Each band's
     * circle centres are added to a growing point list that starts with both end centres, so the
     * direction of each new band is refit from everything found so far.
     */
    public static boolean fillSlice(int side, @NotNull RvGenericCylinderItem target, List<RegionContainer> items, List<RvSpatialIndexingHelper> probes,
                                     RvAlgoCircleSearchParameters options, boolean isClosed, int padding, boolean addToScene, Path slicePath, RvAlgoDetectionHelper cancel, @NotNull String logPrefix) {
        RvProject targetProj = target.getRelatedProject();
        double preserveLength = target.getDiameter(false) / 2;
        double tolerance = SpacingMath.searchLength(preserveLength);
        Points.Point3d t0 = target.getCenter_double(0, false);
        Points.Point3d t1 = target.getCenter_double(1, false);
        Vectors.Vector3d verticalDiagNorm = target.getAxis_double(false);
        Points.Point3d startPt = (side == 0) ? t0 : t1;
        Vectors.Vector3d outwardsDiagNorm = (side == 0) ? new Vectors.Vector3d(-verticalDiagNorm.x, -verticalDiagNorm.y, -verticalDiagNorm.z) : new Vectors.Vector3d(verticalDiagNorm);
        RvCartesianSystem advanceFrame = new RvCartesianSystem();
        advanceFrame.setOrigin(startPt);
        advanceFrame.setVerticalAxis(outwardsDiagNorm, true);
        double totalExtension = 0.0;
        int minSegSamples = 0;
        int totalSamples = 0;
        String originMeta = logPrefix + _STR_TABLE[25] + side;
        if (cancel != null && cancel.log != null) {
            cancel.log.append(_STR_TABLE[77], originMeta, true);
        }
        List<Points.Point3d> actualPoints = new ArrayList<>();
        actualPoints.add(t0);
        actualPoints.add(t1);
        StopWatch itemStopwatch = new StopWatch();
        // Keeps extending while the last band reached its final bucket.
        while (true) {
            if (RvAlgoDetectionHelper.isTerminated(cancel)) {
                return false;
            }
            // totalSamples is passed as the band index, used only in log and debug file names.
            SliceBand band = searchSlice(advanceFrame, preserveLength, targetProj, totalExtension, tolerance, totalSamples, items,
                    probes, isClosed, padding, slicePath, cancel != null ? cancel.log : null, logPrefix);
            // A null band means no points or no room to extend, which ends the loop at the current
            // length.
            if (band == null) {
                break;
            }
            for (RvCircleSearchElement point : band.points) {
                actualPoints.add(point.getCenter());
            }
            RvCartesianSystem chosen = FrameUtil.merge(actualPoints);
            // A band that stopped before its last bucket hit an obstacle or a gap, so it is the
            // final band.
            minSegSamples = band.stopIndex() != band.bucketCount() - 1 ? 1 : 0;
            advanceFrame = new RvCartesianSystem(band.frame());
            // When circles were found, the refit frame is used instead, with its origin moved
            // along its axis by the local Z of the start point, so distances keep counting from
            // that end.
            if (chosen != null && band.points != null && band.points.size() > 0) {
                RvCartesianSystem merged = new RvCartesianSystem(chosen);
                double overshoot = merged.getLocalZ(startPt);
                merged.setOrigin(RvUtilGeom.additionne(merged.getOrigin(), merged.axisZ_double(), overshoot));
                advanceFrame = merged;
            }
            totalExtension += band.extension();
            // The end is always placed from the original start point plus the running total, not
            // from the previous end.
            target.setEndpoint(side, RvUtilGeom.additionne(startPt, advanceFrame.axisZ_double(), totalExtension));
            target.makeShapeObsolete();
            // Recalculation and events run only when addToScene is set; otherwise only the shape
            // is marked obsolete.
            if (addToScene) {
                target.calculateInnerFields();
                target.fireEvent(RvDEItemEvent.Type.RECALCULATE_SHAPE, false);
                target.fireEventSpecificDataModified(false);
            }
            totalSamples++;
            if (minSegSamples != 0) {
                break;
            }
        }
        long totalTime = itemStopwatch.getElapsed();
        String extStr = CollectionUtils.formatDecimal(totalExtension, 2);
        String timeStr = AppLog.formatMillis(totalTime);
        String msg = logPrefix + _STR_TABLE[20] + side + _STR_TABLE[38] + extStr + _STR_TABLE[55] + timeStr;
        // The per-unit time divides total milliseconds by the extension, so 500 ms over an
        // extension of 2.5 logs 200 ms; it is skipped at zero extension to avoid dividing by zero.
        if (totalExtension != 0.0) {
            String remStr = AppLog.formatMillis((long) ((float) totalTime / (float) totalExtension));
            msg += _STR_TABLE[16] + remStr + _STR_TABLE[61];
        }
        if (cancel != null && cancel.log != null) {
            cancel.log.append(_STR_TABLE[77], msg, true);
        }
        if (totalExtension != 0.0) {
            return true;
        }
        return false;
    }

    /**
     * Examines one band beyond the current end and returns how far it can extend plus the circles
     * fitted inside it, or null when nothing can be gained. Points are gathered in an inflated
     * cylinder between offset and offset plus tolerance along the frame axis. countSliceCrossings
     * picks a stop bucket, and the band up to that bucket is cut into thin slabs, each searched
     * for a circle.
     */
    private static SliceBand searchSlice(@NotNull RvCartesianSystem startFrame, double itemLength, RvProject proj, double offset, double tolerance,
                                             int refItemIdx, List<RegionContainer> featuresVar, List<RvSpatialIndexingHelper> probes, boolean addToScene, int padding,
                                             Path slicePath, Accessory log, @NotNull String logPrefix) {
        double pixelSize = SpacingMath.stepSize(itemLength);
        RvCartesianSystem slicePathFrame = new RvCartesianSystem(startFrame);
        // The bucket window is sampleLength over the step, raised to
        // stretchActionNbStepsStopCriteria when smaller.
        int nSamples = (int) (SpacingMath.sampleLength(itemLength) / pixelSize);
        if (nSamples < RvAlgoSettings.stretchActionNbStepsStopCriteria) {
            nSamples = RvAlgoSettings.stretchActionNbStepsStopCriteria;
        }
        // Number of buckets in the band; countSliceCrossings derives the same count from the
        // tolerance and pixel size passed to it.
        int nRefPoints = (int) (tolerance / pixelSize);
        slicePathFrame.getOrigin();
        List<IRvSpatialIndexingRecord> dirs = computeSliceLines(slicePathFrame, proj, itemLength, offset, tolerance, featuresVar, probes, addToScene, padding, pixelSize, 1);
        if (RvUtil.isNullOrEmpty(dirs)) {
            return null;
        }
        RvCartesianSystem incoming = new RvCartesianSystem(slicePathFrame);
        incoming.setOrigin(RvUtilGeom.additionne(slicePathFrame.getOrigin(), slicePathFrame.axisZ_double(), offset));
        // Arguments are remapped here: tolerance becomes the histogram span, pixelSize the bucket
        // width, and ratioCylinderRadiusNeighborhood the shell width factor.
        int modeResult = countSliceCrossings(incoming, itemLength, refItemIdx, dirs, tolerance, pixelSize, pixelSize, nSamples, RvAlgoSettings.ratioCylinderRadiusNeighborhood, slicePath, log, logPrefix + "\t");
        // Stop bucket 0 means the band offers no usable length; -1 means no stop was found, so the
        // whole band is used.
        if (modeResult == 0) {
            return null;
        }
        if (modeResult == -1) {
            modeResult = nRefPoints - 1;
        }
        double modeDist = modeResult * pixelSize;
        double lineLength = SpacingMath.lineLength(itemLength);
        double samplePitch = SpacingMath.samplePitch(itemLength);
        // The band's interior (tolerance minus two pitches) is split into six steps. With
        // tolerance 1.0 and pitch 0.1 each step is about 0.133, and a stop at 0.8 gives (0.8 -
        // 0.1) / 0.133 = 5 slabs starting at 0, 0.133, 0.267, 0.4 and 0.533.
        double positionBudget = (tolerance - samplePitch - samplePitch) / 6;
        int nStartups = (int) ((modeDist - samplePitch) / positionBudget);
        List<RvCircleSearchElement> candidates = new ArrayList<>();
        for (int i = 0; i < nStartups; i++) {
            double startDist = positionBudget * i;
            List<IRvSpatialIndexingRecord> crossPoints = new ArrayList<>();
            List<Integer> crossPointsIdx = new ArrayList<>();
            for (int j = 0; j < dirs.size(); j++) {
                Points.Point3d pos = dirs.get(j).getCoordsD();
                double pdist = incoming.getLocalZ(pos);
                // Points between startDist and startDist plus one pitch along the axis are
                // flattened into the slab's plane, keeping their indices in dirs.
                if (pdist > startDist && pdist < startDist + samplePitch) {
                    double px = incoming.getLocalX(pos);
                    double py = incoming.getLocalY(pos);
                    crossPoints.add(new IRvSpatialIndexingRecord.SimpleCoord2D(px, py));
                    crossPointsIdx.add(j);
                }
            }
            RvCartesianSystem candidatePlane = new RvCartesianSystem(incoming);
            candidatePlane.setOrigin(RvUtilGeom.additionne(incoming.getOrigin(), incoming.axisZ_double(), startDist));
            double curveParam = RvAlgoSettings.circleScoreThreshold;
            String traceMeta = _STR_TABLE[60] + refItemIdx + _STR_TABLE[76] + i;
            RvCircleSearchResult tracer = RvCircleSearchResult.findCirclesInClippingPolygon(candidatePlane, lineLength, lineLength, crossPoints, crossPointsIdx, curveParam, itemLength, slicePath, traceMeta, false, null,
                    SpacingMath.stepSize(itemLength), SpacingMath.lowerMargin(itemLength), SpacingMath.upperMargin(itemLength), RvAlgoSettings.circleSearchNbPointsMin);
            // Of the circles found in the slab, only the one nearest the axis at (0,0) is kept.
            RvCircleSearchElement result = tracer != null ? tracer.getClosestToUV(0.0, 0.0) : null;
            if (result != null) {
                candidates.add(result);
            }
        }
        return new SliceBand(slicePathFrame, offset, modeDist, pixelSize, nRefPoints, modeResult, candidates);
    }

    /**
     * Builds a CandidateSet for one plane of probes and returns null when there are no probes. The
     * tolerance is the step size derived from offset. When savePath is given, the directory is
     * created and two image and two label files are registered under it.
     */
    public static CandidateSet createLayout(RvCartesianSystem incoming, double itemLength, double preserveLength, List<IRvSpatialIndexingRecord> probes,
                                        String filename, double offset, double distance, double d, Points.Point3d bestCircle,
                                        boolean aligned, Path savePath, double biasDist, double lowFirst) {
        if (RvUtil.isNullOrEmpty(probes)) {
            return null;
        }
        double tolerance = SpacingMath.stepSize(offset);
        CandidateSet solution = new CandidateSet(incoming, filename, itemLength, preserveLength, tolerance, biasDist, probes);
        boolean useCircle = aligned;
        solution.setFlag(useCircle);

        solution.configure(offset, distance, d, savePath, lowFirst, bestCircle);

        solution.setCenter(bestCircle);

        if (savePath != null) {
            AppPaths.ensureDir(savePath);
            solution.addImage(savePath.resolve(_STR_TABLE[82]).toString(), 0);
            solution.addImage(savePath.resolve(_STR_TABLE[7]).toString(), 1);
            solution.addLabel(savePath.resolve(_STR_TABLE[64]).toString(), 0);
            solution.addLabel(savePath.resolve(_STR_TABLE[33]).toString(), 1);
        }
        return solution;
    }

    /**
     * The width value goes where other callers pass half a diameter.
     */
    public static RvGenericCylinderItem createSegmentItem(Points.Point3d start, Points.Point3d end, RvProject project, double width) {
        RvGenericCylinderItem line = new RvGenericCylinderItem(null, project);
        line.set_DUM(start, end, width);
        line.doneCreating_DUM();
        return line;
    }

    /**
     * Searches for a cylinder near the segment from a to b and returns the first one found, or
     * null. With useSimpleBranch, centres are tried at distances -5, -3, -1, 1 and 3 times
     * scaleFactor along delta, each with a 45-degree cone. Otherwise, directions within 90 degrees
     * of delta plus the six axes are tried from a centre one scaleFactor along delta.
     */
    public static RvGenericCylinderItem createArcItem(Points.Point3d a, Points.Point3d b, double scaleFactor,
                                         RvProject project, RvGroupStructureNode item, @NotNull RvAlgoDetectionHelperCylinder pipeline, List<RegionContainer> items, boolean isClosed, int padding,
                                         Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> splitParts, int depth, Path exportPath, @NotNull String logPrefix) {
        Vectors.Vector3d delta = RvUtilGeom.vecteur(a, b);

        RvCartesianSystem normalsFrame = new RvCartesianSystem();
        Vectors.Vector3d flipped = RvUtilGeom.vecteur(b, a);
        normalsFrame.setVerticalAxis(flipped, false);
        normalsFrame.setOrigin(a);
        String deltaRotDeg = "";

        Accessory log = pipeline.log;
        String pointStr = CollectionUtils.join(a, " ");
        log.append(_STR_TABLE[32], logPrefix + _STR_TABLE[35] + depth + _STR_TABLE[40] + pointStr, true);

        RvGenericCylinderItem result = null;
        if (useSimpleBranch) {
            double splineHeight = 5.0;
            double spanScale = 2.0 * splineHeight;
            int steps = 5;
            double ds = spanScale / steps;
            for (int i = 0; i < steps; i++) {
                double dist = -splineHeight + i * ds;
                Points.Point3d splineCenter = RvUtilGeom.additionne(a, delta, dist * scaleFactor);
                result = CurveFactory.create(splineCenter, delta, 0.7853981633974483, scaleFactor, pipeline.getSpatialIndexingHelpers(), items, project, item, isClosed, padding, exportPath, deltaRotDeg, pipeline.circleSearchParam, pipeline.log, logPrefix);
                if (result != null) {
                    return result;
                }
            }
            return result;
        }

        Points.Point3d center = RvUtilGeom.additionne(a, delta, 1.0 * scaleFactor);
        Vectors.Vector3d deltaDir = new Vectors.Vector3d(delta);
        deltaDir.normalize();
        // Each frame's origin lies 1.5 × scaleFactor from the centre along its own direction, with
        // one jittered sample per seed.
        List<RvCartesianSystem> positions = sampleDirections(deltaDir, center, 1.5 * scaleFactor, 1.5707963267948966, 1, true, true);

        List<RvCartesianSystem> normals = new ArrayList<>();

        // Keeps only directions that do not point back against the segment.
        for (RvCartesianSystem pos : positions) {
            double pdot = RvUtilGeom.produitScalaire(pos.axisZ_double(), deltaDir);
            // The small negative tolerance keeps directions that are perpendicular to delta up to
            // rounding.
            if (pdot < -RvAlgoSettings.EPSILON) {
                continue;
            }
            normals.add(pos);
        }

        // inanchorPos false and useTriple false make collectNormalsItem orient each normal toward
        // a and give the solver no preferred centre.
        result = collectNormalsItem(normals, project, pipeline, items, isClosed, padding, scaleFactor, a, false, false, deltaRotDeg, exportPath, splitParts, pipeline.log, "\t" + logPrefix);

        return result;
    }

    /**
     * Tries each candidate frame in order and returns a cylinder from the best slab fit, or null.
     * A frame's points are gathered in a box lineLength wide on each side and angularEps thick.
     * The frame with the most fitted points wins, and the search stops as soon as a fit reaches
     * cylinderNbCirclesMin points.
     */
    private static RvGenericCylinderItem collectNormalsItem(List<RvCartesianSystem> normals, RvProject project, @NotNull RvAlgoDetectionHelperCylinder pipeline,
                                        List<RegionContainer> items, boolean isClosed, int padding,
                                        double scaleFactor, @NotNull Points.Point3d refPoint,
                                        boolean inanchorPos, boolean useTriple, String deltaRotDeg, Path exportPath, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> splitParts, Accessory log, @NotNull String logPrefix) {
        List<RvSpatialIndexingHelper> probes = pipeline.getSpatialIndexingHelpers();
        int minShift = RvAlgoSettings.cylinderNbCirclesMin;
        double spacing = SpacingMath.stepSize(scaleFactor);
        double angularEps = SpacingMath.arcHeight(scaleFactor, inanchorPos);
        double lineLength = SpacingMath.lineLength(scaleFactor);
        Path branchesPath = exportPath != null ? exportPath.resolve(deltaRotDeg + _STR_TABLE[36]) : null;
        if (branchesPath != null) {
            AppPaths.ensureDir(branchesPath);
        }
        AppPaths.clean(branchesPath, false);
        CandidateSet bestSolution = null;
        int nIter = -1;
        for (RvCartesianSystem normalFrame : normals) {
            if (RvAlgoDetectionHelper.isTerminated(pipeline)) {
                return null;
            }
            nIter++;
            Vectors.Vector3d flippedNormal;
            // With useTriple the frame axis is used as it is; otherwise it is negated when its dot
            // product with the vector from the frame origin toward refPoint is negative.
            if (useTriple) {
                flippedNormal = normalFrame.axisZ_double();
            } else {
                double determinant = RvUtilGeom.produitScalaire(RvUtilGeom.vecteur(normalFrame.getOrigin(), refPoint), normalFrame.axisZ_double());
                flippedNormal = new Vectors.Vector3d(normalFrame.axisZ_double());
                if (determinant < 0.0) {
                    flippedNormal.negate();
                }
            }
            String logSuffix = CollectionUtils.join(normalFrame.axisZ_double(), "");
            String filename = _STR_TABLE[15] + nIter + "" + logSuffix;
            Path branchIterPath = branchesPath != null ? branchesPath.resolve(filename) : null;
            RvCartesianSystem testFrame = new RvCartesianSystem();
            testFrame.setVerticalAxis(flippedNormal, true);
            testFrame.setOrigin(normalFrame.getOrigin());
            RvGenericBoxItem circleShape = RvGenericBoxItem.createBox(testFrame, project, lineLength / 2.0, lineLength / 2.0, angularEps / 2.0);

            List<RegionContainer> elements = new ArrayList<>();
            elements.add(new ClippingContainer(circleShape));

            List<IRvSpatialIndexingRecord> columns = RvUtilPointCloud.getPoints(elements, probes, items, project, isClosed, padding, null, 0, IRvSpatialIndexingRecord.Coord3D::new, splitParts, spacing, 1);
            if (RvAlgoDetectionHelper.isTerminated(pipeline)) {
                return null;
            }

            if (branchIterPath != null) {
                CollectionUtils.ensureFile(branchIterPath, filename, true);
            }

            // scaleFactor is passed as the solver's length; buildFacedItem passes -1.0 from
            // buildGroup, which makes the solver try every pitch option. refPoint becomes the
            // preferred centre only when inanchorPos is set.
            CandidateSet solution = solveLayoutParallel(testFrame, columns, scaleFactor, inanchorPos ? refPoint : null, useTriple, branchIterPath, filename);
            if (solution == null) {
                continue;
            }

            Pair<Points.Point3d[], Double> answer = solution.result();
            List<?> bestMiddlePoints = solution.points();
            if (answer == null || bestMiddlePoints == null) {
                continue;
            }
            RvUtilGeom.vecteur(answer.getKey()[1], answer.getKey()[0]);

            // Ties keep the earlier frame, so seeds placed first in the list win ties.
            if (bestSolution == null || bestMiddlePoints.size() > bestSolution.points().size()) {
                bestSolution = solution;
            }
            if (bestSolution.points().size() >= minShift) {
                break;
            }
        }

        // A best fit below the minimum point count is discarded even if it was the only one.
        if (bestSolution != null && bestSolution.result() != null && bestSolution.points().size() >= minShift) {
            int nItems = bestSolution.points().size();
            String msg = logPrefix + _STR_TABLE[8] + nItems + _STR_TABLE[66];
            if (log != null) {
                log.append(_STR_TABLE[77], msg, true);
            }
            Points.Point3d[] keyPair = bestSolution.result().getKey();
            Points.Point3d p0 = keyPair[0];
            Points.Point3d p1 = keyPair[1];

            // A positive scaleFactor sets the width directly; the -1.0 case falls back to the
            // fitted value stored with the result.
            double gap = scaleFactor > 0.0 ? scaleFactor : bestSolution.result().getValue();
            return createSegmentItem(p0, p1, project, gap);
        }

        return null;
    }

    /**
     * Fits a local plane at itemPoint, flattens the points within 0.02 × scaleFactor of it onto a
     * grid with cell size scaleFactor, and keeps the connected forms around the origin cell as a
     * SliceTrace. Returns null when sampling, normal fitting, the form lookup or the point
     * collection gives nothing. Debug output draws the trace's two lines over the form image.
     */
    private static Pair<RvCartesianSystem, SliceTrace> findBestCut(@NotNull Points.Point3d itemPoint, RvProject project, List<IRvSpatialIndexingRecord> vertices,
                                                       double scaleFactor, Path debugPath) {
        double areaSearchR = 0.02 * scaleFactor;
        int sampleCount = RvAlgoSettings.nbPtsMinNeededForNormalCalculation;
        // The sampler may return up to three times the minimum needed for a normal, so the fit has
        // spare points.
        int sampleLimit = 3 * sampleCount;
        List samples = PointSampler.sample(itemPoint, project, 100, scaleFactor, vertices, sampleLimit);

        if (samples == null) {
            AppLog.logger.error(_STR_TABLE[5]);
            return null;
        }

        RvPointCloudNormalCalculator fit = RvPointCloudNormalCalculator.getLocalNormal(samples, sampleCount, true);
        if (fit == null || fit.normal == null) {
            AppLog.logger.debug(_STR_TABLE[37]);
            return null;
        }

        RvCartesianSystem frame = new RvCartesianSystem();
        frame.setOrigin(itemPoint);
        frame.setVerticalAxis(fit.normal, false);
        double gridSizeU = 0.0;
        double gridSizeV = 0.0;
        List<Points.Point2d> planeSamples = new ArrayList<>();
        for (IRvSpatialIndexingRecord ip : vertices) {
            if (Math.abs(frame.getLocalZ(ip.getXD(), ip.getYD(), ip.getZD())) > areaSearchR) {
                continue;
            }
            double u = frame.getLocalX(ip.getXD(), ip.getYD(), ip.getZD());
            double v = frame.getLocalY(ip.getXD(), ip.getYD(), ip.getZD());
            planeSamples.add(new Points.Point2d(u, v));
            if (Math.abs(u) > gridSizeU) {
                gridSizeU = Math.abs(u);
            }
            if (Math.abs(v) > gridSizeV) {
                gridSizeV = Math.abs(v);
            }
        }
        double gridWidth = 2.0 * gridSizeU;
        double gridHeight = 2.0 * gridSizeV;
        // The grid spans twice the largest |u| and |v| plus margins; with a largest u of 0.5 and a
        // scale of 0.1, the origin is at -0.7 and the width is ceil(1.0 / 0.1) + 3 = 13 cells.
        Points.Point2f originPoint = new Points.Point2f(-(float) gridSizeU - 2.0F * (float) scaleFactor, -(float) gridSizeV - 2.0F * (float) scaleFactor);
        int imageWidth = (int) Math.ceil(gridWidth / scaleFactor) + 3;
        int imageHeight = (int) Math.ceil(gridHeight / scaleFactor) + 3;
        RvGrid2D layout = new RvGrid2D(originPoint, imageWidth, imageHeight, scaleFactor, false);
        layout.setSourceData(planeSamples, 1, null, false, true);
        layout.fillUnitGapsAndReIdentifyDistinctForms();
        Points.Point2i centerCell = layout.getConcernedCellIndex(0.0, 0.0);
        int searchSize = 1;
        // Only forms reachable within one cell of the centre cell are kept, so distant clusters in
        // the same slab are ignored.
        List<Integer> cellIds = layout.getRetainedFormIds(centerCell.x, centerCell.y, searchSize, searchSize);
        if (RvUtil.isNullOrEmpty(cellIds)) {
            AppLog.logger.debug(_STR_TABLE[18]);
            return null;
        }
        List<Points.Point2d> cellPoints = new ArrayList<>();
        for (Integer cellId : cellIds) {
            List<RvCell2D> cellSamples = layout.distinctForms().get(cellId);
            if (RvUtil.isNullOrEmpty(cellSamples)) {
                continue;
            }
            for (RvCell2D sample : cellSamples) {
                List<Integer> indices = sample.getPoints();
                if (RvUtil.isNullOrEmpty(indices)) {
                    continue;
                }
                for (Integer index : indices) {
                    // Cells hold indices into planeSamples, so the list must not be reordered
                    // between filling the grid and this lookup.
                    cellPoints.add(planeSamples.get(index));
                }
            }
        }
        if (RvUtil.isNullOrEmpty(cellPoints)) {
            AppLog.logger.debug(_STR_TABLE[73]);
            return null;
        }
        SliceTrace trace = new SliceTrace(cellPoints);
        if (debugPath != null) {
            int jpgWidth = layout.nbCellsX();
            int jpgHeight = layout.nbCellsY();
            BufferedImage colorized = layout.getTopologyFormsImage(layout.distinctForms(), jpgWidth, jpgHeight, 50);
            BufferedImage displayed = new BufferedImage(jpgWidth, jpgHeight, colorized.getType());
            Graphics2D g2d = displayed.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2d.drawImage(colorized, 0, 0, jpgWidth, jpgHeight, null);

            // Image rows grow downwards, so the cell rows are flipped.
            Points.Point2d firstStart = trace.firstStart();
            Points.Point2d firstEnd = trace.firstEnd();
            Points.Point2i firstStartCell = layout.getConcernedCellIndex(firstStart.x, firstStart.y);
            Points.Point2i firstEndCell = layout.getConcernedCellIndex(firstEnd.x, firstEnd.y);
            Points.Point2d firstStartPx = new Points.Point2d(firstStartCell.x, jpgHeight - 1 - firstStartCell.y);
            Points.Point2d firstEndPx = new Points.Point2d(firstEndCell.x, jpgHeight - 1 - firstEndCell.y);

            Points.Point2d secondStart = trace.secondStart();
            Points.Point2d secondEnd = trace.secondEnd();
            Points.Point2i secondStartCell = layout.getConcernedCellIndex(secondStart.x, secondStart.y);
            Points.Point2i secondEndCell = layout.getConcernedCellIndex(secondEnd.x, secondEnd.y);
            Points.Point2d secondStartPx = new Points.Point2d(secondStartCell.x, jpgHeight - 1 - secondStartCell.y);
            Points.Point2d secondEndPx = new Points.Point2d(secondEndCell.x, jpgHeight - 1 - secondEndCell.y);

            RvUtilJava2D.drawLine(g2d, firstStartPx, firstEndPx, Color.GREEN, null, null);
            RvUtilJava2D.drawLine(g2d, secondStartPx, secondEndPx, Color.RED, null, null);

            g2d.dispose();

            String scaleStr = String.format(_STR_TABLE[17], scaleFactor * 1000.0);
            String extension = ImageFormat.JPG.getExtension();
            ImageUtils.write(displayed, debugPath.resolve(_STR_TABLE[12] + scaleStr + extension), ImageFormat.JPG);
        }

        return new Pair<RvCartesianSystem, SliceTrace>(frame, trace);
    }

    /**
     * Collects the points inside a cylinder that starts v along the frame axis, runs scaleFactor
     * further, and has radius u × radiusInflateRatio. preserveLength and nSamples are passed to
     * the point query as spacing and sample count.
     */
    private static List<IRvSpatialIndexingRecord> computeSliceLines(RvCartesianSystem frame, RvProject project, double u, double v,
                                                double scaleFactor, List<RegionContainer> items, List<RvSpatialIndexingHelper> probes, boolean isClosed, int padding,
                                                double preserveLength, int nSamples) {
        double absFactor = u * RvAlgoSettings.radiusInflateRatio;
        Points.Point3d p = RvUtilGeom.additionne(frame.getOrigin(), frame.axisZ_double(), v);
        Points.Point3d q = RvUtilGeom.additionne(p, frame.axisZ_double(), scaleFactor);
        RvGenericCylinderItem line = new RvGenericCylinderItem(null, project);
        line.set_DUM(p, q, absFactor);
        line.doneCreating_DUM();

        List<RegionContainer> elements = new ArrayList<>();
        elements.add(new ClippingContainer(line));

        return RvUtilPointCloud.getPoints(elements, probes, items, project, isClosed, padding, null, 0, IRvSpatialIndexingRecord.Coord3D::new, null, preserveLength, nSamples);
    }

    /**
     * Returns the last usable bucket index along the band, 0 when none is usable, or -1 when no
     * stop condition fires. Points are split by radial distance from the axis minus itemLength,
     * with a shell half-width of nStartups × itemLength. Points deeper than the shell go to
     * _abHist, points within it to _refAbHist, and points farther out are ignored.
     */
    private static int countSliceCrossings(@NotNull RvCartesianSystem incoming, double itemLength, int refItemIdx, @NotNull List<IRvSpatialIndexingRecord> sampledPoints,
                                            double offset, double tolerance, double preserveLength,
                                            int nSamples, double nStartups, Path debugPath, Accessory log, @NotNull String logPrefix) {
        StopWatch sw = new StopWatch();
        double limitDim = nStartups * itemLength;
        // Bucket count is span over width; when it does not exceed nSamples the window loop never
        // runs and -1 is returned.
        int numBuckets = (int) (offset / tolerance);
        RvHistogram _abHist = new RvHistogram(numBuckets, tolerance, 0.0);
        RvHistogram _refAbHist = new RvHistogram(numBuckets, tolerance, 0.0);
        // Buckets the points by their distance along the frame, split by how far they lie from the item surface.
        for (IRvSpatialIndexingRecord point : sampledPoints) {
            Points.Point3d pos = point.getCoordsD();
            double xAbs = incoming.getLocalX(pos);
            double yAbs = incoming.getLocalY(pos);
            double dist = incoming.getLocalZ(pos);
            // With itemLength 0.1 and limitDim 0.02, a point at radius 0.05 (delta -0.05) counts
            // as interior, one at 0.11 (delta 0.01) as shell, and one at 0.15 as neither.
            double delta = Math.sqrt(xAbs * xAbs + yAbs * yAbs) - itemLength;
            if (delta < -limitDim) {
                _abHist.addRecord(dist);
            } else if (delta < limitDim) {
                _refAbHist.addRecord(dist);
            }
        }
        if (log != null) {
            log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[79] + refItemIdx + _STR_TABLE[62] + AppLog.formatMillis(sw.getElapsed()), true);
        }
        int afterIdx = -1;
        double minDifArea = nSamples * SpacingMath.differenceLimit(itemLength, tolerance);
        double maxUnionArea = SpacingMath.unionLimit(itemLength, tolerance);
        if (log != null) {
            log.append(_STR_TABLE[77], _STR_TABLE[51] + itemLength + _STR_TABLE[56] + tolerance, true);
            log.append(_STR_TABLE[77], _STR_TABLE[75] + minDifArea + _STR_TABLE[0] + maxUnionArea, true);
            log.append(_STR_TABLE[77], _STR_TABLE[44] + nSamples, true);
        }
        int cbelowMinUni = 0;
        int firstAboveMinDif = -1;
        int refAreaUpperBound = numBuckets - nSamples;
        StopWatch sw2 = new StopWatch();
        // Each window covers nSamples buckets from startIdx, with bucket indices bounds-checked
        // against both histograms.
        for (int startIdx = 0; startIdx < refAreaUpperBound; startIdx++) {
            int refSum = 0;
            int absSum = 0;
            int elbowIdx = -1;
            for (int j = 0; j < nSamples; j++) {
                if (startIdx + j < _refAbHist.getHistogram().length) {
                    refSum += _refAbHist.getHistoVal(startIdx + j);
                }
                if (startIdx + j < _abHist.getHistogram().length) {
                    int count = _abHist.getHistoVal(startIdx + j);
                    absSum += count;
                    if (count > 0) {
                        elbowIdx = startIdx + j;
                    }
                }
            }
            // Counts every sparse-shell window so far, not only consecutive ones, and remembers
            // where the first began.
            if (refSum < minDifArea) {
                if (firstAboveMinDif == -1) {
                    firstAboveMinDif = startIdx;
                }
                cbelowMinUni++;
            }
            if (absSum > maxUnionArea) {
                String loga = logPrefix + _STR_TABLE[83] + refItemIdx + _STR_TABLE[54]
                        + startIdx + _STR_TABLE[68] + absSum + _STR_TABLE[42]
                        + maxUnionArea + "";
                if (log != null) {
                    log.append(_STR_TABLE[77], loga, true);
                }
                // Too many interior points means the path is blocked; the stop is set midway
                // between the last occupied interior bucket and startIdx - 1, so startIdx 10 and
                // elbowIdx 14 give (14 + 9) / 2 = 11.
                afterIdx = Math.max(elbowIdx > -1 ? (elbowIdx + startIdx - 1) / 2 : startIdx - 1, 0);
                break;
            }
            // Once the count of sparse windows reaches nSamples, the stop falls just before the
            // first sparse window, clamped at 0.
            if (cbelowMinUni == nSamples) {
                String loga = logPrefix + _STR_TABLE[83] + refItemIdx + _STR_TABLE[23]
                        + startIdx + _STR_TABLE[14] + refSum + _STR_TABLE[30]
                        + minDifArea + "";
                if (log != null) {
                    log.append(_STR_TABLE[77], loga, true);
                }
                afterIdx = Math.max(firstAboveMinDif - 1, 0);
                break;
            }
            // On the last window, any sparse window seen earlier still sets the stop just before
            // it.
            if (startIdx == refAreaUpperBound - 1 && firstAboveMinDif != -1) {
                afterIdx = Math.max(firstAboveMinDif - 1, 0);
                break;
            }
        }

        if (log != null) {
            String logb = logPrefix + _STR_TABLE[83] + refItemIdx + _STR_TABLE[34] + afterIdx + _STR_TABLE[26]
                    + AppLog.formatMillis(sw2.getElapsed());
            log.append(_STR_TABLE[77], logb, true);
        }

        if (debugPath != null) {
            int debugMaxDiff = Math.max(_abHist.getMaxCount(), _refAbHist.getMaxCount());
            String logc = CollectionUtils.join(incoming.axisZ_double(), "");
            _abHist.save(numBuckets, debugMaxDiff, debugPath.resolve(_STR_TABLE[49] + refItemIdx + "" + logc).toString(), List.of(afterIdx));
            String logd = CollectionUtils.join(incoming.axisZ_double(), "");
            _refAbHist.save(numBuckets, debugMaxDiff, debugPath.resolve(_STR_TABLE[22] + refItemIdx + "" + logd).toString(), List.of(afterIdx));
        }
        return afterIdx;
    }

    /**
     * Runs one SliceWorker per pitch and returns the result with the most points, or null. A
     * length of -1.0 selects every pitch option, and any other length selects one pitch. Each
     * worker writes its result into results under its run number and sets its flag in finished.
     * The calling thread blocks until all flags are set.
     */
    private static CandidateSet solveLayoutParallel(RvCartesianSystem testFrame, List<IRvSpatialIndexingRecord> columns,
                                         double preserveLength, Points.Point3d bestCircle, boolean oneEnd, Path debugPath, String logSuffix) {
        if (debugPath != null) {
            CollectionUtils.ensureFile(debugPath, logSuffix, true);
        }

        if (RvUtil.isNullOrEmpty(columns)) {
            return null;
        }

        Points.Point3d orig = testFrame.getOrigin();
        Vectors.Vector3d normal = new Vectors.Vector3d(testFrame.axisZ_double());
        RvCartesianSystem refPoint = new RvCartesianSystem();
        refPoint.setOrigin(orig);
        refPoint.setVerticalAxis(normal, false);

        final double minLineLength = SpacingMath.lineLength(preserveLength);
        final double refItemIdx = SpacingMath.lowerMargin(preserveLength);
        final double m1 = SpacingMath.upperMargin(preserveLength);

        double[] offsets;
        if (preserveLength == -1.0) {
            offsets = SpacingMath.pitchOptions();
        } else {
            offsets = new double[] { SpacingMath.samplePitch(preserveLength) };
        }

        final Map<Integer, CandidateSet> results = new HashMap<>();
        final Map<Integer, AtomicBoolean> finished = new HashMap<>();
        for (int runNum = 0; runNum < offsets.length; runNum++) {
            // Every flag exists before any worker starts, so the polling loop sees all runs as
            // pending.
            finished.put(runNum, new AtomicBoolean(false));
        }
        for (int runNum = 0; runNum < offsets.length; runNum++) {
            new SliceWorker(null, debugPath, offsets[runNum], refPoint, minLineLength, columns,
                    logSuffix, preserveLength, refItemIdx, m1, bestCircle, oneEnd, finished, runNum, results).execute();
        }

        // Polls until every worker has reported completion.
        boolean done = false;
        while (!done) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
                AppLog.logger.error(_STR_TABLE[41]);
                AppLog.logger.error(AppLog.stackTrace(ex));
            }
            int pending = 0;
            for (AtomicBoolean ab : finished.values()) {
                if (!ab.get()) {
                    pending++;
                }
            }
            if (pending == 0) {
                done = true;
            }
        }

        CandidateSet solution = null;
        for (int i = 0; i < offsets.length; i++) {
            CandidateSet current = results.get(i);
            if (current == null || current.points() == null) {
                continue;
            }
            // Ties keep the lower run number, i.e. the earlier pitch.
            if (solution == null || current.points().size() > solution.points().size()) {
                solution = current;
            }
        }

        if (solution == null || solution.result() == null) {
            return null;
        }

        Points.Point3d start = solution.result().getKey()[0];
        Points.Point3d end = solution.result().getKey()[1];

        // A result missing either endpoint is rejected.
        Vectors.Vector3d dir = (start == null || end == null) ? null : RvUtilGeom.vecteur(end, start);
        return dir != null ? solution : null;
    }

    /**
     * Returns candidate axis frames at itemPoint. A given startDir yields exactly one frame,
     * transformed from project _s into project and normalized. Otherwise, directions toward cut
     * centres found in the neighbourhood are merged within 2 degrees. They are then expanded with
     * the six axes and two jittered samples each within rtu, and all frames share itemPoint as
     * origin because the spacing is 0.
     */
    private static List<RvCartesianSystem> collectNormals(Points.Point3d itemPoint, RvProject project, double scaleFactor,
                                        Vectors.Vector3d startDir, RvProject _s, double rtu,
                                        List<RvSpatialIndexingHelper> probePoints, List<RegionContainer> items,
                                        boolean _h, int _l, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> splitParts, Path debugPath) {
        List<RvCartesianSystem> normalsList = new ArrayList<>();
        List<Vectors.Vector3d> baseSet = new ArrayList<>();
        if (startDir != null) {
            Vectors.Vector3d normal = RvTransformations.getTransformedVector(startDir, RvProjectManager.getTransitionMatrix(_s, project));
            Vectors.Vector3d normalizedNormal = new Vectors.Vector3d(normal);
            normalizedNormal.normalize();
            Vectors.Vector3d nn = new Vectors.Vector3d(normalizedNormal);
            RvCartesianSystem nn2 = new RvCartesianSystem();
            nn2.setOrigin(itemPoint);
            nn2.setVerticalAxis(nn, true);
            normalsList.add(nn2);
            return normalsList;
        }

        double fSampleAngleRad = RvUtilGeom.deg2rad(2.0F);
        // Named as an angle but holds its cosine; it is passed unchanged as collectDirections'
        // similarity argument.
        double phiRad = Math.cos(fSampleAngleRad);

        List<Vectors.Vector3d> supportsNormals = collectDirections(scaleFactor, itemPoint, project,
                RvUtilPointCloud.getNeighborPoints(itemPoint, project, SpacingMath.searchRadius(scaleFactor), null,
                        probePoints, items, _h, _l, IRvSpatialIndexingRecord.Coord3D::new, 2, splitParts), phiRad, debugPath);

        if (!RvUtil.isNullOrEmpty(supportsNormals)) {
            for (Vectors.Vector3d n : supportsNormals) {
                Vectors.Vector3d nn = (n == null) ? null : new Vectors.Vector3d(n);
                if (nn == null) {
                    continue;
                }
                nn.normalize();
                baseSet.add(nn);
            }
        }

        normalsList = sampleDirectionsFrom(baseSet, itemPoint, 0.0,
                rtu, 2, true, true);

        return normalsList;
    }

    /**
     * For each cut radius from SpacingMath, fits a plane cut at twice that radius as cell size. It
     * turns the cut's 2D centre into a global direction from itemPoint. Directions similar within
     * ndPhiRad to one already kept are dropped. Returns null for no points and an empty list when
     * every cut fails.
     */
    public static List<Vectors.Vector3d> collectDirections(double scaleFactor, @NotNull Points.Point3d itemPoint, RvProject project, List<IRvSpatialIndexingRecord> columns,
                                         double ndPhiRad, Path debugPath) {
        if (RvUtil.isNullOrEmpty(columns)) {
            return null;
        }

        double[] radDifferences = SpacingMath.cutRadii(scaleFactor);
        List<Vectors.Vector3d> normals = new ArrayList<>();
        for (double radDifference : radDifferences) {
            Pair<RvCartesianSystem, SliceTrace> p = findBestCut(itemPoint, project, columns, 2.0 * radDifference, debugPath);
            RvCartesianSystem frame = p != null ? p.getKey() : null;
            SliceTrace trace = p != null ? p.getValue() : null;
            if (frame == null || trace == null) {
                continue;
            }
            Points.Point2d discoveredCircleCenter = trace.center();
            // The centre is in the cut frame's local plane, so converting it as a vector (z = 0)
            // gives the in-plane direction from itemPoint toward the centre.
            Vectors.Vector3d discoveredInwards = frame.localToGlobal_Vector(discoveredCircleCenter.x, discoveredCircleCenter.y, 0.0);
            boolean foundSimilar = false;
            for (Vectors.Vector3d n : normals) {
                if (RvUtilGeom.areSimilar(discoveredInwards, n, ndPhiRad, true)) {
                    foundSimilar = true;
                    break;
                }
            }
            if (!foundSimilar) {
                normals.add(discoveredInwards);
            }
        }

        return normals;
    }

    /**
     * Finds the search origin, gathers candidate axis frames there, and fits a cylinder through
     * collectNormalsItem. Returns null, after reporting DONE_FAIL, when there is no origin or no
     * fit. scaleFactor is both the cut scale and the solver length, so the -1.0 from buildGroup
     * reaches the multi-pitch solver.
     */
    public static RvGenericCylinderItem buildFacedItem(@NotNull RvAlgoDetectionHelperCylinder pipeline, List<RegionContainer> items, boolean isClosed,
                                           int padding, RvProject project, double spreadDeg, double scaleFactor,
                                           boolean allowDuplicates, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> splitParts, @NotNull String logPrefix) {
        Points.Point3d center = pipeline.resolveOrigin(project);
        if (center == null) {
            String errorMsg = logPrefix + _STR_TABLE[74];
            pipeline.log.append(_STR_TABLE[77], errorMsg, true);
            DetectionDetail.show(pipeline.job, Phase.DETECT, Status.DONE_FAIL, null, errorMsg);
            return null;
        }

        String msg = logPrefix + _STR_TABLE[50];
        pipeline.log.append(_STR_TABLE[77], msg, true);
        if (pipeline.startDir != null) {
            String startDirStr = CollectionUtils.join(pipeline.startDir, " ");
            String msgDir = logPrefix + _STR_TABLE[48] + startDirStr;
            pipeline.log.append(_STR_TABLE[77], msgDir, true);
        }
        if (pipeline.startPoint != null) {
            String startPtStr = CollectionUtils.join(pipeline.startPoint, " ");
            String msgPt = logPrefix + _STR_TABLE[58] + startPtStr;
            pipeline.log.append(_STR_TABLE[77], msgPt, true);
        }
        if (pipeline.endPoint != null) {
            String endPtStr = CollectionUtils.join(pipeline.endPoint, " ");
            String msgEnd = logPrefix + _STR_TABLE[19] + endPtStr;
            pipeline.log.append(_STR_TABLE[77], msgEnd, true);
        }

        // The 30-degree cone limits jittered samples around each found direction; sliceOptions is
        // the source project for startDir.
        List<RvCartesianSystem> normals = collectNormals(center, project, scaleFactor, pipeline.startDir,
                pipeline.sliceOptions, 0.5235987755982988, pipeline.getSpatialIndexingHelpers(), items, isClosed, padding,
                splitParts, pipeline.algoResultPath);
        msg = logPrefix + _STR_TABLE[31];
        pipeline.log.append(_STR_TABLE[77], msg, true);
        // inanchorPos and useTriple are both true: normals keep their orientation, and the origin
        // is given to the solver as the preferred centre.
        RvGenericCylinderItem result = collectNormalsItem(normals, project, pipeline, items, isClosed, padding,
                scaleFactor, center, true, true, _STR_TABLE[13], pipeline.algoResultPath, splitParts, pipeline.log, "\t" + logPrefix);
        if (result == null) {
            String failMsg = logPrefix + _STR_TABLE[46];
            pipeline.log.append(_STR_TABLE[77], failMsg, true);
            DetectionDetail.show(pipeline.job, Phase.DETECT, Status.DONE_FAIL, null, failMsg);
            return null;
        }

        String midPoint = CollectionUtils.join(result.getCartesian().getOrigin(), " ");
        String height = CollectionUtils.formatDecimal(result.getDiameter(false) / 2, 3);
        String resultMsg = logPrefix + _STR_TABLE[80] + midPoint + _STR_TABLE[10] + height;
        pipeline.log.append(_STR_TABLE[77], resultMsg, true);
        return result;
    }

    /**
     * Stretches both ends of item using the octree's single spatial index helper and exclusion
     * volumes, without padding or debug output. Returns true if either end grew, and false when
     * the octree or its helper is missing.
     */
    @Deprecated
    public static boolean checkItemSlices(RvGenericCylinderItem item, RvOctreeContext ref, RvAlgoCircleSearchParameters options, boolean closed,
                                           Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> splitParts, int padding, RvAlgoDetectionHelper cancel, @NotNull String logPrefix) {
        if (ref == null) return false;
        if (ref.getOctree() == null) return false;
        if (ref.getOctree().getSpatialIndexingHelper() == null) return false;

        List<RvSpatialIndexingHelper> probes = new ArrayList<>();
        probes.add(ref.getOctree().getSpatialIndexingHelper());

        List<RegionContainer> items = ref.getExclusionVolumes();
        boolean result1 = fillSlice(0, item, items, probes, options, false, 0, closed, null, cancel, logPrefix);
        boolean result2 = fillSlice(1, item, items, probes, options, false, 0, closed, null, cancel, logPrefix);
        if (!result1 && !result2) {
            return false;
        }

        return true;
    }
}
