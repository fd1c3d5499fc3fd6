package util.indexation;

import algo.IRvRegion;

import app.IPayload;
import app.project.RvProject;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import octree.RvPointCloudOctree;

import org.apache.poi.ss.formula.eval.NotImplementedException;

import pov.RvLocator;

import rv3D.Nullable;

import tuples.Points;
import tuples.Vectors;

import volman.RegionContainer;

/**
 * abstract RvSpatialIndexing 
 */

public abstract class RvSpatialIndexingHelper implements IPayload
{

    public static final String cloudInfoFileName = "info.xml";
    
    /**
     * Policy used to select points <br>
     * CLOSEST, where test is distance-based <br>
     * CLOSEST_ANGULAR, where test is angular-based
     */
    public static enum PointSelectionPolicy
    {
        CLOSEST,
        CLOSEST_ANGULAR, 
        ;
    };

    /**
     * Which data structure to use as a default <br>
     * SPATIALINDEX <br>
     * OCTREE
     */
    public static enum PointCloudTypeEnum
    {
        SPATIALINDEX,
        OCTREE
    }

    /**
     * This is a mutable static shared by all instances.
     */
    public static PointCloudTypeEnum pointCloudType = PointCloudTypeEnum.SPATIALINDEX;

    protected String m_cellPrefix = "cell";

    public static final int INSIDE = 1;
    public static final int OUTSIDE = 2;

    public String get_cellPrefix()
    {
        return m_cellPrefix;
    }

    protected static final String[] formats = {".cub", ".cubx", ".oc", ".pc", ".pcx", ".pl", ".plx"};


    /**
     * layer data structures
     */
    protected Map<String, Layer> m_layernames = new HashMap<>();

    /**
     * This returns null for an unknown name.
     */
    protected Layer getLayerForName(String name)
    {
        return m_layernames.get(name);
    }

    public abstract RvProject getProject();
    
    /**
     * An observable layer. Observers are notified only when the displayed flag or the colour
     * actually changes, not on every setter call.
     */
    public static class Layer extends Observable
    {
        final int layerId;
        final String layerName;
        private Color layerColor;
        boolean displayed = true;

        
        public boolean isDisplayed()
        {
            return displayed;
        }
        public void setDisplayed(boolean b)
        {
            if ( displayed!=b)
            {
                displayed=b;
                notifyChanged();
            }
        }
        public synchronized void toggleDisplayed()
        {
            setDisplayed(!displayed);
        }

        Layer(int id, String name)
        {
            this(id,name,null);
        }

        public Layer(int id, String name, Color c)
        {
            layerId = id;
            layerName = name;
            layerColor = c;
        }
        public Color getColor()
        {
            return layerColor;
        }
        public void setColor(Color color)
        {
            boolean changed=false;
            // Null to null does not notify and null to a colour does. A colour to null also
            // notifies, because equals(null) is false.
            if ( layerColor==null )
            {
                layerColor = color;
                changed = color!=null;
            }
            else if ( !layerColor.equals( color) )
            {
                layerColor = color;
                changed = true;
            }
            
            if ( changed )
                notifyChanged();
        }
        
