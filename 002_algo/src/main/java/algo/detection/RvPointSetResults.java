/*
 * Collects the point-cloud records lying inside a set of region volumes, grouped first by spatial
 * indexing helper and then by the locator id each record carries, and derives statistics from
 * them. The constructor fills the grouped map and calls compile(), which totals the records and
 * ranks locators by how many points they hold. calculateHistogramData must run before
 * cropWithHistogram, because the crop reads the global histogram and the per-locator signed
 * distances that it stores. cropWithHistogram replaces the grouped map with the records near one
 * histogram bin and recompiles. The calculateAsBuiltCartesianSystem methods then fit an adjusted
 * plane to the current records, and fillTexture passes them, heaviest locators first, to a texture
 * algorithm.
 */
package algo.detection;

import unnamed.PropertyMap;
import unnamed.Config;
import algo.gen.RvAlgo;
import algo.segmentation.RvSlabArea;

import app.project.RvProject;
import app.project.RvProjectManager;

import io.project.IRvProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.BiFunction;
import java.util.function.Function;

import pov.RvLocator;

import rv3D.NotNull;

import settings.RvAlgoSettings;

import tuples.Matrices.Mat4d;
import tuples.Points.Point2i;
import tuples.Points.Point3d;
import tuples.Vectors.Vector3d;

import util.RvMutable;
import util.RvMutable.Int;
import util.gen.RvHistogram;
import util.gen.RvTriplet;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvMatrixTransformation;
import util.geom.RvUtilGeom;
import util.images.RvUtilImage;
import util.indexation.IRvMutableSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;
import util.pointcloud.RvPointCloudNormalCalculator;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

/**
 * Les points sont stockés par SIH et par locator.
 */
public class RvPointSetResults {

    /**
     * Passed unchanged to RvUtilPointCloud.getPoints when the records are collected; nothing else
     * here reads it.
     */
    private Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper;
    /**
     * Triplets of locator, record count and share of the grand total, in descending count order,
     * holding only locators that pass the influence thresholds.
     */
    private List<RvTriplet<RvLocator, Integer, Double>> globalSortedList;
    /**
     * Central store of records: helper, then locator id, then records in the order they were
     * collected. The position of a record in its list matches its position in that locator's
     * "distancesSignees" array, and the crop relies on that match.
     */
    private Map<RvSpatialIndexingHelper, Map<Integer, List<IRvSpatialIndexingRecord>>> pointsPerLocatorPerSIH;
    /**
     * Total record count per locator, summed over every helper whose project resolves that locator
     * id.
     */
    private HashMap<RvLocator, Integer> globalInfluenceLocators;
    /**
     * Histogram of the signed distance of every record to planeCartesian; stays null until
     * calculateHistogramData runs on a non-empty set.
     */
    private RvHistogram globalHistogram;
    private RvHistogram globalPicHistogram;
    /**
     * Per helper and locator id, a PropertyMap with the keys "histoMgr", "distancesSignees" and
     * "centricMeanIntensity", filled by calculateHistogramData.
     */
    private Map<RvSpatialIndexingHelper, Map<Integer, PropertyMap>> histogramManager;
    /**
     * Plane that the last histogram was measured against; setPoints and cropWithHistogram reset it
     * to null.
     */
    private RvCartesianSystem planeCartesian;
    /**
     * Signed distances of all records, in the same order as the loops over pointsPerLocatorPerSIH,
     * so its length equals nbRecords.
     */
    private double[] distancesSigneesFromPlane;
    /**
     * Number of records in non-empty locator lists, recomputed by each compile(), so it drops
     * after a crop.
     */
    private int nbRecords;

    public List<RvTriplet<RvLocator, Integer, Double>> getGlobalSortedList() {
        return globalSortedList;
    }

    public RvHistogram getGlobalHistogram() {
        return globalHistogram;
    }

    public RvHistogram getGlobalPicHistogram() {
        return globalPicHistogram;
    }

    public RvCartesianSystem getPlaneCartesian() {
        return planeCartesian;
    }



    /**
     * Gives the count from the last compile(); it stays 0 when the constructor got empty inputs.
     */
    public int getNbPoints() {
        return nbRecords;
    }

    public RvPointSetResults(List<RvSpatialIndexingHelper> spatialIndexingHelpers, List<RegionContainer> insideTheseVolumes, Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper) {

        // The mapper must be stored before setPoints, because the collection step reads
        // this.mapper.
        this.mapper = mapper;
        setPoints(spatialIndexingHelpers, insideTheseVolumes);
    }

    /**
     * Rebuilds every derived structure from scratch. Locator lists are keyed by record.getId(),
     * and compile() then refreshes the counts and the ranking.
     */
    private void setPoints(List<RvSpatialIndexingHelper> spatialIndexingHelpers, List<RegionContainer> insideTheseVolumes) {

        // These resets run before the early return, so an empty input still leaves empty
        // containers rather than null ones.
        globalSortedList = new ArrayList<>();
        pointsPerLocatorPerSIH = new HashMap<>();
        globalInfluenceLocators = new HashMap<>();
        histogramManager = new HashMap<>();
        planeCartesian = null;

        // With no volume or no helper, compile() is skipped, nbRecords stays 0 and
        // calculateHistogramData later returns at once.
        if (RvUtil.isNullOrEmpty(insideTheseVolumes) || RvUtil.isNullOrEmpty(spatialIndexingHelpers)) return;

        // Gathers, per helper, the records inside the given volumes, passing the mapper through;
        // the other arguments are given as they stand.
        Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> recordsPerSIH = RvUtilPointCloud.getPoints(
            insideTheseVolumes,
            spatialIndexingHelpers,
            null,
            2,
            false,
            0,
            null,
            0,
            this.mapper,
            null);


        // A fresh map replaces the one created above before the grouping loop fills it.
        pointsPerLocatorPerSIH = new HashMap<>();

        for (Entry<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> entry : recordsPerSIH.entrySet()) {

            RvSpatialIndexingHelper sih = entry.getKey();

            Map<Integer, List<IRvSpatialIndexingRecord>> lesPointsRetenusPerLocator = pointsPerLocatorPerSIH.get(sih);

            if (lesPointsRetenusPerLocator == null) {
                lesPointsRetenusPerLocator = new HashMap<>();
                pointsPerLocatorPerSIH.put(sih, lesPointsRetenusPerLocator);
            }

            for (IRvSpatialIndexingRecord record : entry.getValue()) {

                // The record's own id is used as the locator key, so every record sharing an id
                // lands in the same list.
                int locid = record.getId();
                List<IRvSpatialIndexingRecord> lesPointsRetenusThisLocator = lesPointsRetenusPerLocator.get(locid);

                if (lesPointsRetenusThisLocator == null) {
                    lesPointsRetenusThisLocator = new ArrayList<>();
                    lesPointsRetenusPerLocator.put(locid, lesPointsRetenusThisLocator);
                }

                // Appending keeps the collection order, which later becomes the index order of the
                // per-locator distance arrays.
                lesPointsRetenusThisLocator.add(record);
            }
        }

        compile();
    }

