/*
 * Wraps a point-cloud octree stored in a folder on disk and answers spatial queries, point picking
 * and file export over it. It also offers a Swing window that toggles layer visibility and
 * per-layer coloring. Construction records the root folder, acquisition key and cell format,
 * creates the serializer and its octree, and can load the octree and the layer map into
 * m_layernames right away. Queries collect the octree nodes that intersect region containers, read
 * points from each node in turn, and report progress to an optional task. Display updates run on
 * one background thread kept in m_currentUpdateThread, and callers learn when they finish through
 * a CompletableFuture.
 */
package util.indexation;

import unnamed.PropertyMap;
import algo.IRvRegion;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;

import demolition.ClippingContainer;
import demolition.RvClippingManager;

import event.RvContextMenuEvent;

import io.files.CloudFileFormat;
import io.files.E57Reader;
import io.project.IRvProject;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.tree.TreePath;

import octree.PickPointCloudParameters;
import octree.RvOctreeNode;
import octree.RvPointCloudOctree;
import octree.RvPointCloudOctreeNode;

import org.jdesktop.swingx.JXTreeTable;

import pov.RvLocator;

import properties.IProperty;

import rv3D.NotNull;
import rv3D.Nullable;

import tasks.RvTask;

import tuples.Points;
import tuples.Vectors;

import util.RvMutable;
import util.components.RvAlternateTableModel;
import util.components.RvAlternateTableNode;
import util.components.RvLinkagePanel;
import util.components.popup.IRvMenuItem;
import util.debug.StopWatch;
import util.gen.RvBoundingBox;
import util.gen.RvUtil;
import util.gen.RvUtilParsing;
import util.logging.Rvlog;
import util.picking.IRvPointQualityFilter;
import util.pointcloud.RvUtilPointCloud;

import view.gen.RvCanvas3D;
import view.gen.RvPickRayParam;

import volman.RegionContainer;

public class RvOctreeSpatialIndexingHelper extends RvSpatialIndexingHelper {

  /**
   * Layer-map file read only when "_layerMap.txt" is missing from the root folder, both in
   * loadHeavy and when coloring is switched on.
   */
  public static final String FILENAME_LOC_IDS = "locatorIds.txt";
  /**
   * Tab puissance de 2
   */

  private static final int tabPuissance2[] = new int[] {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};

  /* *************************************************
      Variables for dedicated management of clustering process of big clouds using Octree structure
   ***************************************************/


  private static final int approxCompressionRate = 8;
  private static final int bufferedCellContentManagerTotalAllowedSize = 1000000000;

  /* *************************************************
      Specific related members with Octree Structure
   ***************************************************/

  private RvProject m_project                     = null;
  private Path       m_rootDir;
  private String     m_acquisitionKey             = "";
  private String     m_format                     = ".oc";
  private double     m_limitGranularity           = 0.001;
  private int        m_iStartDepthConcat          = 5;
  private int        m_iConcatStep                = 2;
  private int        m_iConcatType                = 1;
  HashMap<String, Set<RvPointCloudOctreeNode>> m_finalFileMap;
  private long       m_storageCapacityLimit       = 10000000;
  private double     m_emptyingCoeff              = 0.1;
  private int        m_nbWritting                 = 1;
  private RvMutable.Int    m_folderCounter              = new RvMutable.Int(0);
  private final int  m_folderCapacityMax          = 5000;
  private RvMutable.Int    m_nbFilesInCurrentFolder     = new RvMutable.Int(0);
  private RvLinkagePanel         m_currentLinkagePanel        = null;
  /**
   * Last thread started by updateOctreeColors or UpdateVisibleLayers. Both methods share this one
   * slot, so starting either kind of update interrupts a live thread of the other kind.
   */
  private Thread m_currentUpdateThread = null;
  /**
   * Static, so it is shared by every instance. readLayerMap resets it to -1 and raises it to the
   * largest id it parses. Reading any map therefore changes the size of the color table that
   * getColorLayers builds for all helpers.
   */
  private static int s_highestLayerId;
  /**
   * Owns the octree: getOctree returns this serializer's target, and loadHeavy fills that target
   * from the folder.
   */
  private RvOctreeSerializer<RvPointCloudOctree> m_serLoad;

  @Override
  public RvProject getProject() {
    return m_project;
  }

  public Path getRootDir() {
    return m_rootDir;
  }

  @Override
  public String acquisitionKey() {
    return m_acquisitionKey;
  }

  public void setLimitGranularity(double limitGranularity) {
    m_limitGranularity = limitGranularity;
  }

  public void setStartDepthConcat(int iStartDepthConcat) {
    m_iStartDepthConcat = iStartDepthConcat;
  }

  public void setConcatStep(int concatenateStep) {
    m_iConcatStep = concatenateStep;
  }

  public void setConcatMethodType(int iConcatType) {
    m_iConcatType = iConcatType;
  }

  public void setStorageCapacityLimit(long storageCapacityLimit) {
    m_storageCapacityLimit = storageCapacityLimit;
  }

  public long getStorageCapacityLimit() {
    return m_storageCapacityLimit;
  }

  @Override
  public RvPointCloudOctree getOctree() {
    // Returns null only while no serializer has been assigned; init always assigns one through
    // instantiateOctree.
    return m_serLoad == null ? null : m_serLoad.getTarget();
  }

  public RvOctreeSerializer<RvPointCloudOctree> getSerializer() {
    return m_serLoad;
  }

  public RvOctreeSpatialIndexingHelper(RvProject project, Path rootDir,
                                       String acquisitionKey, String format, boolean bCreateOctreeNow) {
    init(project, rootDir, acquisitionKey, format, bCreateOctreeNow);


  }

  public RvOctreeSpatialIndexingHelper(SpatialIndexingParams params, boolean bCreateOctreeNow) {
    // The project is null here, so the octree gets no project and the serializer is named "New
    // Octree".
    init(null, params.indexationDir, params.acquisitionKey, params.cellFormat, bCreateOctreeNow);
  }

  private void init(RvProject project, Path rootDir, String acquisitionKey, String format,
                    boolean bLoadOctreeNow) {

    m_rootDir = rootDir;
    m_project = project;
    m_acquisitionKey = acquisitionKey;

    m_format = format;

    // Must come before loadHeavy, because loadHeavy reads through m_serLoad and getOctree.
    instantiateOctree();
    if (bLoadOctreeNow) {
      // Loads with no progress handler.
      loadHeavy(null);
    }
  }

  private final void instantiateOctree() {

    // SERIALIZATION MANAGEMENT
    // ========================

    m_serLoad = new RvOctreeSerializer<>(RvPointCloudOctree.class, getRootDir());

    // Octree param
    // ============

    RvPointCloudOctree octree1 = getOctree();


    // getOctree reads the serializer's target, so this works only after m_serLoad has been
    // assigned just above.
    octree1.setProject(m_project);
    octree1.setSpatialIndexingHelper(this);

    // serialization
    m_serLoad.setName(m_project == null
                      ? "New Octree"
                      : m_project.getName());
  }

