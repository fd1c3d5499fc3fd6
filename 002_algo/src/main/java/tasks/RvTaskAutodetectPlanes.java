/*
 * Runs a background task that takes each seed point, with its search direction, and detects a
 * planar polygon around it, with holes if requested. The polygon becomes an item, optionally a
 * textured mesh, which is added to the active group; a group-modified event is then fired. The
 * temporary mesh the detection creates is deleted. Optionally, an extruded envelope of the contour
 * becomes an exclusion volume for later searches. Later seeds lying on a detected polygon are
 * flagged as processed and skipped. Loop order, progress reporting and cancellation follow the
 * same processed-flag scheme throughout.
 */
package tasks;

import unnamed.Messages;
import unnamed.Config;
import algo.detection.RvAlgoDetectionHelperPlanarSurface;
import algo.detection.RvAlgoPlaneDetection;
import algo.detection.RvAlgoTexture;
import algo.detection.RvMeanSquareFitParameters;
import algo.primitives.RvAlgoPolygonParameters;
import algo.segmentation.RvSlabDetectionResult;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemEvent;
import app.deitem.RvDEItemGroup;
import app.deitem.RvDEItemHelper;
import app.deitem.RvElementStatusFlag;
import app.group.RvGroupStructure;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import app.project.RvProjectManager;

import demolition.ClippingContainer;
import demolition.RvClippingManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

import notifications.IRvNotification;
import notifications.RvNotificationsManager;

import object.obj3d.lines.RvLineItem;
import object.obj3d.volumes.RvGenericExtrudedPolygonItem;
import object.obj3d.volumes.RvMeshItem;

import octree.RvPointCloudOctreeNode;

import settings.RvAlgoSettings;

import tuples.Points;
import tuples.Vectors;

import util.gen.RvTriplet;
import util.geom.RvCartesianSystem;
import util.model.primitives.RvPrimPolygon;
import util.model.primitives.RvPrimitive;

import volman.RegionContainer;


@Deprecated
public class RvTaskAutodetectPlanes extends RvTask {
    private RvNotificationsManager m_notifManager = new RvNotificationsManager();
    private IRvNotification m_myNotif;
    private RvProject m_project;
    /**
     * Each seed holds the start point, the direction assigned to the helper's searchTowards, and
     * the project the point is expressed in.
     */
    private List<RvTriplet<Points.Point3d, Vectors.Vector3d, RvProject>> m_seeds;
    /**
     * Parallel to m_seeds and sized once in the constructor; true means the seed was searched or
     * absorbed by an earlier polygon.
     */
    private boolean m_processedFlags[];
    /**
     * True for a searched seed whose detection returned no polygon.
     */
    private boolean m_failedFlags[];
    private boolean m_bWithHoles;
    private boolean m_bUpdateOnTheFly;
    private boolean m_bCreateTextures;
    private boolean m_bExcludeDetectedStructuresForFurtherSearch;

    private boolean m_bFilteredWithMask;
    private int m_mask;

    /**
     * One planar-surface helper shared by all seeds; only its pivot and direction change per
     * iteration.
     */
    private RvAlgoDetectionHelperPlanarSurface m_helper;

    /**
     * Caller's volumes plus each envelope excluded during the run; every detection and fit call
     * reads it.
     */
    private List<RegionContainer> m_exclusionVolumes;

    /**
     * Returns the live list, including envelopes added during the run.
     */
    public List<RegionContainer> getExclusionVolumes() {
        return m_exclusionVolumes;
    }