    /**
     * Derives nbRecords, the influence map and the sorted locator list from
     * pointsPerLocatorPerSIH; every path that changes that map calls it.
     */
    private void compile() {

        // A mutable holder is needed because the lambda below cannot reassign a local int.
        Int nbRecordsMutable = new RvMutable.Int();

        BiFunction<Entry<Integer, List<IRvSpatialIndexingRecord>>, IRvProject, Boolean> whatToDoBeforeProcessingLocator = (entry, project) -> {

            // The callback returns true so that forEachRecord carries on. forEachRecord already
            // skips null or empty lists, so only the records later visited by
            // calculateHistogramData are counted.
            if (entry.getValue() != null) nbRecordsMutable.add(entry.getValue().size());

            return true;
        };

        // With no per-record action, this pass does nothing but count.
        forEachRecord(null, null, whatToDoBeforeProcessingLocator, null);
        nbRecords = nbRecordsMutable.get();
        globalInfluenceLocators = computeInfluenceLocatorMap(pointsPerLocatorPerSIH);
        globalSortedList = getSortedInfluenceLocatorList(globalInfluenceLocators);
    }

    /**
     * Calcule les l'histogramme des points
     * par rapport au plan (cartésien) transmis en paramètre.
     * @see calculateAsBuiltCartesianSystem
     * @see cropWithHistogram
     */
    public void calculateHistogramData(
        RvCartesianSystem cartesian,
        double histoStep,
        int sideHistoSize,
        int integralRange,
        double centericLengthU,
        double centericLengthV) {

        // Returns before planeCartesian is set, so after an empty collection the plane and both
        // histograms stay as they were.
        if (nbRecords == 0) return;

        this.planeCartesian = cartesian;

        // An odd bin count puts one bin at the centre. For example, sideHistoSize 10 gives 21
        // bins.
        int histoSize = 2 * sideHistoSize + 1;

        // The range is centred on the plane. With histoStep 0.01 and 21 bins, fullRangeZ is 0.21
        // and valMin is -0.105, so bin 10 spans roughly -0.005 to 0.005.
        double fullRangeZ = histoStep * histoSize;
        double valMin = - fullRangeZ / 2d;

        // Sized from nbRecords. ctr never overruns it because this loop skips exactly the null
        // maps and null or empty lists that compile() skipped when counting.
        distancesSigneesFromPlane = new double[nbRecords];
        int ctr = 0;

        histogramManager = new HashMap<>();

        for (Entry<RvSpatialIndexingHelper, Map<Integer, List<IRvSpatialIndexingRecord>>> entry : pointsPerLocatorPerSIH.entrySet()) {

            RvSpatialIndexingHelper sih = entry.getKey();

            Map<Integer, List<IRvSpatialIndexingRecord>> lesPointsRetenusPerLocator = entry.getValue();

            if (lesPointsRetenusPerLocator == null) continue;

            for (Entry<Integer, List<IRvSpatialIndexingRecord>> entry2 : lesPointsRetenusPerLocator.entrySet()) {

                int locid = entry2.getKey();
                List<IRvSpatialIndexingRecord> ptsThisLocator = entry2.getValue();

                if (RvUtil.isNullOrEmpty(ptsThisLocator)) continue;

                double[] distancesSigneesThisLocator = new double[ptsThisLocator.size()];
                int ctrThisLocator = 0;

                // Integer sum of grey levels for the points whose in-plane coordinates fall
                // strictly inside the centric rectangle |u| < centericLengthU and |v| <
                // centericLengthV.
                int centricMeanIntensity = 0;
                int nb = 0;

                for (IRvSpatialIndexingRecord pt : ptsThisLocator) {

                    double x = pt.getX();
                    double y = pt.getY();
                    double z = pt.getZ();

                    // u and v are the in-plane coordinates and w is the signed height along the
                    // plane's local Z; only w feeds the histograms.
                    double u = planeCartesian.getLocalX(x, y, z);
                    double v = planeCartesian.getLocalY(x, y, z);
                    double w = planeCartesian.getLocalZ(x, y, z);

                    if (Math.abs(u) < centericLengthU && Math.abs(v) < centericLengthV) {

                        centricMeanIntensity += RvUtilImage.rgbToGrey(pt.getColor());
                        nb ++;
                    }

                    distancesSigneesThisLocator[ctrThisLocator] = w;

                    ctrThisLocator ++;

                    distancesSigneesFromPlane[ctr] = w;
                    ctr++;
                }

                // Integer division truncates; for example, greys 100 and 101 give 201 / 2 = 100.
                // With no centric point the stored value stays 0.
                if (nb > 0) centricMeanIntensity /= nb;

                // Each locator gets its own histogram with the same bins as the global one, so bin
                // indices can be compared across the two.
                RvHistogram histoMgrThisLocator = new RvHistogram(distancesSigneesThisLocator, null, histoSize, histoStep, valMin);


                PropertyMap histogramData = new PropertyMap();
                histogramData.put("histoMgr", histoMgrThisLocator);
                // The array is kept so that cropWithHistogram can test each record by index
                // without projecting it again.
                histogramData.put("distancesSignees", distancesSigneesThisLocator);
                histogramData.put("centricMeanIntensity", Integer.valueOf(centricMeanIntensity));

                Map<Integer, PropertyMap> histogramManagerThisSIH = histogramManager.get(sih);
                if (histogramManagerThisSIH == null) {
                    histogramManagerThisSIH = new HashMap<>();
                    histogramManager.put(sih, histogramManagerThisSIH);
                }

                histogramManagerThisSIH.put(locid, histogramData);
            }
        }

        // Built from every record's distance. cropWithHistogram reads its XMin and step to turn a
        // bin index back into a height.
        globalHistogram = new RvHistogram(distancesSigneesFromPlane, null, histoSize, histoStep, valMin);
        int[] histogram = globalHistogram.getHistogram();

        String histoStr = "";

        for (int i = 0; i < histogram.length; i++) {
            histoStr += "\n" + String.valueOf(histogram[i]);
        }

        int picInfluenceHalfRange = integralRange / 2;
        boolean bKeepOnlyTheBigOnes = false;
        double pruneRatio = 0.2;
        // A derived histogram from RvHistogram.getPicHistogram, called with integralRange, no
        // restriction to the large values and a prune ratio of 0.2.
        globalPicHistogram = globalHistogram.getPicHistogram(integralRange, bKeepOnlyTheBigOnes, pruneRatio);
        int[] histogram_pics = globalPicHistogram.getHistogram();

        String histoStrPics = "";

        for (int i = 0; i < histogram_pics.length; i++) {
            histoStrPics += "\n" + String.valueOf(histogram_pics[i]);
        }
    }