  @Override
  public boolean loadHeavy(@Nullable final Consumer<Float> progressHandler) {
    try {
      // Set before the build so the build can report progress; a null handler is allowed.
      m_serLoad.setProgressHandler(progressHandler);

      m_serLoad.buildOctreeFromFolder();

      RvPointCloudOctree octree = getOctree();
      // Every node receives the octree reference from the root. A missing root is only logged; the
      // method still goes on to read the layer map and returns true.
      if (octree.hasRoot()) {
        octree.getRoot().propagateTheRootToAllNodes(octree);
      }
      else {
        Rvlog.logger.error("Octree failed to load.");
      }
    }
    catch (IllegalArgumentException e) {
      // A failed build returns false before the layer map is read, so m_layernames keeps its
      // previous value.
      return false;
    }

    // "_layerMap.txt" takes precedence; locatorIds.txt is read only when it is absent.
    Path layerMapFileName = getRootDir().resolve("_layerMap.txt");
    File layerMapFile = layerMapFileName.toFile();

    if (!layerMapFile.exists()) {
      layerMapFileName = getRootDir().resolve(FILENAME_LOC_IDS);
      layerMapFile = layerMapFileName.toFile();
    }

    if (layerMapFile.exists()) {
      // readLayerMap returns null on a read error, and in that case m_layernames becomes null
      // rather than empty.
      m_layernames = readLayerMap(layerMapFile);
    }
    else {
      m_layernames = new HashMap<>();
    }

    return true;
  }

