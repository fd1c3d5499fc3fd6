package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.appstate.RvAppState;
import app.project.RvProject;
import campaign.RvAcquisitionCampaign;
import object.obj3d.volumes.RvGenericTubeItem;
import tuples.Points.Point3d;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.pointcloud.RvUtilPointCloud;

/** Following a pipe from a picked point in the background: the result, or the notice when there is none. */
class LoadConfigTaskTest {

    private final Timer closer = new Timer(true);

    @BeforeEach
    void closeNotices() {
        new AppContext3();
        RvAppState.setCurrent(new RvAppState(null, null));
        closer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (Window window : Window.getWindows())
                    if (window instanceof JDialog && window.isShowing())
                        EventQueue.invokeLater(window::dispose);
            }
        }, 100, 100);
    }

    @AfterEach
    void stop() {
        closer.cancel();
    }

    @Test
    void pipeIsFollowedFromAPointOfItsWall(@TempDir Path dir) {
        List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
        for (int k = 0; k <= 300; k++)
            for (int a = 0; a < 64; a++)
                cloud.add(new SimpleCoord3D(k * 0.005, 0.05 * Math.cos(a * Math.PI / 32), 0.05 * Math.sin(a * Math.PI / 32)));
        RvProject project = new RvProject("plant", "1", dir);
        assertTrue(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), cloud, dir.resolve("sioc")));
        project.addAcquisitionCampaign(
                new RvAcquisitionCampaign("scan", new RvOctreeSpatialIndexingHelper(project, dir.resolve("sioc"), "scan", ".oc", true)));

        LoadConfigTask task = new LoadConfigTask(null, new Point3d(0.75, 0, 0.05), project);
        task.doInBackground();

        RvGenericTubeItem pipe = (RvGenericTubeItem) task.getProperties().getValue("snake");
        assertNotNull(pipe);
        assertEquals(0.05, pipe.getRadiusTube(false), 0.005);
        assertEquals(100, task.getMonitor().getValue());
    }

    @Test
    void projectWithoutCloudGivesNoResult(@TempDir Path dir) {
        LoadConfigTask task = new LoadConfigTask(null, new Point3d(0, 0, 0), new RvProject("empty", "2", dir));
        task.doInBackground();
        assertNull(task.getProperties());
        assertEquals(100, task.getMonitor().getValue());
    }
}