    /**
     * Reads the "centricMeanIntensity" values back out per helper and locator. Before any
     * histogram, or after a crop, histogramManager is an empty map, so the result is empty rather
     * than null.
     */
    public Map<RvSpatialIndexingHelper, Map<Integer, Integer>> getCentricMeanIntensityMap() {

        if (histogramManager == null) return null;

        Map<RvSpatialIndexingHelper, Map<Integer, Integer>> centricMeanIntensityMap = new HashMap<>();


        for (Entry<RvSpatialIndexingHelper, Map<Integer, PropertyMap>> entry : histogramManager.entrySet()) {

            RvSpatialIndexingHelper SIH = entry.getKey();
            Map<Integer, PropertyMap> mapMgrs = entry.getValue();

            if (mapMgrs == null) continue;

            Map<Integer, Integer> map = new HashMap<>();
            centricMeanIntensityMap.put(SIH, map);

            for (Entry<Integer, PropertyMap> entry2 : mapMgrs.entrySet()) {

                int locid = entry2.getKey();
                PropertyMap histogramData = entry2.getValue();

                if (histogramData == null) continue;

                // -1 is the default for a missing key, and such entries are skipped. A locator
                // with no centric point stored 0, so it is still reported.
                int meanVal = histogramData.getInt("centricMeanIntensity", -1);

                if (meanVal == -1) continue;

                map.put(locid, meanVal);
            }
        }

        return centricMeanIntensityMap;
    }

    /**
     * On ne retient que les points dont la hauteur est proche de la valeur
     * de l'histogramme à l'indice transmis, puis on recompile.
     * @see calculateAsBuiltCartesianSystem
     */

    public void cropWithHistogram(int highestDensityIndex, double searchAreaThickness) {

        // Needs calculateHistogramData to have run first, since the interval is built from
        // globalHistogram and the stored distance arrays. Afterwards histogramManager and
        // planeCartesian are cleared, so the histogram must be computed again before another crop.
        // globalHistogram and globalPicHistogram keep their old values.
        double thresholdThickness = searchAreaThickness;
        pointsPerLocatorPerSIH = getPointsInsideHistogramInterval(highestDensityIndex, thresholdThickness);

        globalSortedList = new ArrayList<>();
        globalInfluenceLocators = new HashMap<>();
        histogramManager = new HashMap<>();
        planeCartesian = null;

        compile();
    }

    /**
     * Keeps, per locator, the records whose stored signed distance lies within ecartValThreshold
     * of the centre of the given bin; the boundary itself is kept because only > rejects.
     */
    private Map<RvSpatialIndexingHelper, Map<Integer, List<IRvSpatialIndexingRecord>>> getPointsInsideHistogramInterval(
        int centeredAtThisIndex,
        double ecartValThreshold) {

        Map<RvSpatialIndexingHelper, Map<Integer, List<IRvSpatialIndexingRecord>>> lesPointsRetenusPerLocatorPerSIH = new HashMap<>();

        double histoValMin = globalHistogram.getHistoXMin();
        double histoStep = globalHistogram.getHistoStep();
        // Bin centre: for example, valMin -0.105, step 0.01 and index 12 give -0.105 + 12.5 × 0.01
        // = 0.02.
        double valRelatedToHighestDensity = histoValMin + (centeredAtThisIndex + 0.5) * histoStep;

        for (Entry<RvSpatialIndexingHelper, Map<Integer, PropertyMap>> entry : histogramManager.entrySet()) {

            RvSpatialIndexingHelper sih = entry.getKey();
            Map<Integer, PropertyMap> histogramMgrThisSIH = entry.getValue();

            if (histogramMgrThisSIH == null) continue;

            for (Entry<Integer, PropertyMap> entry2 : histogramMgrThisSIH.entrySet()) {

                int locid = entry2.getKey();
                PropertyMap histogramData = entry2.getValue();

                if (histogramData == null) continue;

                // Only locators present in histogramManager are visited, which means those whose
                // lists were non-empty when the histogram was computed.
                Map<Integer, List<IRvSpatialIndexingRecord>> tousLesPointsPerLocator = pointsPerLocatorPerSIH.get(sih);

                Map<Integer, List<IRvSpatialIndexingRecord>> lesPointsRetenusPerLocator = lesPointsRetenusPerLocatorPerSIH.get(sih);

                if (lesPointsRetenusPerLocator == null) {
                    // A helper's map is created as soon as one of its locators is visited, so it
                    // can end up empty when no point of that helper falls in the band.
                    lesPointsRetenusPerLocator = new HashMap<>();
                    lesPointsRetenusPerLocatorPerSIH.put(sih, lesPointsRetenusPerLocator);
                }

                double[] valuesThisLocator = (double[]) histogramData.getValue("distancesSignees");

                for (int i = 0; i < valuesThisLocator.length; i++) {

                    if (Math.abs(valuesThisLocator[i] - valRelatedToHighestDensity) > ecartValThreshold) continue;

                    List<IRvSpatialIndexingRecord> lesPointsRetenusThisLocator = lesPointsRetenusPerLocator.get(locid);

                    if (lesPointsRetenusThisLocator == null) {
                        lesPointsRetenusThisLocator = new ArrayList<>();
                        lesPointsRetenusPerLocator.put(locid, lesPointsRetenusThisLocator);
                    }

                    List<IRvSpatialIndexingRecord> tousLesPointsThisLocator = tousLesPointsPerLocator.get(locid);

                    // Index i picks the matching record, because the distances were written in the
                    // same order as this list.
                    lesPointsRetenusThisLocator.add(tousLesPointsThisLocator.get(i));
                }
            }
        }

        return lesPointsRetenusPerLocatorPerSIH;
    }

