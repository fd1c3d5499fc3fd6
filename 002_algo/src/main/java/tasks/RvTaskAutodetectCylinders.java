/*
 * Runs a background task that takes each seed point in turn and asks one shared cylinder detection
 * helper to build a cylinder or tube item around it. Each item found is named, gets its fit
 * quality as metadata and is recorded. Optionally, an enlarged copy of the item is added as an
 * exclusion volume so that later searches ignore its points. Seeds lying inside that enlarged copy
 * are flagged as processed and are never searched themselves. The processed flags drive the loop,
 * progress goes to a notification, the progress bar and publish, and cancellation is routed
 * through cancelMe.
 */
package tasks;

import unnamed.Messages;
import unnamed.Config;
import unnamed.ItemGenerator;
import algo.detection.RvAlgoDetectionHelperCylinder;
import algo.detection.RvMeanSquareFitParameters;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemGroup;
import app.group.RvGroupStructure;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import app.project.RvProjectManager;

import clash.ClashContainer;

import demolition.ClippingContainer;
import demolition.RvClippingManager;

import io.project.IRvProject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import javax.swing.AbstractAction;
import javax.swing.Action;

import notifications.IRvNotification;
import notifications.RvNotificationsManager;

import object.obj3d.volumes.RvGenericCylinderItem;
import object.obj3d.volumes.RvGenericTubeItem;

import settings.RvAlgoSettings;

import tuples.Points;

import util.logging.Rvlog;

import volman.RegionContainer;


@Deprecated
public class RvTaskAutodetectCylinders extends RvTask {

    /**
     * Default manager, replaced in the constructor by the application's manager when a current app
     * state exists.
     */
    private RvNotificationsManager m_notifManager = new RvNotificationsManager();

    private IRvNotification m_myNotif;

    private RvProject m_project;

    /**
     * Each seed pairs a point with the project whose coordinates it is expressed in.
     */
    private List<Pair<Points.Point3d, RvProject>> m_seeds;

    /**
     * Parallel to m_seeds and sized once in the constructor; true means the seed was searched or
     * was absorbed by an earlier detection, so the loop skips it.
     */
    private boolean m_processedFlags[];
    /**
     * Set only for seeds actually searched: true when no item was built. Absorbed seeds keep
     * false.
     */
    private boolean m_failedFlags[];

    private boolean m_bExcludeDetectedCylindersForFurtherSearch;

    private boolean m_bTryToStrech, m_bTryToPropagate;

    private boolean m_bUpdateOnTheFly;

    private boolean m_bFilteredWithMask;
    private int m_mask;

    /**
     * One ClashContainer per detected item, in detection order.
     */
    private List<RegionContainer> m_detectedVolumes;
    /**
     * Starts as a copy of the caller's volumes, or empty when null is passed, and grows with each
     * excluded detection; every later search and fit call reads it.
     */
    private List<RegionContainer> m_exclusionVolumes;

    /**
     * Returns the live list, including volumes added during the run.
     */
    public List<RegionContainer> getExclusionVolumes() {
        return m_exclusionVolumes;
    }

    @SuppressWarnings("unchecked")
    public RvTaskAutodetectCylinders(RvProject project, List<Pair<Points.Point3d, RvProject>> seeds,
                                     List<RegionContainer> exclusionVolumes, boolean bFilteredWithMask, int mask,
                                     boolean bExcludeDetectedCylindersForFurtherSearch,
                                     boolean bTryToStrech, boolean bTryToPropagate,
                                     boolean bUpdateOnTheFly,
                                     Config progressBar) {
        super(progressBar);

        m_project = project;
        if (RvAppState.getCurrent() != null)
            m_notifManager = RvAppState.getCurrent().getNotificationManager();

        // The copy is made before the flag arrays are sized from it, so both arrays always have
        // one entry per seed.
        m_seeds = new ArrayList<Pair<Points.Point3d, RvProject>>();
        m_seeds.addAll(seeds);

        m_exclusionVolumes = new ArrayList<RegionContainer>();
        if (exclusionVolumes != null) {
            m_exclusionVolumes.addAll(exclusionVolumes);
        }

        m_processedFlags = new boolean[m_seeds.size()];
        m_failedFlags = new boolean[m_seeds.size()];

        m_detectedVolumes = new ArrayList<RegionContainer>();

        m_bFilteredWithMask = bFilteredWithMask;
        m_mask = mask;

        m_bExcludeDetectedCylindersForFurtherSearch = bExcludeDetectedCylindersForFurtherSearch;
        m_bTryToStrech = bTryToStrech;
        m_bTryToPropagate = bTryToPropagate;

        m_bUpdateOnTheFly = bUpdateOnTheFly;

    }