  /**
   * Parses lines of the form name::id or name::id::color into layers keyed by name. Blank lines
   * and lines starting with '*' are skipped. For example "F1/walls:: 3" gives layer id 3 with a
   * random color. Returns null if the file cannot be opened or read.
   */
  public static Map<String, Layer> readLayerMap(File layerMapFile)
  {
    FileReader fileReader = null;
    try {
      fileReader = new FileReader(layerMapFile);
    }
    catch (FileNotFoundException e) {
      Rvlog.logger.debug(Rvlog.toString(e));
      return null;
    }

    BufferedReader bufferedReader = new BufferedReader(fileReader);

    int lineCounter = 0;
    String layerName = "";
    int layerId = -1;
    // Reset on every call, so after this read it holds the highest id of this file only.
    s_highestLayerId = -1;
    // try-with-resources closes the reader on normal exit and on IOException alike.
    try (bufferedReader) {
      Map<String, Layer> layernames = new HashMap<>();
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        if (line.equals("")) {
          continue;
        }
        if (line.startsWith("*")) {
          continue;
        }
        // For example "a::2::x" splits into three parts: name "a", id "2" and color text "x".
        String[] lineSplit = line.split("::");

        layerName = lineSplit[0];


        Color color = null;
        try {
          // The trim accepts padded ids, so " 4 " parses as 4. The highest id is raised before the
          // color is parsed, so it counts even when the color fails.
          layerId = Integer.parseInt(lineSplit[1].trim());
          if (layerId > s_highestLayerId) {
            s_highestLayerId = layerId;
          }
          if (lineSplit.length >= 3) {
            color = RvUtilParsing.parseColor(lineSplit[2]);
          }
          else {
            // A fresh Random is used per line, so layers without a color get different colors on
            // every load.
            Random rand = new Random();
            float r = rand.nextFloat();
            float g = rand.nextFloat();
            float b = rand.nextFloat();
            Color randomColor = new Color(r, g, b);
            color = randomColor;
          }
        }
        catch (NumberFormatException e) {
          // NumberFormatException is a subclass of IllegalArgumentException, so it must be caught
          // first. A line with a bad id is dropped entirely.
          continue;
        }
        catch (IllegalArgumentException e) {
          // A color that fails to parse leaves color null, but the layer is still stored below
          // with that null color.
          Rvlog.logger.debug(Rvlog.toString(e));
        }
        // For a duplicate name, only the color of the later line is kept; the id of the first line
        // stays.
        if (layernames.containsKey(layerName)) {
          layernames.get(layerName).setColor(color);
        }
        else {
          layernames.put(layerName, new Layer(layerId, layerName, color));
        }

        lineCounter += 1;
      }

      return layernames;
    }
    catch (IOException e) {
      Rvlog.logger.debug(Rvlog.toString(e));
      // An error partway through discards every layer parsed so far.
      return null;
    }
  }

  /**
   * Reuses the open panel instead of building a second one. m_currentLinkagePanel is set and
   * cleared by the panel's own setVisible override, so a panel that has been hidden is rebuilt
   * from the current m_layernames.
   */
  public synchronized void layerMapWindows() {
    RvLinkagePanel activityLinkagePanel;
    if (m_currentLinkagePanel == null) {
      activityLinkagePanel = createLinkagePanel();
    }
    else {
      activityLinkagePanel = m_currentLinkagePanel;
    }

    activityLinkagePanel.setVisible(true);
    activityLinkagePanel.toFront();
  }


  /**
   * Builds a two-level tree, floor then layer, from the layer keys, and wires two-way updates.
   * Layer changes flow to check boxes through observers, and clicks flow back to the layers and
   * then to the octree's layer predicate or colors.
   */
  private RvLinkagePanel createLinkagePanel() {

    String rootObj = "root";
    String[] cNames = {"Nom", "Afficher"};

    final RvAlternateTableModel model = new RvAlternateTableModel(new RvAlternateTableNode(rootObj, false, false), cNames);

    RvAlternateTableNode rootEntry = model.getRootEntry();

    //fill tree
    for (Map.Entry<String, Layer> entry : m_layernames.entrySet()) {
      String key = entry.getKey();
      Layer layer = entry.getValue();


      String floorName, layerName;

      // "F1/walls" gives floor "F1" and label "walls". A key without a slash goes under the
      // "layers" floor. For "a/b/c" only "a" and "b" are used.
      String[] split = key.split("\\/");
      if (split.length == 1) {
        floorName = "layers";
        layerName = split[0];
      }
      else {
        floorName = split[0];
        layerName = split[1];

      }

      RvAlternateTableNode floorNode;
      // The floor node is created by the first layer that names it and takes that layer's
      // displayed flag as its first check state.
      RvAlternateTableNode nodeForFloor = rootEntry.contains(floorName);

      if (nodeForFloor == null) {
        floorNode = new RvAlternateTableNode(floorName, false, false);
        floorNode.setCheck(layer.displayed);
        rootEntry.getChildren().add(floorNode);
      }
      else {
        floorNode = nodeForFloor;
      }

      // A floor stays checked while any displayed layer's name starts with the floor name. This is
      // a prefix match on the full layer name. The default floor instead matches names without a slash.
      Observer floorObserver = (o, v) -> {
        floorNode.setCheck(m_layernames.values().stream().anyMatch(l -> l.isDisplayed() && (split.length == 1 ? !l.layerName.contains("/") : l.layerName.startsWith(floorName))));
      };
      layer.addObserver(floorObserver);


      // The node object is the full key, which getLayerForNode uses to find the layer; only the
      // short label is shown.
      RvAlternateTableNode subEntry = new RvAlternateTableNode(key, false, true) {
        @Override
        public String toString() {
          return layerName;
        }
      };

      floorNode.getChildren().add(subEntry);

      Observer layerObserver = (obj, arg) ->
      {
        // A color is shown next to the check only while a display transformer is active on the
        // octree, which means coloring is on.
        subEntry.setCheck(layer.displayed);
        if (getOctree().getCurrentDisplayPointTransformer() != null) {
          subEntry.setCheckColor(layer.getColor());
        }
        else {
          subEntry.setCheckColor(null);
        }
      };
      // Run once now so the new row starts with the layer's current state, before any notification
      // arrives.
      layerObserver.update(null, null);

      layer.addObserver(layerObserver);

    }

    String title = "Fenêtre d'affichage des Layers";
    // With no current application state the dialog has no parent window.
    Window parentWindow = RvAppState.getCurrent() != null ? RvAppState.getCurrent().getApplicationFrame() : null;
    RvLinkagePanel activityLinkagePanel = new RvLinkagePanel(parentWindow, model, title) {
      @Override
      public void setVisible(boolean visible) {
        // Keeps m_currentLinkagePanel matching visibility, which is what layerMapWindows relies
        // on.
        super.setVisible(visible);

        if (isVisible()) {
          m_currentLinkagePanel = this;
        }
        else {
          m_currentLinkagePanel = null;
        }
      }
    };

    JXTreeTable treeTable = activityLinkagePanel.getTreeTable();


    // When coloring is switched on, the map file is read again so edited colors apply. Existing
    // layers take only the new color and keep their id and displayed flag, and new names are
    // added. When it is switched off, a null transformer removes coloring.
    Consumer<Boolean> toggler = selected -> {
      if (selected) {

        Path layerMapFileName = getRootDir().resolve("_layerMap.txt");
        File layerMapFile = layerMapFileName.toFile();

        if (!layerMapFile.exists()) {
          layerMapFileName = getRootDir().resolve(FILENAME_LOC_IDS);
          layerMapFile = layerMapFileName.toFile();
        }

        if (layerMapFile.exists()) {
          Map<String, Layer> reloaded = readLayerMap(layerMapFile);
          if (reloaded != null) {
            for (Map.Entry<String, Layer> reloadedEntry : reloaded.entrySet()) {
              Layer current = m_layernames.get(reloadedEntry.getKey());
              if (current != null) {
                current.setColor(reloadedEntry.getValue().getColor());
              }
              else {
                m_layernames.put(reloadedEntry.getKey(), reloadedEntry.getValue());
              }
            }
          }
        }
      }

      // The table stays disabled until the update future completes; it is re-enabled on the update
      // thread.
      treeTable.setEnabled(false);
      // getColorLayers sizes its table from s_highestLayerId, which the re-read above has just
      // refreshed.
      Function<IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> transformer = selected ? createTransformColorsByLoc(getColorLayers()) : null;
      updateOctreeColors(transformer).thenRun(() -> treeTable.setEnabled(true));

    };
    // The toggle starts in the "on" position when a color transformer is already installed.
    activityLinkagePanel.addToggler(toggler, "Coloriser", "Ne plus coloriser", getOctree().getCurrentDisplayPointTransformer() != null);


    treeTable.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        Point mousePosition = new Point(e.getX(), e.getY());
        int column = treeTable.columnAtPoint(mousePosition);
        // Only clicks in the second column, "Afficher", change visibility.
        if (column != 1) {
          return;
        }
        int row = treeTable.rowAtPoint(mousePosition);
        TreePath path = treeTable.getPathForRow(row);
        if (path == null) {
          return;
        }
        RvAlternateTableNode clickedNode = (RvAlternateTableNode) path.getLastPathComponent();

        List<Layer> list = new LinkedList<>();
        // Applies a check value to the node's layer. Nodes with no matching layer are skipped, and
        // for a leaf that means no change.
        BiConsumer<RvAlternateTableNode, Boolean> c = (node, check) -> {
          Layer layer = getLayerForNode(node);
          if (layer == null) {
            return;
          }
          list.add(layer);
          layer.setDisplayed(check);

        };

        switch (e.getButton()) {
          case MouseEvent.BUTTON1:
            if (column == 1) {
              // The new value is the opposite of the check currently shown in the cell.
              boolean bValue = !((Boolean) treeTable.getValueAt(row, column)).booleanValue();

              if (clickedNode.isLeaf()) {

                // Ctrl-click shows only this layer and hides all others. Alt-click hides this
                // layer and shows all others. With both keys pressed, every layer is shown.
                if (e.isControlDown() || e.isAltDown()) {
                  c.accept(clickedNode, e.isControlDown());

                  Layer layer = getLayerForNode(clickedNode);
                  for (Layer otherLayer : m_layernames.values()) {
                    if (otherLayer != layer) {
                      otherLayer.setDisplayed(e.isAltDown());
                    }
                  }

                }
                else {
                  c.accept(clickedNode, bValue);

                }
              }
              else {
                // A floor click sets the floor's check and applies the same value to each of its
                // child layers.
                clickedNode.setCheck(bValue);
                clickedNode.getChildren().forEach(node -> c.accept(node, bValue));
              }
              treeTable.setEnabled(false);
              treeTable.repaint();

              // Visibility is pushed to the octree only after all flags above have changed, in one
              // predicate rebuild.
              UpdateVisibleLayers().thenRun(() -> {
                treeTable.setEnabled(true);
              });
            }
            break;
          default:
            break;
        }
      }

      // Resolves by the full key stored in the node, so a floor node resolves only if some layer
      // has exactly the floor's name.
      private Layer getLayerForNode(RvAlternateTableNode node) {
        String layerName = (String) node.getObjet();

        Layer layer = getLayerForName(layerName);

        return layer;
      }


    });

    return activityLinkagePanel;
  }


  /**
   * Tints every record with one color scaled by its intensity; the returned future is not awaited.
   */
  public void colorizeClouds(Color clr) {
    Function<IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> transformEntire = createTransformColorize(clr);
    updateOctreeColors(transformEntire);
  }


  public static Function<IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> createTransformColorize(Color clr) {

    Function<IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> transformer = (rec) ->
    {
      colorize(rec, clr);
      return rec;
    };

    return transformer;
  }


  /**
   * The color is picked by record id. An id outside the array is logged and the record is left
   * unchanged. A null entry also leaves the record unchanged, because colorize returns false.
   */
  public static Function<IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> createTransformColorsByLoc(Color[] colorMap) {

    Function<IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> transformer = (rec) ->
    {
      try {
        Color c = colorMap[rec.getId()];
        colorize(rec, c);
      }
      catch (ArrayIndexOutOfBoundsException e) {
        Rvlog.logger.debug(Rvlog.toString(e));
      }
      return rec;
    };

    return transformer;
  }


  /**
   * synchronized so two callers cannot both replace m_currentUpdateThread. interrupt only sets the
   * old thread's flag, so whether that update stops depends on the octree code it is running.
   */
  protected synchronized CompletableFuture<Void> updateOctreeColors(Function<IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> transformer) {
    if (getOctree() == null) {
      // Without an octree, returns a future that is already complete, so callers' thenRun steps
      // still run.
      return CompletableFuture.completedFuture(null);
    }

    if (m_currentUpdateThread != null && m_currentUpdateThread.isAlive()) {
      m_currentUpdateThread.interrupt();
    }

    CompletableFuture<Void> ret = new CompletableFuture<>();


    m_currentUpdateThread = new Thread(() ->
    {
      // The transformer is stored before nodes are rebuilt so the rebuilt nodes use it; null
      // restores plain colors.
      getOctree().setCurrentDisplayPointTransformer(transformer);

      // Canvasses are null when no application state exists, and that null is passed on as is.
      Iterable<RvCanvas3D> canvasses = RvAppState.getCurrent() != null ? RvAppState.getCurrent().getCanvassesForType(RvAppState.FrameType.VIEW3D) : null;

      getOctree().updateAllDisplayedNodesBranchGroups(canvasses);
      ret.complete(null);
    });
    m_currentUpdateThread.start();


    return ret;
  }

  /**
   * The result has length s_highestLayerId + 1, and it is empty when no map was read because the
   * id is then -1. If the highest id is 3 and addLayerName later created a layer with id 5,
   * writing index 5 fails; the failure is logged and that layer gets no color.
   */
  protected Color[] getColorLayers() {
    // indexed by layer id
    Color[] colorMap = new Color[s_highestLayerId + 1];

    for (Layer l : m_layernames.values()) {
      try {
        colorMap[l.layerId] = l.getColor();
      }
      catch (Exception e) {
        Rvlog.logger.error(Rvlog.toString(e));
      }
    }
    return colorMap;
  }

  // Tints the record with the given color, scaled by its intensity.
  protected static boolean colorize(IRvSpatialIndexingRecord rec, Color c) {
    if (c == null) {
      return false;
    }

    // Example: color (200, 100, 50) with intensity 0.5 gives (100, 50, 25) and alpha 255. Because
    // each channel is masked with 0xFF, intensity above 1 wraps around: 200 × 1.5 = 300 becomes
    // 44.
    float intensity = rec.getIntensity();

    int newColor =
        0xFF << 24
        | (0xFF & (int) (c.getRed() * intensity)) << 16
            | (0xFF & (int) (c.getGreen() * intensity)) << 8
            | (0xFF & (int) (c.getBlue() * intensity)) << 0;

    // Only mutable records receive the new color, yet true is returned in either case.
    if (rec instanceof IRvMutableSpatialIndexingRecord) {
      ((IRvMutableSpatialIndexingRecord) rec).setColor(newColor);
    }
    return true;
  }


  /**
   * Turns the layers' displayed flags into a record predicate and installs it on the octree's
   * default context on a background thread. The returned future completes when that thread
   * finishes.
   */
  protected synchronized CompletableFuture<Void> UpdateVisibleLayers() {
    if (getOctree() != null) {

      CompletableFuture<Void> ret = new CompletableFuture<>();

      boolean isAllRemoved = true;
      boolean isAllVisible = true;

      // Holds slot 0 plus one slot per id up to the highest layer id, at least the layer count
      // because addLayerName numbers layers from 1. The array is indexed directly by layerId.
      int len = Math.max(m_layernames.size(), m_layernames.values().stream().mapToInt(l -> l.layerId).max().orElse(0)) + 1;

      // Example: layers with ids 1 and 2, where 2 is hidden, give len = max(2, 2) + 1 = 3 and
      // filter [false, true, false]. Records with id 0 are therefore hidden too.
      boolean[] filter = new boolean[len];

      for (Layer layer : m_layernames.values()) {
        int id = layer.layerId;
        boolean displayed = layer.displayed;
        if (displayed) {
          isAllRemoved = false;
        }
        else {
          isAllVisible = false;
        }

        filter[id] = displayed;
      }

      // When every layer is displayed the predicate is null, so no records are filtered at all.
      Predicate<IRvSpatialIndexingRecord> predicate = isAllVisible
                                                      ? null
                                                      : (rec) ->
                                                      {
                                                        // Records whose ids fall outside the array are
                                                        // hidden rather than shown.
                                                        return (rec.getId() >= 0 && rec.getId() < len) ? filter[rec.getId()] : false;
                                                      };


      // Canvasses are looked up on the caller's thread before the worker starts.
      Iterable<RvCanvas3D> canvasses = RvAppState.getCurrent() != null ? RvAppState.getCurrent().getCanvassesForType(RvAppState.FrameType.VIEW3D) : null;

      // Shares the update slot with updateOctreeColors, so a color update still running is
      // interrupted here as well.
      if (m_currentUpdateThread != null && m_currentUpdateThread.isAlive()) {
        m_currentUpdateThread.interrupt();
      }


      m_currentUpdateThread = new Thread(() ->
      {
        // Without a default context nothing is changed, but the future still completes.
        if (getOctree().defaultContext() != null) {
          getOctree().defaultContext().setLayerPredicate(predicate);


          for (RvCanvas3D canvas : canvasses) {
            if (canvas.panel() != null) {
              // Each panel is told that contexts changed so it redraws with the new predicate.
              canvas.panel().onOctreeContextsChanged();
            }
          }

        }
        ret.complete(null);
      });

      m_currentUpdateThread.start();


      return ret;
    }

    return CompletableFuture.completedFuture(null);

  }


  @Override
  public void cleanBufferedData() {
    if (getOctree() != null) {
      getOctree().clear();
    }
  }

  @Override
  public boolean isVisitingModeAvailable() {
    return true;
  }

  /**
   * Reads every node that intersects the inside volumes, not only leaves, at the given granularity
   * and appends the points to recordsInside. Nodes loaded only for this query are collected in a
   * map and passed to unloadNodes once all nodes have been read.
   */
  @Override
  public void getSpatialIndexingRecords(
      final List<RegionContainer> insideTheseVolumes,
      final List<RegionContainer> outsideTheseVolumes,
      final List<IRvSpatialIndexingRecord> recordsInside,
      final boolean bFilteredWithMask,
      final int mask,
      final Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
      int granularity
  ) {
    if (getOctree() == null) {
      return;
    }

    Set<RvOctreeNode> NodeLists = getOctree().getNodesIntersectingVolumes(insideTheseVolumes);
    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes = new HashMap<>();

    for (final RvOctreeNode node : NodeLists) {
      final List<IRvSpatialIndexingRecord> ptTmp = ((RvPointCloudOctreeNode) node).getPoints(granularity, bFilteredWithMask, mask, mapper, false, false, null, temporarilyLoadedOctreeNodes, insideTheseVolumes, IRvRegion.IntersectMode.UNION, outsideTheseVolumes, null);
      if (ptTmp != null && ptTmp.size() > 0) {
        recordsInside.addAll(ptTmp);
      }
    }

    RvPointCloudOctreeNode.unloadNodes(temporarilyLoadedOctreeNodes);
  }

  @Override
  public IRvSpatialIndexingRecord getPickedPoint(
      Points.Point3d eyeInDataSystem,
      Vectors.Vector3d directionInDataSystem,
      double distanceToPivotMin,
      double distanceToPivotMax,
      float neighborhoodRadiusAt1meterRange,
      boolean bFilteredWithMask,
      int mask,
      int pickShape,
      RvLocator locator,
      boolean bOnlyLoadedNodes,
      List<RegionContainer> insideTheseVolumes,
      IRvRegion.IntersectMode intersectMode,
      List<RegionContainer> outsideTheseVolumes,
      Predicate<IRvSpatialIndexingRecord> layerPredicate) {
    // Returns null when there is no octree or no root to start the ray walk from.
    if ((getOctree() == null)
        || (getOctree().getRoot() == null)) {
      return null;
    }

    // The ray runs from the eye along the direction in data coordinates. The picking parameters
    // bundle it with the distance limits, neighborhood radius, shape, mask and the loaded-only
    // option.
    RvPickRayParam pickRayParam = new RvPickRayParam(eyeInDataSystem, directionInDataSystem);
    PickPointCloudParameters paramPicking = new PickPointCloudParameters(
        pickRayParam,
        distanceToPivotMin, distanceToPivotMax,
        neighborhoodRadiusAt1meterRange, pickShape,
        bFilteredWithMask, mask, bOnlyLoadedNodes);

    return getOctree().getRoot().getPickedPoint(paramPicking, null, locator, insideTheseVolumes, intersectMode, outsideTheseVolumes, layerPredicate);
  }


  /**********************************************************************************************
   * @brief Create a cubic bounding box around the locators, enlarged by maxDistance
   * @param locators
   * @param maxDistance
   *
   * @return The cubic region centered on the locators' bounding box
   **********************************************************************************************/
  private RvBoundingBox computeOctreeMainBoundingBox(List<RvLocator> locators, int maxDistance) {
    RvBoundingBox bb = new RvBoundingBox();

    for (RvLocator locator : locators) {
      Points.Point3d C = locator.position();
      bb.add(C);
    }

    bb.enhance(maxDistance);

    Points.Point3f BB_size = new Points.Point3f((float) (bb.max().x - bb.min().x), (float) (bb.max().y - bb.min().y), (float) (bb.max().z - bb.min().z));
    float coordinatesMax = 0;


    if (BB_size.x > coordinatesMax) {
      coordinatesMax = BB_size.x;
    }
    if (BB_size.y > coordinatesMax) {
      coordinatesMax = BB_size.y;
    }
    if (BB_size.z > coordinatesMax) {
      coordinatesMax = BB_size.z;
    }

    double boundingboxSideSize = coordinatesMax;

    Points.Point3d center = bb.center();

    RvBoundingBox bounds = new RvBoundingBox();
    bounds.add(center.x - boundingboxSideSize / 2.0, center.y - boundingboxSideSize / 2.0, center.z - boundingboxSideSize / 2.0);
    bounds.add(center.x + boundingboxSideSize / 2.0, center.y + boundingboxSideSize / 2.0, center.z + boundingboxSideSize / 2.0);

    return bounds;
  }

  /**
   * Merges the header box of each reader that has a valid one. Readers without one are scanned
   * point by point, after their record counts are summed so progress can be reported. The progress
   * consumer is called once per scanned point, so it must be non-null whenever any reader lacks a
   * box.
   */
  public static RvBoundingBox getGlobalBoundingBoxFromE57(List<E57Reader> e57ReaderList, Consumer<Double> progress) {
    long pointsToCompute = 0;
    long progressCount = 0;
    double progressPercentage = 0.0d;
    RvBoundingBox bb = new RvBoundingBox();
    // One point object is reused for every scanned point.
    Points.Point3d point3d = new Points.Point3d();
    List<E57Reader> E57NeedBB = new ArrayList<>();
    for (E57Reader e57Reader : e57ReaderList) {
      RvBoundingBox bb2 = e57Reader.getBB();
      if (bb2 != null && bb2.isValid()) {
        bb.add(bb2);
      }
      else {
        E57NeedBB.add(e57Reader);
        for (E57Reader.PointsPrototype proto : e57Reader.getAllPointsProto()) {
          pointsToCompute += proto.recordCount();
        }
      }
    }
    for (E57Reader e57Reader : E57NeedBB) {
      for (E57Reader.PointsPrototype proto : e57Reader.getAllPointsProto()) {
        Iterator<E57Reader.PointInfo> pointIterator = proto.getPointIterator(null);
        while (pointIterator.hasNext()) {
          E57Reader.PointInfo info = pointIterator.next();
          point3d.set(info.getGlobalX(), info.getGlobalY(), info.getGlobalZ());
          bb.add(point3d);
          ++progressCount;
          progressPercentage = Double.longBitsToDouble(progressCount) / Double.longBitsToDouble(pointsToCompute);
          progress.accept(progressPercentage);
        }
      }
    }
    return bb;
  }

  /**
   * The new id is the current count plus one: with three layers the new one gets 4. Ids come from
   * the count, not from existing ids, so after a map with ids 1 and 3 the next layer also gets 3.
   * s_highestLayerId is not raised here.
   */
  public void addLayerName(String name) {
    if (!m_layernames.containsKey(name)) {
      int index = m_layernames.size() + 1;
      m_layernames.put(name, new Layer(index, name));
    }
  }

  /**
   * Returns 0 when the layer map is null, for example after a failed read.
   */
  public int layerNum() {
    if (m_layernames != null) {
      return m_layernames.size();
    }
    else {
      return 0;
    }
  }

  /**
   * Visits nodes chosen nbParentsFromLeafNode levels above the leaves that intersect the inside
   * volumes, then delegates to the node-set overload.
   */
  public void forEachRecord(Consumer<IRvSpatialIndexingRecord> whatToDo, List<RegionContainer> insideTheseVolumes, List<RegionContainer> outsideTheseVolumes, int nbParentsFromLeafNode, boolean bFilteredWithMask, int mask, RvTask task, int progressWhenDone, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes, boolean bParallelWhenPossible) {
    if (getOctree() == null) {
      return;
    }
    Set<RvOctreeNode> NodeLists = getOctree().getLeafNodesIntersectingVolumes(insideTheseVolumes, nbParentsFromLeafNode);
    forEachRecord(whatToDo, NodeLists, insideTheseVolumes, outsideTheseVolumes, bFilteredWithMask, mask, task, progressWhenDone, temporarilyLoadedNodes, bParallelWhenPossible);
  }

  /**
   * The starting depth comes from the voxel size, capped at the octree's maximum depth. The range
   * then extends nbDepthLevelsToConsider levels deeper, with no clamp at the maximum depth, unlike
   * the matching getSpatialIndexingRecords overload.
   */
  public void forEachRecord(Consumer<IRvSpatialIndexingRecord> whatToDo, List<RegionContainer> insideTheseVolumes, List<RegionContainer> outsideTheseVolumes, boolean bFilteredWithMask, int mask, RvTask task, int progressWhenDone, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes, double voxelApproxSize, int nbDepthLevelsToConsider, boolean bParallelWhenPossible) {
    if (getOctree() == null) {
      return;
    }
    int depthMax = getOctree().getDepthMax();
    int suggestedDepth = getOctree().getDepth(voxelApproxSize);
    int relatedDepth = Math.min(suggestedDepth, depthMax);
    Set<RvOctreeNode> NodeLists = getOctree().getNodesIntersectingVolumes(relatedDepth,
                                                                          relatedDepth + nbDepthLevelsToConsider,
                                                                          insideTheseVolumes);
    forEachRecord(whatToDo, NodeLists, insideTheseVolumes, outsideTheseVolumes, bFilteredWithMask, mask, task, progressWhenDone, temporarilyLoadedNodes, bParallelWhenPossible);
  }

  /**
   * Runs whatToDo on each record of each node. Task progress moves linearly from its value at
   * start to progressWhenDone. For example, with a start of 20, a target of 60 and 4 nodes,
   * progress reads 30, 40, 50 and 60.
   */
  public void forEachRecord(Consumer<IRvSpatialIndexingRecord> whatToDo, Set<RvOctreeNode> NodeLists, List<RegionContainer> insideTheseVolumes, List<RegionContainer> outsideTheseVolumes, boolean bFilteredWithMask, int mask, RvTask task, int progressWhenDone, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes, boolean bParallelWhenPossible) {
    if (getOctree() == null) {
      return;
    }
    // A null node set jumps progress straight to the final value.
    if (NodeLists == null) {
      if (task != null) {
        task.getNotif().setPercent(progressWhenDone);
      }
      return;
    }
    int progressAtStart = task != null ? task.getProgress() : 0;
    float deltaProgress = progressWhenDone - progressAtStart;
    int i = 0;
    for (final RvOctreeNode node : NodeLists) {
      //noinspection unchecked
      ((RvPointCloudOctreeNode) node).forEachRecord(whatToDo, bFilteredWithMask, mask, false, false, null, temporarilyLoadedNodes, insideTheseVolumes, IRvRegion.IntersectMode.UNION, outsideTheseVolumes, null, bParallelWhenPossible);

      i++;
      if (task != null) {
        task.getNotif().setPercent((int) (progressAtStart + (i * deltaProgress / NodeLists.size())));
      }
    }
    if (task != null) {
      task.getNotif().setPercent(progressWhenDone);
    }
  }

  /**
   * Collects points from nodes chosen nbParentsFromLeafNode levels above the leaves, without a
   * layer predicate, through the shared private loop.
   */
  public void getSpatialIndexingRecords(
      final List<RegionContainer> insideTheseVolumes,
      final List<RegionContainer> outsideTheseVolumes,
      final List<IRvSpatialIndexingRecord> recordsInside,
      final int nbParentsFromLeafNode,
      final int nbMaxPointsAllowed,
      final boolean bFilteredWithMask,
      final int mask,
      final RvTask task,
      final int progressWhenDone,
      final Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
      Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes) {
    if (getOctree() == null) {
      return;
    }

    Set<RvOctreeNode> NodeLists = getOctree().getLeafNodesIntersectingVolumes(insideTheseVolumes, nbParentsFromLeafNode);

    if (NodeLists == null) {
      if (task != null) {
        task.getNotif().setPercent(progressWhenDone);
      }
      return;
    }

    getSpatialIndexingRecords(insideTheseVolumes, IRvRegion.IntersectMode.UNION, outsideTheseVolumes, null, NodeLists, recordsInside, nbMaxPointsAllowed, bFilteredWithMask, mask, task, progressWhenDone, mapper, temporarilyLoadedNodes);
  }


  /**
   * Picks depths from the voxel size and moves the window up when it would pass the maximum depth.
   * With maximum depth 10, suggested depth 9 and 3 extra levels, the end 12 is reduced by 2,
   * giving 7 to 10. The start never goes above the root's depth, so a very wide window can still
   * end past the maximum.
   */
  public void getSpatialIndexingRecords(
      final List<RegionContainer> insideTheseVolumes,
      final List<RegionContainer> outsideTheseVolumes,
      final List<IRvSpatialIndexingRecord> recordsInside,
      final int nbMaxPointsAllowed,
      final boolean bFilteredWithMask,
      final int mask,
      final RvTask task,
      final int progressWhenDone,
      final Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
      Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes,
      double voxelApproxSize, int nbDepthLevelsToConsider) {
    if (getOctree() == null) {
      return;
    }
    int depthMax = getOctree().getDepthMax();
    int suggestedDepth = getOctree().getDepth(voxelApproxSize);
    int relatedDepth = Math.min(suggestedDepth, depthMax);

    int toThisDepthIncluded = relatedDepth + nbDepthLevelsToConsider;
    if (toThisDepthIncluded > depthMax) {
      int offsetDepth = toThisDepthIncluded - depthMax;
      relatedDepth -= offsetDepth;
      relatedDepth = Math.max(relatedDepth, getOctree().getRoot().getDepth());
      toThisDepthIncluded = relatedDepth + nbDepthLevelsToConsider;
    }
    Set<RvOctreeNode> NodeLists = getOctree().getNodesIntersectingVolumes(relatedDepth, toThisDepthIncluded, insideTheseVolumes);

    if (NodeLists == null) {
      if (task != null) {
        task.getNotif().setPercent(progressWhenDone);
      }
      return;
    }

    getSpatialIndexingRecords(insideTheseVolumes, IRvRegion.IntersectMode.UNION, outsideTheseVolumes, null, NodeLists, recordsInside, nbMaxPointsAllowed, bFilteredWithMask, mask, task, progressWhenDone, mapper, temporarilyLoadedNodes);
  }

  /**
   * Uses the caller's depth range as given, with no clamping.
   */
  public void getSpatialIndexingRecords(
      final List<RegionContainer> insideTheseVolumes,
      final List<RegionContainer> outsideTheseVolumes,
      final List<IRvSpatialIndexingRecord> recordsInside,
      final int nbMaxPointsAllowed,
      final boolean bFilteredWithMask,
      final int mask,
      final RvTask task,
      final int progressWhenDone,
      final Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
      Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes,
      int fromThisDepth, int toThisDepthIncluded
  ) {
    if (getOctree() == null) {
      return;
    }

    Set<RvOctreeNode> NodeLists = getOctree().getNodesIntersectingVolumes(fromThisDepth, toThisDepthIncluded,
                                                                          insideTheseVolumes);
    if (NodeLists == null) {
      if (task != null) {
        task.getNotif().setPercent(progressWhenDone);
      }
      return;
    }

    getSpatialIndexingRecords(insideTheseVolumes, IRvRegion.IntersectMode.UNION, outsideTheseVolumes, null, NodeLists, recordsInside, nbMaxPointsAllowed, bFilteredWithMask, mask, task, progressWhenDone, mapper, temporarilyLoadedNodes);
  }

  /**
   * Shared loop for all collecting overloads. Each node's points are read at granularity 1,
   * filtered by the volumes, mask and optional layer predicate, then appended. Progress is
   * reported as in forEachRecord.
   */
  private void getSpatialIndexingRecords(List<RegionContainer> insideTheseVolumes, IRvRegion.IntersectMode intersectMode, List<RegionContainer> outsideTheseVolumes, Predicate<IRvSpatialIndexingRecord> layerPredicate, Set<RvOctreeNode> nodeLists, List<IRvSpatialIndexingRecord> recordsInside, int nbMaxPointsAllowed, boolean bFilteredWithMask, int mask, RvTask task, int progressWhenDone, Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes) {
    int progressAtStart = task != null ? task.getProgress() : 0;

    float deltaProgress = progressWhenDone - progressAtStart;

    int granularityAccepted = 1;
    int i = 0;
    for (final RvOctreeNode node : nodeLists) {

      StopWatch stopWatch = new StopWatch();
      //noinspection unchecked
      final List<IRvSpatialIndexingRecord> ptTmp = ((RvPointCloudOctreeNode) node).getPoints(granularityAccepted, bFilteredWithMask, mask, mapper, false, false, null, temporarilyLoadedNodes, insideTheseVolumes, intersectMode, outsideTheseVolumes, layerPredicate);
      // Any single node that takes longer than one second is logged with its id at error level.
      if (stopWatch.getElapsed() > 1000) {
        Rvlog.logger.error("Getting points from node " + node.getNodeIntegerGlobalId() + " took " + stopWatch.getElapsed() + " ms");
      }

      if (!RvUtil.isNullOrEmpty(ptTmp)) {
        recordsInside.addAll(ptTmp);
      }

      i++;
      if (task != null) {
        task.getNotif().setPercent((int) (progressAtStart + (i * deltaProgress / nodeLists.size())));
      }
    }
    if (task != null) {
      task.getNotif().setPercent(progressWhenDone);
    }
  }

  /**
   * Restricts nodes to the item's clipping container, then keeps only the points that the
   * signed-distance predicate accepts; no outside volumes are applied.
   */
  public void getSpatialIndexingRecordsFartherFromSignedDistance(
      final RvDEItem item,
      final double inThisNeighborhood,
      final double fThreshold,
      final List<IRvSpatialIndexingRecord> recordsInside,
      final int nbParentsFromLeafNode,
      final int nbMaxPointsAllowed,
      final boolean bFilteredWithMask,
      final int mask,
      final RvTask task,
      final int progressWhenDone,
      final Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
      Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes) {
    if (getOctree() == null) {
      return;
    }

    Predicate<IRvSpatialIndexingRecord> specificPredicate = RvClippingManager.getPointPredicateFartherFromSignedDistance(item, inThisNeighborhood, fThreshold);

    List<RegionContainer> insideTheseVolumes = new ArrayList<>();
    insideTheseVolumes.add(new ClippingContainer(item));
    Set<RvOctreeNode> NodeLists = getOctree().getLeafNodesIntersectingVolumes(insideTheseVolumes, nbParentsFromLeafNode);

    if (NodeLists == null) {
      if (task != null) {
        task.getNotif().setPercent(progressWhenDone);
      }
      return;
    }

    getSpatialIndexingRecords(insideTheseVolumes, IRvRegion.IntersectMode.UNION, null, specificPredicate, NodeLists, recordsInside, nbMaxPointsAllowed, bFilteredWithMask, mask, task, progressWhenDone, mapper, temporarilyLoadedNodes);

  }

  /**
   * Same as the signed-distance variant, but the predicate keeps points within an unsigned
   * distance of the item.
   */
  public void getSpatialIndexingRecordsWithinDistance(
      final RvDEItem item,
      final double fThreshold,
      final List<IRvSpatialIndexingRecord> recordsInside,
      final int nbParentsFromLeafNode,
      final int nbMaxPointsAllowed,
      final boolean bFilteredWithMask,
      final int mask,
      final RvTask task,
      final int progressWhenDone,
      final Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
      Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes) {
    if (getOctree() == null) {
      return;
    }

    Predicate<IRvSpatialIndexingRecord> specificPredicate = RvClippingManager.getPointPredicateWithinDistance(item, fThreshold);

    List<RegionContainer> insideTheseVolumes = new ArrayList<>();
    insideTheseVolumes.add(new ClippingContainer(item));
    Set<RvOctreeNode> NodeLists = getOctree().getLeafNodesIntersectingVolumes(insideTheseVolumes, nbParentsFromLeafNode);

    if (NodeLists == null) {
      if (task != null) {
        task.getNotif().setPercent(progressWhenDone);
      }
      return;
    }

    getSpatialIndexingRecords(insideTheseVolumes, IRvRegion.IntersectMode.UNION, null, specificPredicate, NodeLists, recordsInside, nbMaxPointsAllowed, bFilteredWithMask, mask, task, progressWhenDone, mapper, temporarilyLoadedNodes);
  }

  /**
   * Keeps points whose signed distance to the item, within the given neighborhood, satisfies the
   * threshold predicate.
   */
  public void getSpatialIndexingRecordsWithinSignedDistance(
      final RvDEItem item,
      final double inThisNeighborhood,
      final double fThreshold,
      final List<IRvSpatialIndexingRecord> recordsInside,
      final int nbParentsFromLeafNode,
      final int nbMaxPointsAllowed,
      final boolean bFilteredWithMask,
      final int mask,
      final RvTask task,
      final int progressWhenDone,
      final Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper,
      Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes) {
    if (getOctree() == null) {
      return;
    }

    Predicate<IRvSpatialIndexingRecord> specificPredicate = RvClippingManager.getPointPredicateWithinSignedDistance(item, inThisNeighborhood, fThreshold);

    List<RegionContainer> insideTheseVolumes = new ArrayList<>();
    insideTheseVolumes.add(new ClippingContainer(item));
    Set<RvOctreeNode> NodeLists = getOctree().getLeafNodesIntersectingVolumes(insideTheseVolumes, nbParentsFromLeafNode);

    if (NodeLists == null) {
      if (task != null) {
        task.getNotif().setPercent(progressWhenDone);
      }
      return;
    }

    getSpatialIndexingRecords(insideTheseVolumes, IRvRegion.IntersectMode.UNION, null, specificPredicate, NodeLists, recordsInside, nbMaxPointsAllowed, bFilteredWithMask, mask, task, progressWhenDone, mapper, temporarilyLoadedNodes);
  }

  /**
   * Writes the points inside isolating containers as ASCII. XYZ goes straight to pathOut; PTS is
   * written to a temporary file first and then copied behind a count line. Returns a map with the
   * point count and bounding box, or null on bad input, an I/O error or cancellation.
   */
  public PropertyMap createPointCloudFile(final List<RegionContainer> insideTheseVolumes, final boolean bFilteredWithMask,
                                                     final int mask, final Path pathOut, final RvTask task, final IRvProject project,
                                                     final IRvPointQualityFilter pointQualityFilter,
                                                     CloudFileFormat formatExport)
  {
    if (RvUtil.isNullOrEmpty(insideTheseVolumes)) {
      return null;
    }

    // CHECK WE HAVE ONLY ISOLATING CONTAINERS

    for (RegionContainer cont : insideTheseVolumes) {
      if (!cont.isIsolated()) {
        Rvlog.logger.error("At least 1 container is not of type 'isolation' : action aborted");
        return null;
      }
    }

    // PROCEED

    Path pathOutParent = pathOut.getParent();
    String filename = pathOut.getFileName().toString();
    // For "scan.pts" the temporary file is "scan.pts_tmp" in the same folder.
    Path pathOutTmp = pathOutParent.resolve(filename + "_tmp");

    Path currPathOut;

    switch (formatExport) {
      case PTS:
        currPathOut = pathOutTmp;
        break;
      case XYZ:
        currPathOut = pathOut;
        break;
      default:
        Rvlog.logger.error("Unsupported cloud file format: " + (formatExport == null ? "null" : formatExport.toString()));
        return null;
    }


    if (task != null) {
      task.setCancellable(true);
    }

    // The project is checked only after the task has been made cancellable.
    if ((project == null) || RvUtil.isNullOrEmpty(insideTheseVolumes)) {
      return null;
    }

    RvUtilPointCloud.TaskProgress taskProgress = RvUtilPointCloud.startTaskProg(task);
    if (taskProgress == null) {
      return null;
    }

    if (getOctree() == null) {
      return null;
    }

    Set<RvOctreeNode> nodeLists = getOctree().getNodesIntersectingVolumes(insideTheseVolumes);

    if (nodeLists == null) {
      if (task != null) {
        task.setCancellable(true);
      }
      return null;
    }

    int nbPts = 0;


    RvBoundingBox bb = new RvBoundingBox();
    // FileWriter replaces any existing file. If the task is cancelled, the early return closes the
    // writer and leaves a partial file.
    try (BufferedWriter writer = new BufferedWriter(new FileWriter(currPathOut.toFile()))) {
      final List<RegionContainer> insideTheseVolumesAsRegions = new ArrayList<>();
      for (final RegionContainer cont : insideTheseVolumes) {
        insideTheseVolumesAsRegions.add(cont);
      }
      boolean bFirst = true;
      boolean bGrayscale = true;
      // Starts at -1 so the first node counts as 0. With 4 nodes the reported percentages are 0,
      // 25, 50 and 75, and the final 100 is never set here.
      int nbProcessedNodes = -1;
      for (final RvOctreeNode node : nodeLists) {
        nbProcessedNodes++;
        if (task != null && task.isRequestingCancellation()) {
          if (task != null) {
            task.setCancellable(true);
          }
          return null;
        }

        //noinspection unchecked
        final List<IRvSpatialIndexingRecord> ptTmp = ((RvPointCloudOctreeNode) node).getPoints(1, bFilteredWithMask, mask, false, false, null, insideTheseVolumesAsRegions, IRvRegion.IntersectMode.UNION, null, null);

        if (RvUtil.isNullOrEmpty(ptTmp)) {
          continue;
        }
        // Grayscale is decided from the first non-empty node alone: if every point there has R = G
        // = B, the whole file is written as grayscale.
        if (bFirst) {
          for (IRvSpatialIndexingRecord rec : ptTmp) {
            // The packed color is read without alpha; only the three channels are compared.
            final Color c = new Color(rec.getColor());
            if ((c.getRed() != c.getGreen()) || (c.getRed() != c.getBlue())) {
              bGrayscale = false;
              break;
            }
          }
          bFirst = false;
        }

        RvPointCloudBaseSupportFields.appendRecordsAscii(writer, ptTmp, bGrayscale);
        nbPts += ptTmp.size();
        bb.add(ptTmp);

        if (task != null) {
          task.setCancellable(true);
          task.getNotif().setPercent((int) (100.0f * nbProcessedNodes / nodeLists.size()));
        }
      }
    }
    catch (IOException e) {
      Rvlog.logger.error("Error in export point cloud in file : " + Rvlog.toString(e));
      if (task != null) {
        task.setCancellable(true);
      }
      return null;
    }


    // PTS only: the count is known only after every point has been written, so it is added in a
    // second pass.
    if (formatExport == CloudFileFormat.PTS) {
      try {
        File inFile = currPathOut.toFile();

        // PTS needs the point count as first line: copy the temporary file after it
        try (FileInputStream fis = new FileInputStream(inFile);
             BufferedReader in = new BufferedReader(new InputStreamReader(fis));
             FileOutputStream fos = new FileOutputStream(pathOut.toFile());
             PrintWriter out = new PrintWriter(fos)) {


          // Writes the header line, copies the temporary file after it, then deletes the temporary
          // file. An error here is logged, and null is returned.
          out.println(nbPts);
          String thisLine = "";
          while ((thisLine = in.readLine()) != null) {
            out.println(thisLine);
          }
          out.flush();
          out.close();
          in.close();
        }

        // Deleted after the try block has closed both streams on the temporary file.
        inFile.delete();
      }
      catch (Exception e) {
        Rvlog.logger.error("error in createPointCloudFile");
        Rvlog.logger.error(Rvlog.toString(e));
        return null;
      }
    }

    if (task != null) {
      task.setCancellable(true);
    }
    // The keys "NB POINTS HR" and "BOUNDING BOX" carry the written point count and the box of
    // every written point.
    PropertyMap resultMgr = new PropertyMap();
    resultMgr.put("NB POINTS HR", nbPts);
    resultMgr.put("BOUNDING BOX", bb);
    return resultMgr;
  }

  /**
   * Exposes no properties, no context type, no invocable actions and no menu items.
   */
  @Override
  public @NotNull Stream<IProperty> getAllPropertiesStream() {
    return Stream.empty();
  }

  @Override
  public String contextDependentType() {
    return null;
  }

  @Override
  public Object invoke(String name, String... params) {
    return null;
  }

  @Override
  public @NotNull Collection<IRvMenuItem> getContextualMenuItems(RvContextMenuEvent e) {
    return Collections.emptyList();
  }
}