    /**
     * Alternative à forEachRecord.
     * Renvoie la liste des enregistrements retenus, exprimés dans le projet de destination.
     */
    public List<IRvSpatialIndexingRecord> getFilteredRecords(BiFunction<IRvSpatialIndexingRecord, Mat4d, Boolean> whatToDo, IRvProject destProject) {

        if (pointsPerLocatorPerSIH == null) return null;

        List<IRvSpatialIndexingRecord> filteredRecords = new ArrayList<>();

        for (Entry<RvSpatialIndexingHelper, Map<Integer, List<IRvSpatialIndexingRecord>>> entry : pointsPerLocatorPerSIH.entrySet()) {

            RvSpatialIndexingHelper sih = entry.getKey();

            Map<Integer, List<IRvSpatialIndexingRecord>> locatorMap = entry.getValue();

            if (locatorMap == null) continue;

            for (Entry<Integer, List<IRvSpatialIndexingRecord>> entry2 : locatorMap.entrySet()) {

                List<IRvSpatialIndexingRecord> records = entry2.getValue();

                if (RvUtil.isNullOrEmpty(records)) continue;

                IRvProject srcProj = sih.getProject();

                // The matrix depends only on the helper's project; it is fetched once per
                // non-empty locator list.
                Mat4d matToProject = RvProjectManager.getTransitionMatrix(srcProj, destProject);

                for (IRvSpatialIndexingRecord rec : records) {

                    if (whatToDo != null && !whatToDo.apply(rec, matToProject)) continue;

                    // Reference comparison: only the very same project object skips the clone and
                    // the transform.
                    if (destProject == srcProj) {

                        filteredRecords.add(rec);
                    }
                    else {

                        IRvMutableSpatialIndexingRecord recInDestProj = IRvMutableSpatialIndexingRecord.cloneAsMutable(rec);
                        recInDestProj.applyTransform(matToProject);
                        filteredRecords.add(recInDestProj);
                    }

                }
            }
        }

        return filteredRecords;
    }

    /**
     * Walks helpers, then locators, then records, with no coordinate change. For each non-empty
     * list the before-callback runs first with the helper's project; if it returns false, that
     * locator's records and its after-callback are skipped. whatToDo receives destProject, and its
     * return value is ignored.
     */
    public void forEachRecord(
        BiFunction<IRvSpatialIndexingRecord, IRvProject, Boolean> whatToDo,
        IRvProject destProject,
        BiFunction<Entry<Integer, List<IRvSpatialIndexingRecord>>, IRvProject, Boolean> whatToDoBeforeProcessingLocator,
        BiFunction<Entry<Integer, List<IRvSpatialIndexingRecord>>, IRvProject, Boolean> whatToDoAfterProcessingLocator) {

        if (pointsPerLocatorPerSIH == null) return;

        for (Entry<RvSpatialIndexingHelper, Map<Integer, List<IRvSpatialIndexingRecord>>> entry : pointsPerLocatorPerSIH.entrySet()) {

            RvSpatialIndexingHelper sih = entry.getKey();

            Map<Integer, List<IRvSpatialIndexingRecord>> locatorMap = entry.getValue();

            if (locatorMap == null) continue;

            for (Entry<Integer, List<IRvSpatialIndexingRecord>> entry2 : locatorMap.entrySet()) {

                List<IRvSpatialIndexingRecord> records = entry2.getValue();

                if (RvUtil.isNullOrEmpty(records)) continue;

                IRvProject srcProj = sih.getProject();


                if (whatToDoBeforeProcessingLocator != null) {

                    if (!whatToDoBeforeProcessingLocator.apply(entry2, srcProj)) continue;
                }

                for (IRvSpatialIndexingRecord rec : records) {

                    if (whatToDo != null) whatToDo.apply(rec, destProject);
                }

                if (whatToDoAfterProcessingLocator != null) whatToDoAfterProcessingLocator.apply(entry2, srcProj);
            }
        }
    }