        private void notifyChanged()
        {
            // Observable.notifyObservers does nothing unless setChanged() was called first.
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Get the project of this Indexing class
     *
     * @return RvProject
     */
    @Deprecated
    public RvProject getRelatedProject()
    {
        return getProject();
    }

    /**
     * Clean the buffered data of this Indexing class
     */

    public abstract void cleanBufferedData();


    /**
     * Get acquisition key
     *
     * @return acquisition
     */
    public abstract String acquisitionKey();

    /**
     * Is visiting mode available ?
     *
     * @return is visiting available.
     */
    public abstract boolean isVisitingModeAvailable();

    /**
     * Get the octree not an empty octree
     *
     * @return octree
     */
    @Deprecated
    public abstract RvPointCloudOctree getOctree();

    /**
     * Return the points included in the includedRegions and not included in the excludedRegions<br>
     * in returnType<br>
     * If returnType == PointCloudObject, the whole in/out points which satisfies conditions at level are added to the points list.<br>
     * If returnType != PointCloudObject, the whole in/out points were projected to planes, then that meet both conditions (in planes
     * coordinates, the point within a included region and not within a excludedRegions planes coords) among all projected positions are added
     * to points list.<br>
     *
     *
     * @param includeRegions
     *            Points must match at least one included RvRegion
     * @param excludeRegions
     *            or Points must not match any excluded RvRegion
     *
     * @param records
     *            for results
     * @param strict
     *            or not check point center if is in or out included regions or if is in or out excluded regions
     * @param level
     *            the level of request
     * @param maxCount
     *            max number of points to get result. <br>
     *            if maxCount <= 0 unlimited
     */
    public abstract void getSpatialIndexingRecords(List<RegionContainer> includeRegions, List<RegionContainer> excludeRegions,
            List<IRvSpatialIndexingRecord> records, boolean strict, int level, Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> converter, int maxCount);

    /**
     * Return the RvPoint3D in the cloud closest to the cursor position and direction
     */
    public abstract IRvSpatialIndexingRecord getPickedPoint(Points.Point3d org, Vectors.Vector3d dir, double px, double py, float refPt, boolean bOnlyVisible, int iPanelW, int iPanelH,
            RvLocator loc,
            boolean bVisiting, List<RegionContainer> rvRegions, IRvRegion.IntersectMode modeInteresect, List<RegionContainer> excludedRegions, Predicate<IRvSpatialIndexingRecord> filter);

    /**
     * Writes the layerMap to "_layerMap.txt" in the given folder<br>
     *
     * @param folderPath
     */
    public boolean writeLayerMapInFolder(Path folderPath) throws IOException
    {
        return writeLayerMapInFolder(folderPath, m_layernames);
    }

    /**
     * Writes one "name ;id" line per layer, sorted by name, to "_layerMap.txt" in the given folder
     * @param folderPath
     * @param layernames
     * @throws IOException
     */
    public static boolean writeLayerMapInFolder(Path folderPath, Map<String, Layer> layernames) throws IOException
    {
        File dossier = folderPath.toFile();
        // This returns false when the folder cannot be created, including when the path is an
        // existing regular file.
        if(!dossier.exists() || !dossier.isDirectory()) {
            if(!dossier.mkdirs()) {
                return false;
            }
        }

        File layerMapFile = folderPath.resolve("_layerMap.txt").toFile();
        // An existing file is kept here and is truncated by the writer below.
        if(!layerMapFile.exists()) {
            if(!layerMapFile.createNewFile())
                return false;
        }

        // FileWriter uses the platform's default charset. Names are sorted, so the same map always
        // produces the same output, with lines such as "ground ;3".
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(layerMapFile))) {
            ArrayList<String> layerList = new ArrayList<>(layernames.keySet());
            Collections.sort(layerList);
            for(String layerName : layerList) {
                Layer layer = layernames.get(layerName);
                Integer id = layer.layerId;
                writer.write(layerName + " ;" + id + "\n");
            }
            return true;
        }
    }

    /**
     * @return layer id corresponding to layerName, -1 if not found
     */
    public int getIndexForLayerName(String layerName)
    {
        // The fallback Layer is built on every call, even when the name is found. Its id of -1
        // marks an unknown name.
        Layer orDefault = m_layernames.getOrDefault(layerName, new Layer(-1, ""));
        return orDefault.layerId;
    }

    public static final int STORE_AS_BYTES = 1;
    public static final int STORE_AS_POINTS = 2;
    public static final int STORE_AS_RECORDS = 3;

    /**
     * Not implemented here; always throws
     *
     * @param progressHandler
     *            progress callback
     */
    public boolean loadHeavy(@Nullable Consumer<Float> progressHandler)
    {
        // Subclasses that support heavy loading must override this. The exception type comes from
        // Apache POI.
        throw new NotImplementedException("loadHeavy");
    }
}