    @SuppressWarnings("unchecked")
    public RvTaskAutodetectPlanes(RvProject project, List<RvTriplet<Points.Point3d, Vectors.Vector3d, RvProject>> seeds,
                                  List<RegionContainer> exclusionVolumes, boolean bFilteredWithMask, int mask,
                                  boolean bExcludeDetectedStructuresForFurtherSearch,
                                  boolean bSimplifyPolygon, boolean bWithHoles, boolean bUpdateOnTheFly,
                                  boolean bCreateTextures, boolean bUsingPanoForTextures,
                                  Config progressBar) {
        super(progressBar);

        m_project = project;
        if (RvAppState.getCurrent() != null)
            m_notifManager = RvAppState.getCurrent().getNotificationManager();

        m_seeds = new ArrayList<RvTriplet<Points.Point3d, Vectors.Vector3d, RvProject>>();
        m_seeds.addAll(seeds);

        m_exclusionVolumes = new ArrayList<RegionContainer>();
        // exclusionVolumes must not be null: it goes straight to ArrayList.addAll, which throws on
        // null.
        m_exclusionVolumes.addAll(exclusionVolumes);

        m_processedFlags = new boolean[m_seeds.size()];
        m_failedFlags = new boolean[m_seeds.size()];

        m_bExcludeDetectedStructuresForFurtherSearch = bExcludeDetectedStructuresForFurtherSearch;

        m_bWithHoles = bWithHoles;
        m_bUpdateOnTheFly = bUpdateOnTheFly;
        m_bCreateTextures = bCreateTextures;

        // Holes, texture and panorama options are fixed here for the whole run; polygon
        // simplification is set just after construction.
        m_helper = new RvAlgoDetectionHelperPlanarSurface(
                null, bWithHoles, false, bCreateTextures, bUsingPanoForTextures);
        m_helper.simplifyPolygon = bSimplifyPolygon;
        m_helper.addSpatialIndexingHelpers(RvProjectManager.getAllLoadedSpatialIndexingHelpers());
        // Detection results are written under the project's DE directory.
        m_helper.algoResultPath = Paths.get(m_project.getDEDirectory());
        m_helper.bUsingPanoForTextures = bUsingPanoForTextures;

        m_bFilteredWithMask = bFilteredWithMask;
        m_mask = mask;
    }