    /**
     * Feeds records to algoTexture. When a ranking exists, locators are taken in descending point
     * count, and each locator's id is looked up in every helper's map. Otherwise every list is
     * sent in map order. It returns false on cancellation or when fillTextureWithPoints returns
     * false, without compiling the texture.
     */
    public boolean fillTexture(@NotNull RvAlgoTexture algoTexture, double scalThresholdLocatorRasant, boolean bCompile, boolean bInformAppState, Config progressBar) {

        if (!RvUtil.isNullOrEmpty(globalSortedList)) {

            for (RvTriplet<RvLocator, Integer, Double> triplet : globalSortedList) {

                // Cancellation is checked once per ranked locator, not per helper or per record.
                if (Config.isCancelled(progressBar)) return false;

                RvLocator relatedLocator = triplet.getFirst();
                if (relatedLocator == null) continue;

                for (Entry<RvSpatialIndexingHelper, Map<Integer, List<IRvSpatialIndexingRecord>>> entry : pointsPerLocatorPerSIH.entrySet()) {

                    RvSpatialIndexingHelper SIH = entry.getKey();

                    Map<Integer, List<IRvSpatialIndexingRecord>> recordsPerLocator = entry.getValue();

                    if (recordsPerLocator == null) continue;

                    List<IRvSpatialIndexingRecord> records = recordsPerLocator.get(relatedLocator.id());

                    if (RvUtil.isNullOrEmpty(records)) continue;

                    // The per-call compile flag is false; the texture is compiled at most once, at
                    // the end, when bCompile is set.
                    if (!algoTexture.fillTextureWithPoints(records, SIH.getProject(), scalThresholdLocatorRasant, false, bInformAppState, progressBar)) return false;
                }
            }
        }
        else {

            for (Entry<RvSpatialIndexingHelper, Map<Integer, List<IRvSpatialIndexingRecord>>> entry : pointsPerLocatorPerSIH.entrySet()) {

                RvSpatialIndexingHelper SIH = entry.getKey();

                 Map<Integer, List<IRvSpatialIndexingRecord>> map = entry.getValue();

                 if (map == null) continue;

                for (Entry<Integer, List<IRvSpatialIndexingRecord>> entry2 : map.entrySet()) {

                    int locatorId = entry2.getKey();
                    List<IRvSpatialIndexingRecord> records = entry2.getValue();

                    if (records == null) continue;

                    if (!algoTexture.fillTextureWithPoints(records, SIH.getProject(), scalThresholdLocatorRasant, false, bInformAppState, progressBar)) return false;
                }
            }
        }

        // Builds the texture image from the points added
        if (bCompile) algoTexture.compile();

        return true;
    }

    /**
     * Détermine quels sont les influences relatives à chaque locator.
     * @return influenceLocators
     */
    public static HashMap<RvLocator, Integer> computeInfluenceLocatorMap(Collection<RvSlabArea> slabAreas) {

        HashMap<RvLocator, Integer> globalInfluenceLocators = new HashMap<>();

        for (RvSlabArea slabArea : slabAreas) {

            HashMap<RvSpatialIndexingHelper, Map<Integer, Point2i>> influenceLocatorIdsPerSIH = slabArea.getInfluenceLocatorIds();

            if (influenceLocatorIdsPerSIH == null || influenceLocatorIdsPerSIH.isEmpty()) continue;

            for (Entry<RvSpatialIndexingHelper, Map<Integer, Point2i>> entry : influenceLocatorIdsPerSIH.entrySet()) {

                RvSpatialIndexingHelper sih = entry.getKey();

                Map<Integer, Point2i> influenceLocatorIds = entry.getValue();

                if (influenceLocatorIds == null || influenceLocatorIds.isEmpty()) continue;

                RvProject sihProject = sih.getRelatedProject();

                if (sihProject == null || sihProject.getSiteStructure() == null) continue;

                for (Entry<Integer, Point2i> entry2 : influenceLocatorIds.entrySet()) {

                    int locId = entry2.getKey();
                    RvLocator locator = sihProject.getSiteStructure().getLocatorById(locId);

                    if (locator == null) continue;

                    Point2i val = entry2.getValue();
                    Integer globalVal = globalInfluenceLocators.get(locator);

                    if (globalVal == null) {

                        globalVal = new Integer(0);
                        globalInfluenceLocators.put(locator, globalVal);
                    }

                    // Integer is immutable, so += creates a new object, and it must be put back
                    // into the map for the sum to be kept.
                    globalVal += val.y;
                    globalInfluenceLocators.put(locator, globalVal);
                }
            }
        }

        return globalInfluenceLocators;
    }

    /**
     * Détermine quels sont les influences relatives à chaque locator.
     * @return influenceLocators
     */
    public static HashMap<RvLocator, Integer> computeInfluenceLocatorMap(Map<RvSpatialIndexingHelper, Map<Integer, List<IRvSpatialIndexingRecord>>> pointsPerLocatorPerSIH) {

        HashMap<RvLocator, Integer> globalInfluenceLocators = new HashMap<>();

        for (Entry<RvSpatialIndexingHelper, Map<Integer, List<IRvSpatialIndexingRecord>>> entry : pointsPerLocatorPerSIH.entrySet()) {

            Map<Integer, List<IRvSpatialIndexingRecord>> pointsPerLocator = entry.getValue();
            if (pointsPerLocator == null || pointsPerLocator.isEmpty()) continue;

            RvSpatialIndexingHelper sih = entry.getKey();
            RvProject sihProject = sih.getRelatedProject();

            if (sihProject == null || sihProject.getSiteStructure() == null) continue;

            for (Entry<Integer, List<IRvSpatialIndexingRecord>> entry2 : pointsPerLocator.entrySet()) {

                int locId = entry2.getKey();
                RvLocator locator = sihProject.getSiteStructure().getLocatorById(locId);

                if (locator == null) continue;

                List<IRvSpatialIndexingRecord> records = entry2.getValue();

                if (RvUtil.isNullOrEmpty(records)) continue;

                Integer globalVal = globalInfluenceLocators.get(locator);

                if (globalVal == null) {

                    globalVal = new Integer(0);
                    globalInfluenceLocators.put(locator, globalVal);
                }

                // Unboxing then reboxing: the put below stores the new total, because the Integer
                // already in the map cannot change.
                globalVal += records.size();
                globalInfluenceLocators.put(locator, globalVal);
            }
        }

        return globalInfluenceLocators;
    }