    @Override
    public Integer doInBackground() {

        super.doInBackground();

        int progress = 0;
        this.setProgress(0);
        // Created first so that both the completion path and cancelMe have a notification to
        // delete.
        m_myNotif = m_notifManager.createAndAddNotification("Début de la détection", 0);
        if (m_progressBar != null) {
            m_progressBar.setup(true, true, true, Messages.getString("RvTasks.ttc.pointcloudClipping"), 0);
            // The progress bar's cancel button calls cancelMe on this task.
            Action action = new AbstractAction("") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    RvTaskAutodetectCylinders.this.cancelMe();
                }
            };
            m_progressBar.setCancelAction(action);
        }


        // Detected items are built under the group-structure node of the project's active group.
        RvDEItemGroup thisGroup = m_project.getDE().getActiveGroup(true);
        RvGroupStructure groupStructure = m_project.getGroupStructure();

        RvGroupStructureNode gsNode = groupStructure.getGroupNodeById(thisGroup.id());

        RvGroupStructureNode parentGsNode = gsNode;

        boolean bAbort = false;
        if (bAbort) {
            Rvlog.logger.error("AUCUNE STRUCTURE DETECTEE");
            progress = 100;
            this.getNotif().setPercent(Math.min(progress, 100));
            publish(Math.min(progress, 100));
            if (m_progressBar != null)
                m_progressBar.setVisible(false);

            return null;
        }


        int currProgress = 0;
        int ctr = 1;
        int nbSeeds = m_seeds.size();
        int nbFailed = 0;

        boolean bSaveCreatedItemInAlgoResultDirectory = true;

        int currRecordIndex = 0;

        boolean bDone = false;

        // Built once and reused for every seed; only the search pivot changes per iteration, so
        // the options set below apply to all seeds.
        RvAlgoDetectionHelperCylinder cylHelper = new RvAlgoDetectionHelperCylinder(
                null, true, 0.0, 0.5);
        cylHelper.addSpatialIndexingHelpers(RvProjectManager.getAllLoadedSpatialIndexingHelpers());
        // Detection results are written under the project's DE directory.
        cylHelper.algoResultPath = Paths.get(m_project.getDEDirectory());
        cylHelper.calculatedCylinder = null;
        cylHelper.minecraftMode = false;
        cylHelper.calculatedCylinder = null;
        cylHelper.bTryToStrech = m_bTryToStrech;
        cylHelper.bTryToPropagate = m_bTryToPropagate;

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

            // ctr advances only on success, so names stay consecutive: if seeds 0 and 2 succeed
            // and seed 1 fails, the items are CYLINDER_1 and CYLINDER_2.
            String itemName = "CYLINDER_";
            itemName += ctr;

            Pair<Points.Point3d, RvProject> pair = m_seeds.get(currRecordIndex);
            cylHelper.setSearchPivot(pair.getKey(), pair.getValue());


            // Searches around the current pivot while honouring the exclusion volumes and the mask
            // filter; a null result means nothing was detected for this seed.
            RvDEItem detectedItem = ItemGenerator.buildGroup(
                    cylHelper, m_exclusionVolumes, m_bFilteredWithMask, m_mask ,
                    parentGsNode, null, m_bUpdateOnTheFly, true ,
                    true , bSaveCreatedItemInAlgoResultDirectory,
                    false, "");

            if (detectedItem != null) {
                // The fit is computed against the same exclusions and mask as the search, and it
                // is stored as text only when a fit was produced.
                RvMeanSquareFitParameters fitResults = detectedItem.computeFitResults(cylHelper.getSpatialIndexingHelpers(),
                        m_exclusionVolumes, m_bFilteredWithMask, m_mask);

                if (fitResults != null)
                    detectedItem.addMetadata("meanSquareFitParameters", fitResults.toString(), false);

                detectedItem.name(itemName, true);

                m_detectedVolumes.add(new ClashContainer(detectedItem, detectedItem.getRelatedProject()));

                if (m_bExcludeDetectedCylindersForFurtherSearch) {

                    // Slightly enlarged copy of the detected shape, used to exclude its points from later searches
                    RvDEItem embeddingVolume = null;

                    // The enlarged radius is (1 + ratioCylinderRadiusNeighborhood) times the tube
                    // radius, so radius 0.10 with a ratio of 0.5 gives 0.15. The copy follows the
                    // tube's calculated vertices.
                    if (detectedItem instanceof RvGenericTubeItem) {
                        RvGenericTubeItem detectedTube = (RvGenericTubeItem) detectedItem;
                        double enhancedRadius = (1 + RvAlgoSettings.ratioCylinderRadiusNeighborhood) * detectedTube.getRadiusTube(false);

                        RvGenericTubeItem embeddingTube = new RvGenericTubeItem(null, m_project);
                        List<Points.Point3f> vertices = detectedTube.getCopyCalculatedVertices(false);
                        embeddingTube.setGeometry_DUM(vertices, enhancedRadius);
                        embeddingVolume = embeddingTube;
                    } else {
                        // Any result that is not a tube is cast to a cylinder item; its enlarged
                        // radius is half the diameter scaled the same way, and the copy uses both
                        // of its center points.
                        RvGenericCylinderItem detectedCyl = (RvGenericCylinderItem) detectedItem;
                        double enhancedRadius = (1 + RvAlgoSettings.ratioCylinderRadiusNeighborhood) * detectedCyl.getDiameter(false) / 2;

                        RvGenericCylinderItem embeddingCyl = new RvGenericCylinderItem(null, m_project);
                        embeddingCyl.set_DUM(
                                detectedCyl.getCenter_double(0, false),
                                detectedCyl.getCenter_double(1, false),
                                enhancedRadius);
                        embeddingVolume = embeddingCyl;
                    }

                    if (embeddingVolume != null) {
                        // The copy is finalized, linked back to the detected item through "item"
                        // metadata and added in EXCLUDE state, so later buildGroup calls skip
                        // points inside it.
                        embeddingVolume.doneCreating_DUM();
                        embeddingVolume.addMetadata("item", detectedItem, false);
                        m_exclusionVolumes.add(new ClippingContainer(embeddingVolume, RvClippingManager.ClippingState.EXCLUDE));

                        // Remaining seeds lying inside the detected volume need no separate search
                        for (int k = currRecordIndex + 1; k < nbSeeds; k++) {
                            if (!m_processedFlags[k]) {
                                pair = m_seeds.get(k);
                                Points.Point3d seed = RvProjectManager.getPoint(pair.getKey(), (IRvProject) pair.getValue(),
                                        embeddingVolume.getRelatedProject());
                                if (embeddingVolume.contains_raw(seed.getX(), seed.getY(), seed.getZ())) {
                                    m_processedFlags[k] = true;
                                }
                            }
                        }
                    }
                }

                m_failedFlags[currRecordIndex] = false;
                ctr++;
            } else {
                m_failedFlags[currRecordIndex] = true;
            }

            // The current seed is marked processed whether or not detection succeeded.
            m_processedFlags[currRecordIndex] = true;

            setCancellable(true);

            currRecordIndex++;

            // Scans forward for the first unflagged seed: with five seeds, seed 0 done and seeds 1
            // and 2 absorbed, the next one is index 3. If none is left the loop ends here.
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


            // Progress is the next seed's index over the seed count, so index 3 of 5 gives 60; a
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


            Rvlog.logger.debug("currRecordIndex = " + currRecordIndex);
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

        ActionListener test = e -> {};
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
