package unnamed;

import geometry.Dimension2;
import geometry.Direction;
import geometry.Point2;
import geometry.Point2d2;
import geometry.Point2dBase;
import geometry.Point3;
import geometry.Point32;
import geometry.Vec3;
import geometry.Vector2;
import geometry.Vector3;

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

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import tools.ElementRef;

/**
 * Detects an item from the points of a message context and extends its ends slice by slice.
 */
public class ItemGenerator {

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
        _STR_TABLE = t;
    }

    public static boolean useSimpleBranch = false;
    public static boolean useAltBranch = false;

    public static final double minSpacingRatio = 0.08;
    public static final double maxSpacingRatio = 0.20;
    public static final double minSpacingRatioAlt = minSpacingRatio;
    public static final double maxSpacingRatioAlt = maxSpacingRatio;
    public static final boolean verboseLogging = false;
    public static final boolean fastPathEnabled = true;
    public static final boolean skipValidation = false;

    public static String runExport(MessageContext ctx, int runNum, Map<Branch, Branch> splitParts) {
        List<Feature> items = ctx.items;
        Point32 startPos = ctx.origin;
        Project proj = ctx.project;
        boolean isClosed = ctx.fillFlag;
        int padding = ctx.count;
        Path exportPath = ctx.outputPath;
        Object optsObj = ctx.options;
        DocumentRef docRef = ctx.doc;

        boolean fastPathFlag = Constants.fastPath;
        double minSpacing = Constants.minSpacing;
        double maxSpacing = Constants.maxSpacing;

        Exporter pipeline = new Exporter(ctx, fastPathFlag, minSpacing, maxSpacing);
        pipeline.configure(startPos, proj);
        pipeline.setItems(items);
        pipeline.outputDir = exportPath;
        pipeline.pending = null;
        pipeline.initialized = true;
        String label = _STR_TABLE[29] + runNum;

        pipeline.anchor = null;
        pipeline.pending = null;
        pipeline.slices = false;
        pipeline.grouped = false;
        boolean addToScene = true;

        assert optsObj instanceof BuildOptions : _STR_TABLE[47];
        BuildOptions buildOpts = (optsObj instanceof BuildOptions bo) ? bo : null;

        if (buildOpts != null) {
            pipeline.slices = buildOpts.slices;
            pipeline.grouped = buildOpts.grouped;
            if (pipeline.grouped) {
                pipeline.slices = true;
            }
            if (fastPathFlag) {
                pipeline.tuning.configure(fastPathFlag, minSpacing, maxSpacing);
            }
            if (buildOpts.startDir != null) {
                pipeline.startDir = buildOpts.startDir;
                pipeline.sliceOptions = buildOpts.sliceOptions;
            }
            if (buildOpts.startPoint != null && buildOpts.endPoint != null) {
                pipeline.startPoint = buildOpts.startPoint;
                pipeline.endPoint = buildOpts.endPoint;
                pipeline.startOffset = buildOpts.startOffset;
                pipeline.endOffset = buildOpts.endOffset;
            }
        }

        DetectionProgressMessage detectionProgM0 = new DetectionProgressMessage(ctx);
        detectionProgM0.setPhase(DetectionPhase.DETECT);
        if (ctx.isCancelled()) {
            detectionProgM0.setStatus(TaskState.DONE_FAIL);
            String cancelLabel = _STR_TABLE[21];
            MessageTask _msgTask0 = new MessageTask(detectionProgM0);
            MessageQueue.post(_msgTask0);
            return buildOpts.returnItem ? cancelLabel : null;
        }

        detectionProgM0.setStatus(TaskState.ONGOING);
        MessageTask _msgTask1 = new MessageTask(detectionProgM0);
        MessageQueue.post(_msgTask1);

        pipeline.log.append(_STR_TABLE[77], _STR_TABLE[6], true);

        List<Feature> detectItems = null;
        Stopwatch sw = new Stopwatch();
        SceneItem result = buildGroup(pipeline, detectItems, isClosed, padding, docRef, splitParts,
                buildOpts.closed, addToScene, buildOpts.alignA, buildOpts.alignB, buildOpts.alignC, "\t");
        pipeline.log.append(_STR_TABLE[77], _STR_TABLE[72] + AppLog.formatMillis(sw.elapsed()), true);

        DetectionProgressMessage detectionProgM1 = new DetectionProgressMessage(ctx);
        detectionProgM1.setPhase(DetectionPhase.DETECT);
        String resultLabel;
        if (result == null) {
            detectionProgM1.setStatus(TaskState.DONE_FAIL);
            resultLabel = _STR_TABLE[57];
        } else {
            pipeline.log.append(_STR_TABLE[77], _STR_TABLE[39], true);
            sw = new Stopwatch();
            Value valueObj = result.getValue(pipeline.itemRefs(), detectItems, isClosed, padding);
            if (valueObj != null) {
                String spacingStr = valueObj.toString();
                result.setProperty(_STR_TABLE[11], (Object) spacingStr, false);
                pipeline.log.append(_STR_TABLE[77], _STR_TABLE[84] + spacingStr, true);
            }
            pipeline.log.append(_STR_TABLE[77], _STR_TABLE[1] + AppLog.formatMillis(sw.elapsed()), true);

            if (!CollectionUtils.isNullOrEmpty(ctx.label)) {
                label = ctx.label;
            }

            if (result instanceof ItemNode) {
                float widthMetres = ((ItemNode) result).getWidth(false);
                Measurement2 itemWidthMeasure = new Measurement2<>(LengthUnit.METRE, widthMetres);
                label = MessageFormat.format(ctx.label != null ? ctx.label : "",
                        itemWidthMeasure.convertTo(LengthUnit.INCH).format(1));
            }

            result.setLabel(label, true);

            if (result.getProject() != null && result.getProject().getEvents() != null) {
                result.getProject().getEvents().fire(ChangeType.GROUP_MODIFIED, docRef, false);
            }

            if (buildOpts.addToScene) {
                AppContext2.instance().addItem(result);
            }

            detectionProgM1.setStatus(TaskState.DONE_SUCCESS);
            double itemLength = (result instanceof Unit2) ?
                    ((Unit2) result).getSpan() :
                    ((ItemNode) result).getLength(false);
            int itemCount = (result instanceof Unit2) ? (((Unit2) result).getCount() - 1) : 1;
            detectionProgM1.setRatio(itemLength);
            detectionProgM1.setCount(itemCount);
            detectionProgM1.setItem(result);
            resultLabel = _STR_TABLE[4];
        }
        MessageTask _msgTask2 = new MessageTask(detectionProgM1);
        MessageQueue.post(_msgTask2);
        AppLog.logger.debug(_STR_TABLE[65] + resultLabel);
        return buildOpts.returnItem ? resultLabel : null;
    }

    public static SceneItem buildGroup(@NotNull Exporter pipeline, List<Feature> items,
                                      boolean isClosed, int padding,
                                      DocumentRef groupDocRef, Map<Branch, Branch> splitParts,
                                      boolean groupIsClosed, boolean addToScene, boolean alignA, boolean alignB, boolean alignC, @NotNull String logPrefix) {
        Stopwatch itemStopwatch = new Stopwatch();
        DocumentRef effectiveDocRef = groupDocRef;
        if (effectiveDocRef == null) {
            Calculator calculator = AppContext2.calculator();
            Entity cursor = calculator != null ? calculator.getRoot() : null;
            effectiveDocRef = cursor != null && cursor.getDocument() != null ? cursor.getDocument().getRef() : null;
        }
        Project project = effectiveDocRef != null ? effectiveDocRef.getProject() : null;
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[43], true);
        ItemNode result = buildItem(pipeline, items, isClosed, padding, -1.0, false, false, effectiveDocRef, splitParts, addToScene, alignA, alignB, alignC, logPrefix + "\t");
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[9] + AppLog.formatMillis(itemStopwatch.elapsed()), true);
        if (result == null) {
            return null;
        }
        if (pipeline.isCancelled()) {
            return null;
        }
        if (groupIsClosed && project != null && project.getTree() != null && project.getEvents() != null) {
            FlagSet flags = new FlagSet(alignA, alignB, alignC);
            project.getTree().addItem(result, effectiveDocRef, flags, addToScene, -1, null);
            project.getEvents().fire(ChangeType.ITEM_ADDED, groupDocRef, false, result);
        }
        if (pipeline.slices) {
            itemStopwatch = new Stopwatch();
            Path grpSlicePath = pipeline.outputDir != null ? pipeline.outputDir.resolve(_STR_TABLE[78]) : null;
            for (int s = 0; s < 2; s++) {
                Path slicePath = grpSlicePath != null ? grpSlicePath.resolve(_STR_TABLE[69] + s).resolve(_STR_TABLE[52]) : null;
                fillSlice(s, result, items, pipeline.itemRefs(), pipeline.tuning, isClosed, padding, groupIsClosed, slicePath, pipeline, logPrefix + "\t");
            }
            pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[67] + AppLog.formatMillis(itemStopwatch.elapsed()), true);
            String center = CollectionUtils.join(result.getCenter(false), " ");
            String height = CollectionUtils.formatFloat(result.getHeight(false));
            String length = CollectionUtils.formatFloat(result.getLength(false));
            String infoMsg = _STR_TABLE[59] + center + _STR_TABLE[63] + height + _STR_TABLE[53] + length;
            pipeline.log.append(_STR_TABLE[77], logPrefix + infoMsg, true);
        }
        if (!pipeline.grouped) {
            return result;
        }
        if (pipeline.isCancelled()) {
            return null;
        }
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[45], true);
        itemStopwatch = new Stopwatch();
        Unit2 group = new Unit2(null, result.getProject());
        List<Point32> endpoints = new ArrayList<>();
        endpoints.add(result.getPoint(0, false));
        endpoints.add(result.getPoint(1, false));
        group.setEndpoints(endpoints, 0.5f * result.getWidth(false));
        group.finish();
        List<SceneItem> itemsToDelete = new ArrayList<>();
        itemsToDelete.add(result);
        if (Application.actions() != null) {
            Application.actions().perform(EventType.DELETE_ITEMS, itemsToDelete);
        }
        if (project != null && groupDocRef != null && project.getTree() != null && project.getEvents() != null) {
            project.getTree().addItem(group, groupDocRef, new FlagSet(result.getDrawA(), result.getDrawB(), result.getDrawC()), addToScene, -1, null);
            project.getEvents().fire(ChangeType.GROUP_MODIFIED, groupDocRef, false);
        }
        int sliceCount = GroupLinker.link(pipeline, group, items, isClosed, padding, splitParts, true, true, true, logPrefix);
        if (sliceCount == -1) {
            itemsToDelete = new ArrayList<>();
            itemsToDelete.add(group);
            if (Application.actions() != null) {
                Application.actions().perform(EventType.DELETE_ITEMS, itemsToDelete);
            }
            group = null;
        }
        if (group != null) {
            group.commit(false);
            group.fire(ChangeType.RECALCULATE_SHAPE, false);
        }
        return group;
    }

    public static ItemNode buildItem(@NotNull Exporter pipeline, List<Feature> items,
                                     boolean isClosed, int padding,
                                     double sliceLength, boolean isOrthoSlice, boolean resample,
                                     DocumentRef groupDocRef, Map<Branch, Branch> splitParts,
                                     boolean addToScene, boolean alignA, boolean alignB, boolean alignC, @NotNull String logPrefix) {
        ItemNode anchorSrc = pipeline.anchor;
        DocumentRef effectiveDocRef = groupDocRef;
        if (effectiveDocRef == null) {
            if (anchorSrc != null && anchorSrc.getDocument() != null) {
                effectiveDocRef = anchorSrc.getDocument().getRef();
            } else {
                Calculator calculator = AppContext2.calculator();
                if (calculator != null) {
                    Entity cursor = calculator.getRoot();
                    effectiveDocRef = cursor != null && cursor.getDocument() != null ? cursor.getDocument().getRef() : null;
                }
            }
        }
        Project project = effectiveDocRef != null ? effectiveDocRef.getProject() : null;
        if (anchorSrc != null && anchorSrc.getProject() != project) {
            String errorMsg = logPrefix + _STR_TABLE[2];
            pipeline.log.append(_STR_TABLE[77], errorMsg, true);
            DetectionProgressMessage.reportProgress(pipeline.context, DetectionPhase.DETECT, TaskState.DONE_FAIL, null, errorMsg);
            return null;
        }

        Point32 anchor = pipeline.resolveOrigin(project);
        String startPt = anchor != null ? CollectionUtils.join(anchor, " ") : _STR_TABLE[27];
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[70] + startPt, true);
        Stopwatch itemStopwatch = new Stopwatch();
        ItemNode item = buildFacedItem(pipeline, items, isClosed, padding, project, Constants.altMode, sliceLength, useAltBranch, splitParts, logPrefix + "\t");
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[81] + AppLog.formatMillis(itemStopwatch.elapsed()), true);
        if (item == null) {
            return null;
        }
        if (pipeline.isCancelled()) {
            return null;
        }

        Point32 orthoStart = pipeline.startOf(project);
        Point32 orthoEnd = pipeline.endOf(project);
        if (orthoStart != null && orthoEnd != null && !isOrthoSlice) {
            Point32 basePt = item.getPoint(0, false);
            Vec3 alignVec = item.getNormal(false);
            Plane alignFrame = new Plane();
            alignFrame.setOrigin((Tuple3d) basePt);
            alignFrame.setDirection((Direction) alignVec, false);
            double startDist = alignFrame.signedDistance(orthoStart.x, orthoStart.y, orthoStart.z);
            double endDist = alignFrame.signedDistance(orthoEnd.x, orthoEnd.y, orthoEnd.z);
            Point32 newOrtho0 = alignFrame.pointAt(0.0, 0.0, startDist);
            Point32 newOrtho1 = alignFrame.pointAt(0.0, 0.0, endDist);
            item.setEndpoints(newOrtho0, newOrtho1, 0.5 * item.getWidth(false));
            item.invalidate();
            item.refresh();
        }

        if (pipeline.isCancelled()) {
            return null;
        }

        if (anchorSrc != null) {
            Point32 tgt0 = item.getPoint(0, false);
            Point32 tgt1 = item.getPoint(1, false);
            anchorSrc.setEndpoints(tgt0, tgt1, 0.5 * item.getWidth(false));
            anchorSrc.invalidate();
            anchorSrc.refresh();
            if (resample) {
                anchorSrc.fire(ChangeType.RECALCULATE_SHAPE, false);
                anchorSrc.fire(ChangeType.STRUCTURE_MODIFIED, false);
            }
        } else {
            FlagSet flags = new FlagSet(alignA, alignB, alignC);
            item.setFlags(flags);
            if (resample && project != null && project.getTree() != null && project.getEvents() != null) {
                project.getTree().addItem(item, effectiveDocRef, flags, addToScene, -1, null);
                project.getEvents().fire(ChangeType.ITEM_ADDED, effectiveDocRef, false, item);
            }
        }

        ItemNode resultItem = anchorSrc != null ? anchorSrc : item;
        if (!isOrthoSlice) {
            return resultItem;
        }

        itemStopwatch = new Stopwatch();
        Path resampleDir = pipeline.outputDir != null ? pipeline.outputDir.resolve(_STR_TABLE[28]) : null;
        for (int s = 0; s < 2; s++) {
            if (pipeline.isCancelled()) {
                return null;
            }
            Path slicePath = resampleDir != null ? resampleDir.resolve(_STR_TABLE[24] + s).resolve(_STR_TABLE[3]) : null;
            fillSlice(s, resultItem, items, pipeline.itemRefs(), pipeline.tuning, isClosed, padding, resample, slicePath, pipeline, logPrefix + "\t");
        }
        String resampleTime = AppLog.formatMillis(itemStopwatch.elapsed());
        pipeline.log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[71] + resampleTime, true);
        return resultItem;
    }

    private static List<Plane> sampleDirections(@NotNull Vector3 primary, Point32 origin, double spacing, double coneHalfAngle,
                                                  int jitterCount, boolean addAxes, boolean addJittered) {
        List<Vector3> seeds = new ArrayList<>();
        seeds.add(primary);
        return sampleDirectionsFrom(seeds, origin, spacing, coneHalfAngle, jitterCount, addAxes, addJittered);
    }

    private static List<Plane> sampleDirectionsFrom(@Nullable List<Vector3> seeds, Point32 origin, double spacing,
                                                     double coneHalfAngle, int jitterCount, boolean addAxes, boolean addJittered) {
        List<Plane> result = new ArrayList<>();
        int validCount = 0;
        for (Vector3 s : seeds) {
            if (s != null) {
                validCount++;
            }
        }
        List<Vector3> allDirs = new ArrayList<>();
        if (validCount > 0) {
            for (Vector3 seed : seeds) {
                if (seed != null) {
                    VectorUtil.add(seed, allDirs, false);
                }
            }
        }
        if (addAxes) {
            VectorUtil.add(new Vector3(0.0F, 0.0F, 1.0F), allDirs, false);
            VectorUtil.add(new Vector3(0.0F, 0.0F, -1.0F), allDirs, false);
            VectorUtil.add(new Vector3(-1.0F, 0.0F, 0.0F), allDirs, false);
            VectorUtil.add(new Vector3(1.0F, 0.0F, 0.0F), allDirs, false);
            VectorUtil.add(new Vector3(0.0F, -1.0F, 0.0F), allDirs, false);
            VectorUtil.add(new Vector3(0.0F, 1.0F, 0.0F), allDirs, false);
        }
        if (addJittered) {
            if (!CollectionUtils.isEmpty(seeds)) {
                for (Vector3 seed : seeds) {
                    if (seed == null) {
                        continue;
                    }
                    Vector3[] sampled = VectorUtil.sample(jitterCount, seed, coneHalfAngle, true);
                    for (Vector3 s : sampled) {
                        VectorUtil.add(s, allDirs, true);
                    }
                }
            } else {
                // Without seeds, sample around no preferred direction.
                Vector3[] sampled = VectorUtil.sample(jitterCount, null, coneHalfAngle, true);
                for (Vector3 s : sampled) {
                    VectorUtil.add(s, allDirs, true);
                }
            }
        }
        for (Vector3 d : allDirs) {
            Plane frame = new Plane();
            frame.setNormal(d, true);
            frame.setOrigin((Tuple3d) MathUtil.offset(origin, frame.normal(), spacing));
            result.add(frame);
        }
        return result;
    }

    public static boolean fillSlice(int side, @NotNull ItemNode target, List<Feature> items, List<ItemRef> probes,
                                     ItemOptions options, boolean isClosed, int padding, boolean addToScene, Path slicePath, CancelCheck cancel, @NotNull String logPrefix) {
        Project targetProj = target.getProject();
        double preserveLength = target.getHeight(false);
        double tolerance = SpacingMath.searchLength(preserveLength);
        Point32 t0 = target.getPoint(0, false);
        Point32 t1 = target.getPoint(1, false);
        Vec3 verticalDiagNorm = target.getNormal(false);
        Point32 startPt = (side == 0) ? t0 : t1;
        Vec3 outwardsDiagNorm = (side == 0) ? new Vec3(-verticalDiagNorm.x, -verticalDiagNorm.y, -verticalDiagNorm.z) : new Vec3(verticalDiagNorm);
        Plane advanceFrame = new Plane();
        advanceFrame.setOrigin((Tuple3d) startPt);
        advanceFrame.setDirection((Direction) outwardsDiagNorm, true);
        double totalExtension = 0.0;
        int minSegSamples = 0;
        int totalSamples = 0;
        String originMeta = logPrefix + _STR_TABLE[25] + side;
        if (cancel != null && cancel.log != null) {
            cancel.log.append(_STR_TABLE[77], originMeta, true);
        }
        List<Point32> actualPoints = new ArrayList<>();
        actualPoints.add(t0);
        actualPoints.add(t1);
        Stopwatch itemStopwatch = new Stopwatch();
        // Keeps extending while the last band reached its final bucket.
        while (true) {
            if (CancelCheck.shouldStop(cancel)) {
                return false;
            }
            SliceBand band = searchSlice(advanceFrame, preserveLength, targetProj, totalExtension, tolerance, totalSamples, items,
                    probes, isClosed, padding, slicePath, cancel != null ? cancel.log : null, logPrefix);
            if (band == null) {
                break;
            }
            for (SlicePoint point : band.points) {
                actualPoints.add(point.position());
            }
            Plane chosen = FrameUtil.merge(actualPoints);
            minSegSamples = band.stopIndex() != band.bucketCount() - 1 ? 1 : 0;
            advanceFrame = new Plane(band.frame());
            if (chosen != null && band.points != null && band.points.size() > 0) {
                Plane merged = new Plane(chosen);
                double overshoot = merged.distance(startPt);
                merged.setOrigin((Tuple3d) MathUtil.offset(merged.origin(), merged.direction(), overshoot));
                advanceFrame = merged;
            }
            totalExtension += band.extension();
            target.setEndpoint(side, MathUtil.offset(startPt, advanceFrame.direction(), totalExtension));
            target.invalidate();
            if (addToScene) {
                target.refresh();
                target.fire(ChangeType.RECALCULATE_SHAPE, false);
                target.commit(false);
            }
            totalSamples++;
            if (minSegSamples != 0) {
                break;
            }
        }
        long totalTime = itemStopwatch.elapsed();
        String extStr = CollectionUtils.formatDecimal(totalExtension, 2);
        String timeStr = AppLog.formatMillis(totalTime);
        String msg = logPrefix + _STR_TABLE[20] + side + _STR_TABLE[38] + extStr + _STR_TABLE[55] + timeStr;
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

    private static SliceBand searchSlice(@NotNull Plane startFrame, double itemLength, Project proj, double offset, double tolerance,
                                             int refItemIdx, List<Feature> featuresVar, List<ItemRef> probes, boolean addToScene, int padding,
                                             Path slicePath, Accessory log, @NotNull String logPrefix) {
        double pixelSize = SpacingMath.stepSize(itemLength);
        Plane slicePathFrame = new Plane(startFrame);
        int nSamples = (int) (SpacingMath.sampleLength(itemLength) / pixelSize);
        if (nSamples < Constants.minSamples) {
            nSamples = Constants.minSamples;
        }
        int nRefPoints = (int) (tolerance / pixelSize);
        slicePathFrame.origin();
        List<ProbePoint> dirs = computeSliceLines(slicePathFrame, proj, itemLength, offset, tolerance, featuresVar, probes, addToScene, padding, pixelSize, 1);
        if (CollectionUtils.isEmpty(dirs)) {
            return null;
        }
        Plane incoming = new Plane(slicePathFrame);
        incoming.setOrigin((Tuple3d) MathUtil.offset(slicePathFrame.origin(), slicePathFrame.direction(), offset));
        int modeResult = countSliceCrossings(incoming, itemLength, refItemIdx, dirs, tolerance, pixelSize, pixelSize, nSamples, Constants.boundaryRatio, slicePath, log, logPrefix + "\t");
        if (modeResult == 0) {
            return null;
        }
        if (modeResult == -1) {
            modeResult = nRefPoints - 1;
        }
        double modeDist = modeResult * pixelSize;
        double lineLength = SpacingMath.lineLength(itemLength);
        double samplePitch = SpacingMath.samplePitch(itemLength);
        double positionBudget = (tolerance - samplePitch - samplePitch) / 6;
        int nStartups = (int) ((modeDist - samplePitch) / positionBudget);
        List<SlicePoint> candidates = new ArrayList<>();
        for (int i = 0; i < nStartups; i++) {
            double startDist = positionBudget * i;
            List<Point2d> crossPoints = new ArrayList<>();
            List<Integer> crossPointsIdx = new ArrayList<>();
            for (int j = 0; j < dirs.size(); j++) {
                Point32 pos = dirs.get(j).point();
                double pdist = incoming.distance(pos);
                if (pdist > startDist && pdist < startDist + samplePitch) {
                    double px = incoming.localX((Point2) pos);
                    double py = incoming.localY(pos);
                    crossPoints.add(new Point2d(px, py));
                    crossPointsIdx.add(j);
                }
            }
            Plane candidatePlane = new Plane(incoming);
            candidatePlane.setOrigin((Tuple3d) MathUtil.offset(incoming.origin(), incoming.direction(), startDist));
            double curveParam = Constants.stepSize;
            String traceMeta = _STR_TABLE[60] + refItemIdx + _STR_TABLE[76] + i;
            SliceTracer tracer = SliceTracer.trace(candidatePlane, lineLength, lineLength, crossPoints, crossPointsIdx, curveParam, itemLength, slicePath, traceMeta, false, null,
                    SpacingMath.stepSize(itemLength), SpacingMath.lowerMargin(itemLength), SpacingMath.upperMargin(itemLength), Constants.tolerance);
            SlicePoint result = tracer != null ? tracer.point(0.0, 0.0) : null;
            if (result != null) {
                candidates.add(result);
            }
        }
        return new SliceBand(slicePathFrame, offset, modeDist, pixelSize, nRefPoints, modeResult, candidates);
    }

    public static CandidateSet createLayout(Plane incoming, double itemLength, double preserveLength, List<ProbePoint> probes,
                                        String filename, double offset, double distance, double d, Point2 bestCircle,
                                        boolean aligned, Path savePath, double biasDist, double lowFirst) {
        if (CollectionUtils.isEmpty(probes)) {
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

    public static ItemNode createSegmentItem(Point32 start, Point32 end, Project project, double width) {
        ItemNode line = new ItemNode(null, project);
        line.setEndpoints(start, end, width);
        line.finish();
        return line;
    }

    public static ItemNode createArcItem(Point32 a, Point32 b, double scaleFactor,
                                         Project project, DocumentRef item, @NotNull Exporter pipeline, List<Feature> items, boolean isClosed, int padding,
                                         Map<Branch, Branch> splitParts, int depth, Path exportPath, @NotNull String logPrefix) {
        Vec3 delta = MathUtil.difference(b, a);

        Plane normalsFrame = new Plane();
        Vec3 flipped = MathUtil.difference(a, b);
        normalsFrame.setDirection((Direction) flipped, false);
        normalsFrame.setOrigin((Tuple3d) a);
        String deltaRotDeg = "";

        Accessory log = pipeline.log;
        String pointStr = CollectionUtils.join(a, " ");
        log.append(_STR_TABLE[32], logPrefix + _STR_TABLE[35] + depth + _STR_TABLE[40] + pointStr, true);

        ItemNode result = null;
        if (useSimpleBranch) {
            double splineHeight = 5.0;
            double spanScale = 2.0 * splineHeight;
            int steps = 5;
            double ds = spanScale / steps;
            for (int i = 0; i < steps; i++) {
                double dist = -splineHeight + i * ds;
                Point32 splineCenter = MathUtil.offset(a, delta, dist * scaleFactor);
                result = CurveFactory.create(splineCenter, delta, 0.7853981633974483, scaleFactor, pipeline.itemRefs(), items, project, item, isClosed, padding, exportPath, deltaRotDeg, pipeline.tuning, pipeline.log, logPrefix);
                if (result != null) {
                    return result;
                }
            }
            return result;
        }

        Point32 center = MathUtil.offset(a, delta, 1.0 * scaleFactor);
        Vector3 deltaDir = new Vector3(delta);
        deltaDir.normalize();
        List<Plane> positions = sampleDirections(deltaDir, center, 1.5 * scaleFactor, 1.5707963267948966, 1, true, true);

        List<Plane> normals = new ArrayList<>();

        // Keeps only directions that do not point back against the segment.
        for (Plane pos : positions) {
            double pdot = MathUtil.dot((Direction) pos.normal(), (Direction) deltaDir);
            if (pdot < -Constants.epsilon) {
                continue;
            }
            normals.add(pos);
        }

        result = collectNormalsItem(normals, project, pipeline, items, isClosed, padding, scaleFactor, a, false, false, deltaRotDeg, exportPath, splitParts, pipeline.log, "\t" + logPrefix);

        return result;
    }

    private static ItemNode collectNormalsItem(List<Plane> normals, Project project, @NotNull Exporter pipeline,
                                        List<Feature> items, boolean isClosed, int padding,
                                        double scaleFactor, @NotNull Point32 refPoint,
                                        boolean inanchorPos, boolean useTriple, String deltaRotDeg, Path exportPath, Map<Branch, Branch> splitParts, Accessory log, @NotNull String logPrefix) {
        List<ItemRef> probes = pipeline.itemRefs();
        int minShift = Constants.minItems;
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
        for (Plane normalFrame : normals) {
            if (pipeline.isCancelled()) {
                return null;
            }
            nIter++;
            Vector3 flippedNormal;
            if (useTriple) {
                flippedNormal = normalFrame.normal();
            } else {
                double determinant = MathUtil.dot(MathUtil.difference(refPoint, normalFrame.position()), normalFrame.normal());
                flippedNormal = new Vector3(normalFrame.normal());
                if (determinant < 0.0) {
                    flippedNormal.negate();
                }
            }
            String logSuffix = CollectionUtils.join(normalFrame.normal(), "");
            String filename = _STR_TABLE[15] + nIter + "" + logSuffix;
            Path branchIterPath = branchesPath != null ? branchesPath.resolve(filename) : null;
            Plane testFrame = new Plane();
            testFrame.setNormal(flippedNormal, true);
            testFrame.setOriginFloat((Tuple3f) normalFrame.position());
            ArcItemBuilder circleShape = ArcItemBuilder.build(testFrame, project, lineLength / 2.0, lineLength / 2.0, angularEps / 2.0);

            List<ElementRef> elements = new ArrayList<>();
            elements.add(new ElementRef(circleShape));

            List<ProbePoint> columns = ConstraintSolver.solve(elements, probes, items, project, isClosed, padding, null, 0, SegmentFactory::new, splitParts, spacing, 1);
            if (pipeline.isCancelled()) {
                return null;
            }

            if (branchIterPath != null) {
                CollectionUtils.ensureFile(branchIterPath, filename, true);
            }

            CandidateSet solution = solveLayoutParallel(testFrame, columns, scaleFactor, inanchorPos ? refPoint : null, useTriple, branchIterPath, filename);
            if (solution == null) {
                continue;
            }

            Pair<Point32[], Double> answer = solution.result();
            List<?> bestMiddlePoints = solution.points();
            if (answer == null || bestMiddlePoints == null) {
                continue;
            }
            MathUtil.difference(answer.getKey()[0], answer.getKey()[1]);

            if (bestSolution == null || bestMiddlePoints.size() > bestSolution.points().size()) {
                bestSolution = solution;
            }
            if (bestSolution.points().size() >= minShift) {
                break;
            }
        }

        if (bestSolution != null && bestSolution.result() != null && bestSolution.points().size() >= minShift) {
            int nItems = bestSolution.points().size();
            String msg = logPrefix + _STR_TABLE[8] + nItems + _STR_TABLE[66];
            if (log != null) {
                log.append(_STR_TABLE[77], msg, true);
            }
            Point32[] keyPair = bestSolution.result().getKey();
            Point32 p0 = keyPair[0];
            Point32 p1 = keyPair[1];

            double gap = scaleFactor > 0.0 ? scaleFactor : bestSolution.result().getValue();
            return createSegmentItem(p0, p1, project, gap);
        }

        return null;
    }

    private static Pair<Plane, SliceTrace> findBestCut(@NotNull Point32 itemPoint, Project project, List<ProbePoint> vertices,
                                                       double scaleFactor, Path debugPath) {
        double areaSearchR = 0.02 * scaleFactor;
        int sampleCount = Constants.sampleCount;
        int sampleLimit = 3 * sampleCount;
        List samples = PointSampler.sample(itemPoint, project, 100, scaleFactor, vertices, sampleLimit);

        if (samples == null) {
            AppLog.logger.error(_STR_TABLE[5]);
            return null;
        }

        FitResult fit = FitResult.fit(samples, sampleCount, true);
        if (fit == null || fit.direction == null) {
            AppLog.logger.debug(_STR_TABLE[37]);
            return null;
        }

        Plane frame = new Plane();
        frame.setOrigin((Tuple3d) itemPoint);
        frame.setDirection((Direction) fit.direction, false);
        double gridSizeU = 0.0;
        double gridSizeV = 0.0;
        List<Point2> planeSamples = new ArrayList<>();
        for (ProbePoint ip : vertices) {
            if (Math.abs(frame.signedDistance(ip.x(), ip.y(), ip.z())) > areaSearchR) {
                continue;
            }
            double u = frame.localCoordU(ip.x(), ip.y(), ip.z());
            double v = frame.localCoordV(ip.x(), ip.y(), ip.z());
            planeSamples.add(new Point2(u, v));
            if (Math.abs(u) > gridSizeU) {
                gridSizeU = Math.abs(u);
            }
            if (Math.abs(v) > gridSizeV) {
                gridSizeV = Math.abs(v);
            }
        }
        double gridWidth = 2.0 * gridSizeU;
        double gridHeight = 2.0 * gridSizeV;
        Point3 originPoint = new Point3(-(float) gridSizeU - 2.0F * (float) scaleFactor, -(float) gridSizeV - 2.0F * (float) scaleFactor);
        int imageWidth = (int) Math.ceil(gridWidth / scaleFactor) + 3;
        int imageHeight = (int) Math.ceil(gridHeight / scaleFactor) + 3;
        TileLayout layout = new TileLayout(originPoint, imageWidth, imageHeight, scaleFactor, false);
        layout.addAll(planeSamples, 1, null, false, true);
        layout.compute();
        Dimension2 centerCell = layout.toCell(0.0, 0.0);
        int searchSize = 1;
        List<Integer> cellIds = layout.neighbors(centerCell.x, centerCell.y, searchSize, searchSize);
        if (CollectionUtils.isEmpty(cellIds)) {
            AppLog.logger.debug(_STR_TABLE[18]);
            return null;
        }
        List<Point2dBase> cellPoints = new ArrayList<>();
        for (Integer cellId : cellIds) {
            List<Sample> cellSamples = (List<Sample>) layout.cells().get(cellId);
            if (CollectionUtils.isEmpty(cellSamples)) {
                continue;
            }
            for (Sample sample : cellSamples) {
                List<Integer> indices = sample.indices();
                if (CollectionUtils.isEmpty(indices)) {
                    continue;
                }
                for (Integer index : indices) {
                    cellPoints.add(planeSamples.get(index));
                }
            }
        }
        if (CollectionUtils.isEmpty(cellPoints)) {
            AppLog.logger.debug(_STR_TABLE[73]);
            return null;
        }
        SliceTrace trace = new SliceTrace(cellPoints);
        if (debugPath != null) {
            int jpgWidth = layout.width();
            int jpgHeight = layout.height();
            BufferedImage colorized = layout.render(layout.cells(), jpgWidth, jpgHeight, 50);
            BufferedImage displayed = new BufferedImage(jpgWidth, jpgHeight, colorized.getType());
            Graphics2D g2d = displayed.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2d.drawImage(colorized, 0, 0, jpgWidth, jpgHeight, null);

            // Image rows grow downwards, so the cell rows are flipped.
            Point2 firstStart = trace.firstStart();
            Point2 firstEnd = trace.firstEnd();
            Dimension2 firstStartCell = layout.toCell(firstStart.x, firstStart.y);
            Dimension2 firstEndCell = layout.toCell(firstEnd.x, firstEnd.y);
            Point2 firstStartPx = new Point2(firstStartCell.x, jpgHeight - 1 - firstStartCell.y);
            Point2 firstEndPx = new Point2(firstEndCell.x, jpgHeight - 1 - firstEndCell.y);

            Point2 secondStart = trace.secondStart();
            Point2 secondEnd = trace.secondEnd();
            Dimension2 secondStartCell = layout.toCell(secondStart.x, secondStart.y);
            Dimension2 secondEndCell = layout.toCell(secondEnd.x, secondEnd.y);
            Point2 secondStartPx = new Point2(secondStartCell.x, jpgHeight - 1 - secondStartCell.y);
            Point2 secondEndPx = new Point2(secondEndCell.x, jpgHeight - 1 - secondEndCell.y);

            Painter.drawArrow(g2d, firstStartPx, firstEndPx, Color.GREEN, null, null);
            Painter.drawArrow(g2d, secondStartPx, secondEndPx, Color.RED, null, null);

            g2d.dispose();

            String scaleStr = String.format(_STR_TABLE[17], scaleFactor * 1000.0);
            String extension = ImageFormat.JPG.extension();
            ImageUtils.write(displayed, debugPath.resolve(_STR_TABLE[12] + scaleStr + extension), ImageFormat.JPG);
        }

        return new Pair<Plane, SliceTrace>(frame, trace);
    }

    private static List<ProbePoint> computeSliceLines(Plane frame, Project project, double u, double v,
                                                double scaleFactor, List<Feature> items, List<ItemRef> probes, boolean isClosed, int padding,
                                                double preserveLength, int nSamples) {
        double absFactor = u * Constants.scale;
        Point32 p = MathUtil.offset(frame.origin(), frame.direction(), v);
        Point32 q = MathUtil.offset(p, frame.direction(), scaleFactor);
        ItemNode line = new ItemNode(null, project);
        line.setEndpoints(p, q, absFactor);
        line.finish();

        List<ElementRef> elements = new ArrayList<>();
        elements.add(new ElementRef(line));

        return ConstraintSolver.solve(elements, probes, items, project, isClosed, padding, null, 0, SegmentFactory::new, null, preserveLength, nSamples);
    }

    private static int countSliceCrossings(@NotNull Plane incoming, double itemLength, int refItemIdx, @NotNull List<ProbePoint> sampledPoints,
                                            double offset, double tolerance, double preserveLength,
                                            int nSamples, double nStartups, Path debugPath, Accessory log, @NotNull String logPrefix) {
        Stopwatch sw = new Stopwatch();
        double limitDim = nStartups * itemLength;
        int numBuckets = (int) (offset / tolerance);
        Histogram _abHist = new Histogram(numBuckets, tolerance, 0.0);
        Histogram _refAbHist = new Histogram(numBuckets, tolerance, 0.0);
        // Buckets the points by their distance along the frame, split by how far they lie from the item surface.
        for (ProbePoint point : sampledPoints) {
            Point32 pos = point.point();
            double xAbs = incoming.localX((Point2) pos);
            double yAbs = incoming.localY(pos);
            double dist = incoming.distance(pos);
            double delta = Math.sqrt(xAbs * xAbs + yAbs * yAbs) - itemLength;
            if (delta < -limitDim) {
                _abHist.add(dist);
            } else if (delta < limitDim) {
                _refAbHist.add(dist);
            }
        }
        if (log != null) {
            log.append(_STR_TABLE[77], logPrefix + _STR_TABLE[79] + refItemIdx + _STR_TABLE[62] + AppLog.formatMillis(sw.elapsed()), true);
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
        Stopwatch sw2 = new Stopwatch();
        for (int startIdx = 0; startIdx < refAreaUpperBound; startIdx++) {
            int refSum = 0;
            int absSum = 0;
            int elbowIdx = -1;
            for (int j = 0; j < nSamples; j++) {
                if (startIdx + j < _refAbHist.size()) {
                    refSum += _refAbHist.get(startIdx + j);
                }
                if (startIdx + j < _abHist.size()) {
                    int count = _abHist.get(startIdx + j);
                    absSum += count;
                    if (count > 0) {
                        elbowIdx = startIdx + j;
                    }
                }
            }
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
                afterIdx = Math.max(elbowIdx > -1 ? (elbowIdx + startIdx - 1) / 2 : startIdx - 1, 0);
                break;
            }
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
            if (startIdx == refAreaUpperBound - 1 && firstAboveMinDif != -1) {
                afterIdx = Math.max(firstAboveMinDif - 1, 0);
                break;
            }
        }

        if (log != null) {
            String logb = logPrefix + _STR_TABLE[83] + refItemIdx + _STR_TABLE[34] + afterIdx + _STR_TABLE[26]
                    + AppLog.formatMillis(sw2.elapsed());
            log.append(_STR_TABLE[77], logb, true);
        }

        if (debugPath != null) {
            int debugMaxDiff = Math.max(_abHist.maxCount(), _refAbHist.maxCount());
            String logc = CollectionUtils.join(incoming.normal(), "");
            _abHist.save(numBuckets, debugMaxDiff, debugPath.resolve(_STR_TABLE[49] + refItemIdx + "" + logc).toString(), List.of(afterIdx));
            String logd = CollectionUtils.join(incoming.normal(), "");
            _refAbHist.save(numBuckets, debugMaxDiff, debugPath.resolve(_STR_TABLE[22] + refItemIdx + "" + logd).toString(), List.of(afterIdx));
        }
        return afterIdx;
    }

    private static CandidateSet solveLayoutParallel(Plane testFrame, List<ProbePoint> columns,
                                         double preserveLength, Point2 bestCircle, boolean oneEnd, Path debugPath, String logSuffix) {
        if (debugPath != null) {
            CollectionUtils.ensureFile(debugPath, logSuffix, true);
        }

        if (CollectionUtils.isEmpty(columns)) {
            return null;
        }

        Point32 orig = testFrame.origin();
        Vec3 normal = new Vec3(testFrame.direction());
        Plane refPoint = new Plane();
        refPoint.setOrigin((Tuple3d) orig);
        refPoint.setDirection((Direction) normal, false);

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
            if (solution == null || current.points().size() > solution.points().size()) {
                solution = current;
            }
        }

        if (solution == null || solution.result() == null) {
            return null;
        }

        Point32 start = solution.result().getKey()[0];
        Point32 end = solution.result().getKey()[1];

        Vec3 dir = (start == null || end == null) ? null : MathUtil.difference(start, end);
        return dir != null ? solution : null;
    }

    private static List<Plane> collectNormals(Point32 itemPoint, Project project, double scaleFactor,
                                        Vec3 startDir, Project _s, double rtu,
                                        List<ItemRef> probePoints, List<Feature> items,
                                        boolean _h, int _l, Map<Branch, Branch> splitParts, Path debugPath) {
        List<Plane> normalsList = new ArrayList<>();
        List<Vector3> baseSet = new ArrayList<>();
        if (startDir != null) {
            Vec3 normal = PlaneAligner.align(startDir, _s, project);
            Vec3 normalizedNormal = new Vec3(normal);
            normalizedNormal.normalize();
            Vector3 nn = new Vector3(normalizedNormal);
            Plane nn2 = new Plane();
            nn2.setOrigin((Tuple3d) itemPoint);
            nn2.setNormal(nn, true);
            normalsList.add(nn2);
            return normalsList;
        }

        double fSampleAngleRad = MathUtil.toRadians(2.0F);
        double phiRad = Math.cos(fSampleAngleRad);

        List<Vec3> supportsNormals = collectDirections(scaleFactor, itemPoint, project,
                ConstraintSolver.solveAt(itemPoint, project, SpacingMath.searchRadius(scaleFactor), null,
                        probePoints, items, _h, _l, SegmentFactory::new, 2, splitParts), phiRad, debugPath);

        if (!CollectionUtils.isEmpty(supportsNormals)) {
            for (Vec3 n : supportsNormals) {
                Vector3 nn = (n == null) ? null : new Vector3(n);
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

    public static List<Vec3> collectDirections(double scaleFactor, @NotNull Point32 itemPoint, Project project, List<ProbePoint> columns,
                                         double ndPhiRad, Path debugPath) {
        if (CollectionUtils.isEmpty(columns)) {
            return null;
        }

        double[] radDifferences = SpacingMath.cutRadii(scaleFactor);
        List<Vec3> normals = new ArrayList<>();
        for (double radDifference : radDifferences) {
            Pair<Plane, SliceTrace> p = findBestCut(itemPoint, project, columns, 2.0 * radDifference, debugPath);
            Plane frame = p != null ? p.getKey() : null;
            SliceTrace trace = p != null ? p.getValue() : null;
            if (frame == null || trace == null) {
                continue;
            }
            Vector2 discoveredCircleCenter = trace.center();
            Vec3 discoveredInwards = frame.point(discoveredCircleCenter.x, discoveredCircleCenter.y, 0.0);
            boolean foundSimilar = false;
            for (Vec3 n : normals) {
                if (MathUtil.approxEquals(discoveredInwards, n, ndPhiRad, true)) {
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

    public static ItemNode buildFacedItem(@NotNull Exporter pipeline, List<Feature> items, boolean isClosed,
                                           int padding, Project project, double spreadDeg, double scaleFactor,
                                           boolean allowDuplicates, Map<Branch, Branch> splitParts, @NotNull String logPrefix) {
        Point32 center = pipeline.resolveOrigin(project);
        if (center == null) {
            String errorMsg = logPrefix + _STR_TABLE[74];
            pipeline.log.append(_STR_TABLE[77], errorMsg, true);
            DetectionProgressMessage.reportProgress(pipeline.context, DetectionPhase.DETECT, TaskState.DONE_FAIL, null, errorMsg);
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

        List<Plane> normals = collectNormals(center, project, scaleFactor, pipeline.startDir,
                pipeline.sliceOptions, 0.5235987755982988, pipeline.itemRefs(), items, isClosed, padding,
                splitParts, pipeline.outputDir);
        msg = logPrefix + _STR_TABLE[31];
        pipeline.log.append(_STR_TABLE[77], msg, true);
        ItemNode result = collectNormalsItem(normals, project, pipeline, items, isClosed, padding,
                scaleFactor, center, true, true, _STR_TABLE[13], pipeline.outputDir, splitParts, pipeline.log, "\t" + logPrefix);
        if (result == null) {
            String failMsg = logPrefix + _STR_TABLE[46];
            pipeline.log.append(_STR_TABLE[77], failMsg, true);
            DetectionProgressMessage.reportProgress(pipeline.context, DetectionPhase.DETECT, TaskState.DONE_FAIL, null, failMsg);
            return null;
        }

        String midPoint = CollectionUtils.join(result.getCenter(false), " ");
        String height = CollectionUtils.formatFloat(result.getHeight(false));
        String resultMsg = logPrefix + _STR_TABLE[80] + midPoint + _STR_TABLE[10] + height;
        pipeline.log.append(_STR_TABLE[77], resultMsg, true);
        return result;
    }

    @Deprecated
    public static boolean checkItemSlices(ItemNode item, GroupNode ref, ItemOptions options, boolean closed,
                                           Map<Branch, Branch> splitParts, int padding, CancelCheck cancel, @NotNull String logPrefix) {
        if (ref == null) return false;
        if (ref.root() == null) return false;
        if (ref.root().itemRef() == null) return false;

        List<ItemRef> probes = new ArrayList<>();
        probes.add(ref.root().itemRef());

        List<Feature> items = ref.features();
        boolean result1 = fillSlice(0, item, items, probes, options, false, 0, closed, null, cancel, logPrefix);
        boolean result2 = fillSlice(1, item, items, probes, options, false, 0, closed, null, cancel, logPrefix);
        if (!result1 && !result2) {
            return false;
        }

        return true;
    }
}