    @Override
    public Integer doInBackground() {
        super.doInBackground();

        int progress = 0;
        this.setProgress(0);
        m_myNotif = m_notifManager.createAndAddNotification("Début de la détection", 0);
        if (m_progressBar != null) {
            m_progressBar.setup(true, true, true, Messages.getString("RvTasks.ttc.pointcloudClipping"), 0);
            Action action = new AbstractAction("") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    RvTaskAutodetectPlanes.this.cancelMe();
                }
            };
            m_progressBar.setCancelAction(action);
        }


        // Used when creating the final item, so the item is built against the live application
        // state.
        RvAppState appState = RvAppState.getCurrent();
        RvDEItemGroup thisGroup = m_project.getDE().getActiveGroup(true);
        RvGroupStructure groupStructure = m_project.getGroupStructure();

        RvGroupStructureNode gsNode = groupStructure.getGroupNodeById(thisGroup.id());

        RvGroupStructureNode parentGsNode = gsNode;

        boolean bAbort = false;


        int currProgress = 0;
        int ctr = 1;
        int nbSeeds = m_seeds.size();
        int nbFailed = 0;
        int currRecordIndex = 0;

        boolean bDone = false;

        currRecordIndex = 0;

        // With zero seeds the loop never runs and the task goes straight to completion.
        bDone = (nbSeeds == 0);
        while (!bDone) {
            // Cancellation is only honoured between seeds; the task is non-cancellable while a
            // seed is processed.
            if (this.isRequestingCancellation()) {
                setCancellable(true);
                return null;
            }
            setCancellable(false);

            // ctr advances whenever a polygon is found, so names stay consecutive across failed
            // seeds: PLANE_1, PLANE_2 and so on.
            String itemName = "PLANE_";
            itemName += ctr;

            RvTriplet<Points.Point3d, Vectors.Vector3d, RvProject> seed = m_seeds.get(currRecordIndex);

            // Both the pivot and the search direction are updated for each seed before detection.
            m_helper.setSearchPivot(seed.getFirst(), seed.getThird());
            m_helper.searchTowards = seed.getSecond();

            // The detection works in the parent group's project, honours the exclusions and the
            // mask, and names its temporary output with a "tmp_" prefix.
            RvSlabDetectionResult slabMgrInParentGroupProject = RvAlgoPlaneDetection.detectPolygonWithHoles(
                    m_helper, 2 , m_exclusionVolumes, m_bFilteredWithMask, m_mask, m_bUpdateOnTheFly, false,
                    parentGsNode, "tmp_" + itemName);

            // The temporary mesh produced by the detection is discarded
            if (slabMgrInParentGroupProject != null) {
                RvMeshItem meshItem = slabMgrInParentGroupProject.meshItem;
                if (meshItem != null) {
                    List<RvDEItem> itemsToDelete = new ArrayList<RvDEItem>();
                    itemsToDelete.add(meshItem);
                    // Deletion goes through the application's change processing, like any other
                    // item deletion.
                    RvAppState.getCurrent().processChangeInApplication(RvAppState.OperationType.DELETE_ITEMS, itemsToDelete);
                }
            }

            // A null detection result and a result without a polygon are both counted as failures
            // below.
            RvPrimPolygon primPolyInParentGroupProject = (slabMgrInParentGroupProject != null ? slabMgrInParentGroupProject.resultPolygon : null);

            if (primPolyInParentGroupProject != null) {
                RvProject refProject = parentGsNode.getRelatedProject();
                // Temporary item used only to get fit results; those are computed only when it is
                // a line item, otherwise fitResults stays null.
                RvDEItem itemtmp = primPolyInParentGroupProject.createDEItem(
                        true, null , refProject, false, false);

                RvMeanSquareFitParameters fitResults = null;

                if (itemtmp instanceof RvLineItem) {
                    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes
                            = new HashMap<RvPointCloudOctreeNode, RvPointCloudOctreeNode>();

                    fitResults = ((RvLineItem) itemtmp).computeFitResults(m_helper.getSpatialIndexingHelpers(),
                            m_exclusionVolumes, m_bFilteredWithMask, m_mask);

                    RvPointCloudOctreeNode.unloadNodes(temporarilyLoadedOctreeNodes);
                }

                RvPrimitive resultPrimInParentGroupProject = primPolyInParentGroupProject;

                // When textures are requested the polygon is replaced by a textured primitive. If
                // that yields null, nothing is added for this seed, yet ctr still advances and the
                // failed flag is not set.
                if (m_bCreateTextures) {
                    resultPrimInParentGroupProject = RvAlgoTexture.createTexturedPrimitive(
                            primPolyInParentGroupProject,
                            parentGsNode.getRelatedProject(),
                            m_helper,
                            false
                    );
                }





                if (resultPrimInParentGroupProject != null) {
                    // Metadata on the primitive is cleared so the new item carries only what is
                    // added here.
                    if (resultPrimInParentGroupProject.metadataset != null)
                        resultPrimInParentGroupProject.metadataset.removeAll();

                    boolean bAutosetId = false;
                    // The id is not auto-set, and the item is created in the parent group's
                    // project.
                    RvDEItem item = resultPrimInParentGroupProject.createDEItem(true, appState, parentGsNode.getRelatedProject(),
                            bAutosetId, true);

                    // A textured mesh keeps its description in an attached file.
                    if (m_bCreateTextures && (item instanceof RvMeshItem)) {
                        RvMeshItem meshItem = (RvMeshItem) item;
                        meshItem.setDeportDescriptionInAttachedFile_DUM(true);
                    }

                    item.name(itemName, false);

                    item.setDateCreation(new Date());

                    if (fitResults != null) {
                        item.addMetadata("meanSquareFitParameters", fitResults.toString(), false);
                    }

                    // The item is added under the parent node with the given status flags; the
                    // GROUP_MODIFIED event that follows tells listeners the group changed.
                    m_project.getDE().processAddItem(
                            item,
                            parentGsNode,
                            new RvElementStatusFlag(true, true, false),
                            true, -1, null);

                    groupStructure.fireEvent(RvDEItemEvent.Type.GROUP_MODIFIED, parentGsNode, false);

                    // The contour is in the parent group's project coordinates; it feeds both the
                    // envelope and the containment test below.
                    List<Points.Point3f> contourInParentGroupProject = primPolyInParentGroupProject.getContour(false);

                    if (m_bExcludeDetectedStructuresForFurtherSearch) {
                        // The envelope is created only when a Cartesian system can be derived from
                        // the contour; a null system means no exclusion is added for this polygon.
                        RvCartesianSystem localPlaneCartesianInParentGroupProject
                                = RvCartesianSystem.getCartesianSystem(contourInParentGroupProject, false);

                        if (localPlaneCartesianInParentGroupProject != null) {
                            // The envelope is twice the default half thickness, so a half
                            // thickness of 0.05 gives a 0.1 thick extruded volume around the
                            // polygon.
                            double searchThickness = 2 * RvAlgoSettings.searchHalfThicknessDefault;


                            RvGenericExtrudedPolygonItem detectedEnvelop
                                    = RvDEItemHelper.createVolume(contourInParentGroupProject, searchThickness,
                                    parentGsNode.getRelatedProject());

                            // Links the envelope back to its item and adds it in EXCLUDE state, so
                            // later detections skip points inside it.
                            detectedEnvelop.addMetadata("item", item, false);

                            m_exclusionVolumes.add(new ClippingContainer(detectedEnvelop, RvClippingManager.ClippingState.EXCLUDE));
                        }
                    }

                    RvAlgoPolygonParameters polygoneParamInParentGroupProject = new RvAlgoPolygonParameters(contourInParentGroupProject, false);

                    // Remaining seeds lying on the detected polygon need no separate search
                    for (int k = currRecordIndex + 1; k < nbSeeds; k++) {
                        if (!m_processedFlags[k]) {
                            Points.Point3d seed2 = m_seeds.get(k).getFirst();
                            // Each later seed is converted into the parent group's project before
                            // testing; it counts as on the polygon within a tolerance of
                            // searchHalfThicknessDefault.
                            Points.Point3d seedInParentGroupProject = RvProjectManager.getPoint(seed2, m_seeds.get(k).getThird(),
                                    parentGsNode.getRelatedProject());
                            if (polygoneParamInParentGroupProject.contains(
                                    seedInParentGroupProject.getX(), seedInParentGroupProject.getY(), seedInParentGroupProject.getZ(),
                                    RvAlgoSettings.searchHalfThicknessDefault)) {
                                m_processedFlags[k] = true;
                            }
                        }
                    }

                    // Reached only when an item was created.
                    m_failedFlags[currRecordIndex] = false;
                }

                ctr++;
            } else {
                m_failedFlags[currRecordIndex] = true;
                nbFailed++;
            }

            // The current seed is marked processed whatever the outcome.
            m_processedFlags[currRecordIndex] = true;

            currRecordIndex++;

            setCancellable(true);

            // Scans forward for the first unflagged seed. With six seeds, seed 0 done and seeds 1
            // to 3 absorbed, the next one is index 4; if none is left the loop ends here.
            boolean bNothingElseToProcess = true;
            for (int k = currRecordIndex; k < nbSeeds; k++) {
                if (!m_processedFlags[k]) {
                    currRecordIndex = k;
                    bNothingElseToProcess = false;
                    break;
                }
            }
            if (bNothingElseToProcess) {
                bDone = true;
                break;
            }

            // Progress is the next seed's index over the seed count, so index 4 of 6 gives 66; a
            // value of 0 is not published.
            progress = (int) (100f * currRecordIndex / nbSeeds);
            if ((progress % 1) == 0) {
                if (progress != 0) {
                    this.getNotif().setPercent(Math.min(progress, 100));
                    publish(Math.min(progress, 100));
                }
            }

            currProgress = progress;

            this.getNotif().setPercent(Math.min(progress, 100));

            if (currRecordIndex >= nbSeeds) {
                bDone = true;
                break;
            }

        }

        // After the loop, progress is forced to 100, the bar is hidden and the start notification
        // is replaced by a completion notification with an empty listener.
        progress = 100;
        setProgress(Math.min(progress, 100));

        if (m_progressBar != null)
            m_progressBar.setVisible(false);

        ActionListener test = e -> {
        };
        m_notifManager.updateNotification(m_myNotif, "Detection terminée !", 100 );
        m_notifManager.deleteNotification(m_myNotif);
        m_notifManager.createAndAddNotification("Detection terminée !", test);

        return null;
    }

    /**
     * Also triggered by the progress bar's cancel action. It hides the bar, removes the running
     * notification and posts a cancellation notice.
     */
    @Override
    public void cancelMe() {
        super.cancelMe();

        if (m_progressBar != null)
            m_progressBar.setVisible(false);

        m_notifManager.deleteNotification(m_myNotif);
        m_notifManager.createAndAddNotification("L'extraction a été annulée");

    }
}