    /**
     * Builds the descending ranking used by fillTexture. The share in each triplet is the
     * locator's count divided by the total over every locator, including those later filtered out.
     */
    public static List<RvTriplet<RvLocator, Integer, Double>> getSortedInfluenceLocatorList(Map<RvLocator, Integer> globalInfluenceLocators) {

        int glbalNbPoints = 0;

        for (Entry<RvLocator, Integer> entry : globalInfluenceLocators.entrySet()) {

            glbalNbPoints += entry.getValue();
        }

        List<RvTriplet<RvLocator, Integer, Double>> globalSortedList = new ArrayList<>();

        for (Entry<RvLocator, Integer> entry : globalInfluenceLocators.entrySet()) {

            int nbPts = entry.getValue();

            // A locator is dropped only when it is below both the absolute threshold and the ratio
            // of the total; meeting either one keeps it.
            if (nbPts < RvAlgoSettings.locatorNbPointsInfluenceThreshold && nbPts < RvAlgoSettings.locatorInfluenceRatioThreshold * glbalNbPoints) continue;

            int insertThere = - 1;

            // Linear scan for the first entry with a strictly smaller count. Ties go after
            // existing equal counts, so counts 50, 80, 50 end up as 80, 50, 50.
            for (int i = 0; i < globalSortedList.size(); i++) {

                if (globalSortedList.get(i).getSecond() < nbPts) {

                    insertThere = i;
                    break;
                }
            }

            RvTriplet<RvLocator, Integer, Double> triplet = new RvTriplet<>(entry.getKey(), nbPts, (nbPts / (double) glbalNbPoints));

            if (insertThere == -1) {

                globalSortedList.add(triplet);
            }
            else {

                globalSortedList.add(insertThere, triplet);
            }
        }

        return globalSortedList;
    }

    /**
     * Chooses the legacy or the grid-based fit. The parameters are reordered for the private
     * overloads, with lengthU and lengthV becoming the rectangle width and height.
     */
    public RvCartesianSystem calculateAsBuiltCartesianSystem(
        RvCartesianSystem searchCartesian,
        double lengthU,
        double lengthV,
        RvProject destProject,
        Point3d searchCenter,
        int localNormalCalculationNbPointsMin,
        double zLocalRelatedToHighestDensity,
        boolean refineAltimetryWithPrecision,
        boolean trustTheoricOrientation,
        boolean bUseLegacyCode) {

        RvCartesianSystem adjustedPlaneCartesian = bUseLegacyCode ?
            calculateAsBuiltCartesianSystem_LEGACY(destProject, searchCenter, searchCartesian, lengthU, lengthV, refineAltimetryWithPrecision, trustTheoricOrientation, localNormalCalculationNbPointsMin, zLocalRelatedToHighestDensity)
            : calculateAsBuiltCartesianSystem(destProject, searchCenter, searchCartesian, lengthU, lengthV, refineAltimetryWithPrecision, trustTheoricOrientation, localNormalCalculationNbPointsMin, zLocalRelatedToHighestDensity);

        return adjustedPlaneCartesian;
    }

