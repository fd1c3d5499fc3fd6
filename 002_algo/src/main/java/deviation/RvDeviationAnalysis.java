package deviation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.project.RvProject;
import unnamed.Settings3;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.model.RvIndexedFace;
import util.model.RvIndexedFaceOctreeComponent;
import util.model.RvIndexedGroup;
import util.model.primitives.RvPrimIndexedMesh;

/**
 * The deviation analysis of a mesh against the point cloud of its project, with the settings of {@link Settings3}
 * (precision, tolerance, limit, and the shares of deviant and of empty cells allowed): the deviation map of each face,
 * from the cloud's points within the limit of it, and the outcome of the mesh, one of {@code Settings3.STATE_*}.
 */
public class RvDeviationAnalysis
{
    private final List<RvDeviationMap> maps = new ArrayList<>();
    private int cells, measured, deviants;
    private double maxDeviation;

    public RvDeviationAnalysis(RvPrimIndexedMesh mesh, RvProject project, RvSpatialIndexingHelper sih)
    {
        int index = 0;
        for (RvIndexedGroup group : mesh.indexedGroups) {
            for (RvIndexedFace face : group.getFaces()) {
                RvIndexedFaceOctreeComponent component = new RvIndexedFaceOctreeComponent(face, mesh, index++);
                List<IRvSpatialIndexingRecord> near = component.getNeighbors(project, Settings3.midpoint, sih, 0, null, new HashMap<>());
                RvDeviationMap map = component.calculateDeviationMap(near, null, Settings3.midpoint, Settings3.epsilon);
                if (map == null) {
                    continue;
                }
                maps.add(map);
                for (int i = 0; i < map.getWidth() * map.getHeight(); i++) {
                    cells++;
                    double deviation = Math.abs(map.getDeviation(i));
                    // a cell without a point within the limit keeps +infinity
                    if (deviation != Double.POSITIVE_INFINITY) {
                        measured++;
                        maxDeviation = Math.max(maxDeviation, deviation);
                        if (deviation > Settings3.minDelta) {
                            deviants++;
                        }
                    }
                }
            }
        }
    }

    /** @return the deviation maps of the faces, to be packed into textures (RvDeviationMapContainer) */
    public List<RvDeviationMap> getMaps()
    {
        return maps;
    }

    /** @return the largest distance of the cloud from the mesh, within the limit */
    public double getMaxDeviation()
    {
        return maxDeviation;
    }

    /** @return the share of the measured cells farther from the mesh than the tolerance */
    public double getDeviantRatio()
    {
        return measured == 0 ? 0 : deviants / (double) measured;
    }

    /** @return the share of the cells with no point within the limit */
    public double getOuterLimitRatio()
    {
        return cells == 0 ? 0 : (cells - measured) / (double) cells;
    }

    /**
     * @return STATE_ONE when no point of the cloud lies within the limit of the mesh, STATE_THREE when too many cells
     * have none, STATE_TWO when too many are beyond the tolerance, else STATE_FOUR (acceptable)
     */
    public int getOutcome()
    {
        if (measured == 0) {
            return Settings3.STATE_ONE;
        }
        if (getOuterLimitRatio() > Settings3.highWeight) {
            return Settings3.STATE_THREE;
        }
        if (getDeviantRatio() > Settings3.lowWeight) {
            return Settings3.STATE_TWO;
        }
        return Settings3.STATE_FOUR;
    }
}