    /**
     * Ajuste le plan théorique en fonction de la position des points que l'histogramme a sélectionné.
     * On retourne un plan, défini comme un RvCartesianSystem, en relation avec le cartésien théorique.
     * @see cropWithHistogram
     */
    private RvCartesianSystem calculateAsBuiltCartesianSystem(
        RvProject destProject,
        Point3d searchCenter,
        RvCartesianSystem searchCartesian,
        double searchRectWidth,
        double searchRectHeight,
        boolean refineAltimetry,
        boolean trustTheoricOrientation,
        int localNormalCalculationNbPointsMin,
        double zLocalRelatedToHighestDensity)
    {
        double hw = 0.5 * searchRectWidth;
        double hh = 0.5 * searchRectHeight;

        Int nbRetainedPoints = new Int(0);

        BiFunction<IRvSpatialIndexingRecord, Mat4d, Boolean> whatToDo = (rec, matToProject) -> {

            // Incremented for every record tested, not only for the kept ones, so the null return
            // below happens only when there is no record at all.
            nbRetainedPoints.increment();

            double x1 = rec.getXD();
            double y1 = rec.getYD();
            double z1 = rec.getZD();

            // The test uses coordinates in destProject, so searchCartesian is read in
            // destProject's frame.
            if (matToProject != null) {

                double tx1 = RvMatrixTransformation.getTransformedX(x1, y1, z1, 1d, matToProject);
                double ty1 = RvMatrixTransformation.getTransformedY(x1, y1, z1, 1d, matToProject);
                double tz1 = RvMatrixTransformation.getTransformedZ(x1, y1, z1, 1d, matToProject);
                x1 = tx1;
                y1 = ty1;
                z1 = tz1;
            }

            double u1 = searchCartesian.getLocalX(x1, y1, z1);
            double v1 = searchCartesian.getLocalY(x1, y1, z1);

            if (Math.abs(u1) < hw && Math.abs(v1) < hh) return true;

            return false;
        };

        List<IRvSpatialIndexingRecord> retainedCenterPoints = getFilteredRecords(whatToDo, destProject);

        if (nbRetainedPoints.get() == 0) return null;


        // On décompose la zone de recherche en pixels.

        double pas = Math.min(hw, hh) / 5d;

        // The shorter half side spans about five cells. For example, hw = hh = 0.5 gives pas 0.1,
        // nbHalfU = nbHalfV = 5, an 11 by 11 grid and u0 = v0 = -0.5.
        int nbHalfU = Math.max((int) (hw / pas), 1);
        int nbHalfV = Math.max((int) (hh / pas), 1);

        int nbU = 2 * nbHalfU + 1;
        int nbV = 2 * nbHalfV + 1;

        double u0 = - nbHalfU * pas;
        double v0 = - nbHalfV * pas;
        double[][] farthestWs = new double[nbU][nbV];

        for (int ix = 0; ix < nbU; ix ++) {
            for (int iy = 0; iy < nbV; iy ++) {
                farthestWs[ix][iy] = Double.NEGATIVE_INFINITY;
            }
        }

        IRvSpatialIndexingRecord[][] farthestRecs = new IRvSpatialIndexingRecord[nbU][nbV];

        for (int ix = 0; ix < nbU; ix ++) {
            for (int iy = 0; iy < nbV; iy ++) {
                farthestRecs[ix][iy] = null;
            }
        }

        List<IRvSpatialIndexingRecord> pointsInTheoCart = new ArrayList<>();

        double farthestW = Double.NEGATIVE_INFINITY;
        double halfSize = 0.02d;


        for (IRvSpatialIndexingRecord rec : retainedCenterPoints) {

            // Kept records are already in destProject, either the same objects or transformed
            // clones, so no matrix is needed here.
            double x = rec.getXD();
            double y = rec.getYD();
            double z = rec.getZD();

            double u = searchCartesian.getLocalX(x, y, z);
            double v = searchCartesian.getLocalY(x, y, z);
            double w = searchCartesian.getLocalZ(x, y, z);

            pointsInTheoCart.add(new SimpleCoord3D(u, v, w));

            // Pour chaque pixel, on retient le point le plus éloigné du plan théorique.

            int ix = (int) ((u - u0) / pas);
            // The cast truncates toward zero, so a point slightly below u0 or v0 gives index 0 and
            // still counts in the first cell.
            int iy = (int) ((v - v0) / pas);

            // Each cell keeps the record with the largest w, the highest point along the
            // theoretical normal.
            if (ix >= 0 && ix < nbU && iy >= 0 && iy < nbV && w > farthestWs[ix][iy]) {

                farthestWs[ix][iy] = w;
                farthestRecs[ix][iy] = rec;
            }

            if (Math.abs(u) < halfSize && Math.abs(v) < halfSize) {

                if (w > farthestW) farthestW = w;
            }
        }


        // On a à présent les points, par pixel, les plus éloignés.
        // On calcule la nouvelle normale à partir de ces points.

        List<IRvSpatialIndexingRecord> lesPtsPourLaNormale = new ArrayList<>();

        for (int ix = 0; ix < nbU; ix ++) {
            for (int iy = 0; iy < nbV; iy ++) {
                if (farthestRecs[ix][iy] != null) lesPtsPourLaNormale.add(farthestRecs[ix][iy]);
            }
        }

        Vector3d theSeedNormal = null;

        // The normal is fitted only when orientation is not trusted, enough records were kept and
        // at least three cells are occupied; otherwise the theoretical Z axis is used.
        if (!trustTheoricOrientation && retainedCenterPoints.size() >= localNormalCalculationNbPointsMin
            && lesPtsPourLaNormale.size() >= 3) {

            RvPointCloudNormalCalculator normalInfo = RvPointCloudNormalCalculator.getLocalNormal(lesPtsPourLaNormale, 3, true);
            if (normalInfo.normal != null) theSeedNormal = normalInfo.normal;

        }
        else {

            theSeedNormal = new Vector3d(searchCartesian.axisZ());
        }

        // Reached only when the fit returns no normal; the caller then gets null.
        if (theSeedNormal == null) return null;

        double scal = RvUtilGeom.produitScalaire(theSeedNormal, searchCartesian.axisZ());

        // The normal is flipped into the same half-space as the theoretical Z, so the adjusted
        // frame never turns upside down.
        if (scal < 0d) theSeedNormal.negate();

        RvCartesianSystem adjustedPlaneCartesian = new RvCartesianSystem();

        // The origin is where a line along the new normal meets a plane perpendicular to it; one
        // passes through the point at the histogram height on the theoretical axis, the other
        // through searchCenter.
        Point3d offsetedOrig = searchCartesian.localToGlobal(0d, 0d, zLocalRelatedToHighestDensity);

        adjustedPlaneCartesian.setOrigin(RvUtilGeom.intersectionDroitePlan(offsetedOrig, theSeedNormal, searchCenter, theSeedNormal));
        adjustedPlaneCartesian.setVerticalAxis(theSeedNormal, true);

        // L'axe X théorique est projeté sur le nouveau plan.
        Vector3d axisXproj = RvUtilGeom.projectionSurPlan(searchCartesian.axisX(), theSeedNormal, false);
        // The projected X is normalised, and Y is taken as normal × X, which keeps the frame
        // right-handed and orthonormal.
        axisXproj.normalize();
        Vector3d axisYproj = RvUtilGeom.produitVectoriel(theSeedNormal, axisXproj);
        axisYproj.normalize();
        adjustedPlaneCartesian.setAxis(axisXproj, axisYproj, false, false);

        Point3d adjustedSearchCenter = null;

        if (refineAltimetry) {

            // Only points within ±0.005 of the new plane count. For example, w = 0.002, -0.001,
            // 0.004 and 0.03 give a mean of 0.005 / 3 ≈ 0.00167, and the origin moves by that
            // amount along the normal.
            double zLocalAdjusted = 0d;
            int nbPtsForAdjustmentZ = 0;
            double halfTinyThickness = 0.005d;
            double[] distancesSignees = new double[retainedCenterPoints.size()];

            int ctr = 0;

            for (IRvSpatialIndexingRecord rec : retainedCenterPoints) {

                double x = rec.getXD();
                double y = rec.getYD();
                double z = rec.getZD();

                double u = adjustedPlaneCartesian.getLocalX(x, y, z);
                double v = adjustedPlaneCartesian.getLocalY(x, y, z);
                double w = adjustedPlaneCartesian.getLocalZ(x, y, z);

                distancesSignees[ctr] = w;

                if (Math.abs(w) < halfTinyThickness) {

                    zLocalAdjusted += w;
                    nbPtsForAdjustmentZ++;
                }

                ctr++;
            }

            // With no point close to the plane, the frame is returned with the unrefined origin.
            if (nbPtsForAdjustmentZ == 0) {

                Rvlog.logger.debug("nbPtsForAdjustmentZ = 0 : is this normal ?");
                return adjustedPlaneCartesian;
            }

            zLocalAdjusted /= nbPtsForAdjustmentZ;

            offsetedOrig = adjustedPlaneCartesian.localToGlobal(0d, 0d, zLocalAdjusted);
            adjustedSearchCenter = RvUtilGeom.intersectionDroitePlan(offsetedOrig, theSeedNormal, searchCenter, theSeedNormal);

            // A NaN result also keeps the unrefined origin instead of setting a NaN origin.
            if (Double.isNaN(adjustedSearchCenter.x) || Double.isNaN(adjustedSearchCenter.y) || Double.isNaN(adjustedSearchCenter.z)) {
                Rvlog.logger.error("UNABLE TO CALCULATE adjustedSearchCenter");
                return adjustedPlaneCartesian;
            }

            adjustedPlaneCartesian.setOrigin(adjustedSearchCenter);
        }

        return adjustedPlaneCartesian;
    }

    /**
     * Ajuste le plan théorique en fonction de la position des points que l'histogramme a sélectionné.
     * On retourne un plan, défini comme un RvCartesianSystem, en relation avec le cartésien théorique.
     * @see cropWithHistogram
     */
    private RvCartesianSystem calculateAsBuiltCartesianSystem_LEGACY(
        RvProject destProject,
        Point3d searchCenter,
        RvCartesianSystem searchCartesian,
        double theoricLengthUDiminuee,
        double theoricLengthVDiminuee,
        boolean refineAltimetry,
        boolean trustTheoricOrientation,
        int localNormalCalculationNbPointsMin,
        double zLocalRelatedToHighestDensity) {

        Int nbRetainedPoints = new Int(0);

        BiFunction<IRvSpatialIndexingRecord, Mat4d, Boolean> whatToDo = (rec, matToProject) -> {

            // As in the newer fit, every tested record is counted, so the null return below
            // happens only when there is no record at all.
            nbRetainedPoints.increment();

            double x = rec.getXD();
            double y = rec.getYD();
            double z = rec.getZD();

            if (matToProject != null) {

                double tx = RvMatrixTransformation.getTransformedX(x, y, z, 1d, matToProject);
                double ty = RvMatrixTransformation.getTransformedY(x, y, z, 1d, matToProject);
                double tz = RvMatrixTransformation.getTransformedZ(x, y, z, 1d, matToProject);
                x = tx;
                y = ty;
                z = tz;
            }

            double u = searchCartesian.getLocalX(x, y, z);
            double v = searchCartesian.getLocalY(x, y, z);

            if (Math.abs(u) < 0.5d * theoricLengthUDiminuee && Math.abs(v) < 0.5d * theoricLengthVDiminuee) {

                return true;
            }

            return false;
        };

        List<IRvSpatialIndexingRecord> lesPointsRetenusAutourDuCentreTheorique = getFilteredRecords(whatToDo, destProject);

        if (nbRetainedPoints.get() == 0) return null;

        Vector3d theSeedNormal = null;

        // Without refinement, the origin height stays the histogram height supplied by the caller.
        double zLocalAdjusted = zLocalRelatedToHighestDensity;

        if (refineAltimetry) {

            // Strictly more than the minimum is needed to use the centred points; otherwise all
            // records, unfiltered, are averaged. That list is never empty here, because at least
            // one record was tested.
            List<IRvSpatialIndexingRecord> lesPointsAPrendreEnCompte = lesPointsRetenusAutourDuCentreTheorique.size() > localNormalCalculationNbPointsMin ? lesPointsRetenusAutourDuCentreTheorique : getFilteredRecords(null, destProject);

            zLocalAdjusted = 0d;

            for (IRvSpatialIndexingRecord ptlum : lesPointsAPrendreEnCompte) {

                zLocalAdjusted += searchCartesian.getLocalZ(ptlum.getX(), ptlum.getY(), ptlum.getZ());
            }

            zLocalAdjusted /= lesPointsAPrendreEnCompte.size();
        }

        Point3d barycenter = searchCartesian.localToGlobal(0d, 0d, zLocalAdjusted);

        int nbCentric = lesPointsRetenusAutourDuCentreTheorique.size();

        if (!trustTheoricOrientation && nbCentric >= localNormalCalculationNbPointsMin) {

            // Takes the first records in collection order, at most twice the minimum; they are not
            // chosen by distance to the centre.
            int nbPointsNormalCalc = Math.min(2 * localNormalCalculationNbPointsMin, nbCentric);

            List<IRvSpatialIndexingRecord> pointsNormalCalc = new ArrayList<>();

            for (int i = 0; i < nbPointsNormalCalc; i ++) {

                pointsNormalCalc.add(lesPointsRetenusAutourDuCentreTheorique.get(i));
            }

            double[] bestNormal = new double[3];
            double[] pointsScores = new double[pointsNormalCalc.size()];
            double[] baryc = new double[4];

            // getNormalBestFit writes the normal into bestNormal, which is then normalised before
            // use.
            RvAlgo.getNormalBestFit(pointsNormalCalc, null, pointsScores, bestNormal, baryc);

            theSeedNormal = new Vector3d(bestNormal[0], bestNormal[1], bestNormal[2]);
            theSeedNormal.normalize();
        }
        else {

            theSeedNormal = new Vector3d(searchCartesian.axisZ());
        }

        double scal = RvUtilGeom.produitScalaire(theSeedNormal, searchCartesian.axisZ());

        if (scal < 0d) theSeedNormal.negate();

        // The adjusted centre comes from the same line and plane construction as in the newer fit,
        // here through the averaged height point and searchCenter.
        Point3d adjustedSearchCenter = RvUtilGeom.intersectionDroitePlan(barycenter, theSeedNormal, searchCenter, theSeedNormal);

        RvCartesianSystem adjustedPlaneCartesian = searchCartesian.getAdjustedCartesian(adjustedSearchCenter, theSeedNormal);

        return adjustedPlaneCartesian;
    }


}
