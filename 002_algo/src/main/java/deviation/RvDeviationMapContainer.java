/*
 * Packs deviation maps into texture containers and writes one PNG per container. The constructor
 * runs pack, which gives any map wider or taller than CONTAINER_SIZE its own container at the
 * origin. The other maps, plus the shared no-info map, go through SkylinePacker in rounds, and
 * each round that places rectangles fills one new container. Three maps hold the shared state, all
 * keyed by names built from a running index: container name to maps, map to container name, and
 * container name to appearance descriptor. createTexturesInFolder reads this state and the start
 * positions set during packing.
 */
package deviation;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rv3D.NotNull;

import tuples.Points;

import util.gen.RvBoundingBox2D;
import util.gen.RvUtil;
import util.graphics.RvAppearanceDescriptor;
import util.images.ImageFileExt;
import util.images.RvUtilImage;
import util.logging.Rvlog;

public class RvDeviationMapContainer {
    /**
     * Side length of one packed square container; a map exceeding it on either axis skips packing
     * and gets a container of its own size.
     */
    public static final int CONTAINER_SIZE = 8192;
    public static final String MAP_PREFIX = "map_";
    public static final String MAP_SUFFIX_NO_INFO = "noInfo";
    private Map<String, List<RvDeviationMap>> mapContainers = new HashMap<>();
    /**
     * Reverse index from a map to the name of its container, written for every map in both
     * branches of pack; the map objects themselves are the keys.
     */
    private Map<RvDeviationMap, String> relatedContainers = new HashMap<>();
    private Map<String, RvAppearanceDescriptor> mapAppearanceInfos = new HashMap<>();
    /**
     * Added to the rectangles on each pack call, so it is placed in a container like any other
     * map.
     */
    private RvDeviationMap deviationMapNoInfo = RvDeviationMap.createDeviationMapNoInfo();

    public RvDeviationMap getDeviationMapNoInfo() {
        return deviationMapNoInfo;
    }

    public RvAppearanceDescriptor getAppearanceDescriptor(@NotNull RvDeviationMap deviationMap) {
        // Null when the map was never placed in a container.
        String materialName = relatedContainers.get(deviationMap);
        return materialName != null ? mapAppearanceInfos.get(materialName) : null;
    }

    public Points.Point2i getContainerDimension(@NotNull RvDeviationMap deviationMap) {
        // An unplaced map yields a null name, HashMap.get returns null for it, and so this returns
        // null too.
        return getContainerDimension(relatedContainers.get(deviationMap));
    }

    public Points.Point2i getContainerDimension(@NotNull String materialName) {
        List<RvDeviationMap> relatedMaps = mapContainers.get(materialName);
        if (relatedMaps == null)
            return null;    // no relation...

        // Seeding the box with the origin makes its lengths equal the far edges. For example, maps
        // of 100x50 at (0,0) and 30x40 at (100,0) add (100,50) and (130,40), giving 130x50.
        RvBoundingBox2D mapContainerBB = new RvBoundingBox2D();
        mapContainerBB.add(0.0, 0.0);

        for (RvDeviationMap map : relatedMaps) {
            Points.Point2i startPos = map.getStartPositionInContainer();
            // A missing start position counts as the origin.
            mapContainerBB.add((double) map.getWidth() + (startPos != null ? startPos.x : 0),
                    (double) map.getHeight() + (startPos != null ? startPos.y : 0));
        }
        if (!RvBoundingBox2D.isValid(mapContainerBB))
            return null;    // no relations found...
        // Casts only drop a fraction, and the added extents are integer sums, so the size is
        // exact.
        return new Points.Point2i((int) mapContainerBB.lengthX(), (int) mapContainerBB.lengthY());
    }

    /**
     * Name counter kept across pack calls, so repeated packing keeps adding new container names.
     */
    private int mapIndex = 0;
    private Path textureFolder;

    public RvDeviationMapContainer(@NotNull Collection<RvDeviationMap> deviationMaps,
                                   @NotNull Path textureFolder) {
        pack(deviationMaps, textureFolder);
    }

    public void pack(@NotNull Collection<RvDeviationMap> deviationMaps,
                     @NotNull Path textFolder) {
        textureFolder = textFolder;
        List<SkylinePacker.Rectangle> remainingRectangles = new ArrayList<>();  // Rectangles still to be packed
        // First fill remaining rectangles. Create materials for maps which are too big for containers.
        for (RvDeviationMap deviationMap : deviationMaps) {
            int w = deviationMap.getWidth();
            int h = deviationMap.getHeight();
            if (w > CONTAINER_SIZE || h > CONTAINER_SIZE) {
                // Create own container for this map
                String mapName = MAP_PREFIX + mapIndex;
                mapIndex++;
                // The map fills its container from the corner, which is what getContainerImage and
                // getContainerDimension read.
                deviationMap.setStartPositionInContainer(0, 0);
                mapContainers.put(mapName, RvUtil.listOf(new RvDeviationMap[]{deviationMap}));
                relatedContainers.put(deviationMap, mapName);
                // create appearance info
                Path texturePath = textureFolder.resolve(mapName + ImageFileExt.PNG);
                RvAppearanceDescriptor app = RvAppearanceDescriptor.createTexturedAppearanceDescriptor(mapName, true,
                        texturePath.toString());
                mapAppearanceInfos.put(mapName, app);
            } else {
                remainingRectangles.add(new SkylinePacker.Rectangle(0, 0, w, h, deviationMap));
            }
        }
        // Pack map container until all maps are packed
        remainingRectangles.add(new SkylinePacker.Rectangle(0, 0, deviationMapNoInfo.getWidth(),
                deviationMapNoInfo.getHeight(), deviationMapNoInfo));
        // Each round packs one fresh container from what is left, until no rectangles remain.
        boolean bDone = false;
        while (!bDone) {
            // Rectangles that do not fit this square come back in remainingRectangles for the next
            // round.
            SkylinePacker.SkylineResult result = SkylinePacker.packRectangles(remainingRectangles, CONTAINER_SIZE, CONTAINER_SIZE);
            if (!RvUtil.isNullOrEmpty(result.packedRectangles)) {
                String mapName = MAP_PREFIX + mapIndex;
                mapIndex++;
                // Converting also stores each rectangle's packed x and y as the map's start
                // position.
                List<RvDeviationMap> maps = asListOfDeviationMaps(result.packedRectangles);
                mapContainers.put(mapName, maps);
                if (!RvUtil.isNullOrEmpty(maps))
                    for (RvDeviationMap map : maps)
                        relatedContainers.put(map, mapName);
                // create appearance info
                Path texturePath = textureFolder.resolve(mapName + ImageFileExt.PNG);
                RvAppearanceDescriptor app = RvAppearanceDescriptor.createTexturedAppearanceDescriptor(mapName, true,
                        texturePath.toString());
                mapAppearanceInfos.put(mapName, app);
            }
            // The leftovers become the input of the next round.
            remainingRectangles = result.remainingRectangles;
            if (RvUtil.isNullOrEmpty(remainingRectangles))
                bDone = true;
        }
    }

    /**
     * Both values are passed unchanged to each map's getDeviationImage.
     */
    public void createTexturesInFolder(double deviationTolerance, double deviationLimit) {
        for (Map.Entry<String, RvAppearanceDescriptor> entry : mapAppearanceInfos.entrySet()) {
            String materialName = entry.getKey();
            RvAppearanceDescriptor currentAppearance = entry.getValue();
            // This path was built in pack from textureFolder, the container name and the PNG
            // extension.
            Path texturePath = currentAppearance.getTextureRootPath();
            List<RvDeviationMap> deviationMaps = mapContainers.get(materialName);
            if (deviationMaps == null)
                continue;

            int test = 0;
            // Size comes from the map extents, so it can be smaller than CONTAINER_SIZE, or larger
            // for a map that has its own container.
            Points.Point2i containerDim = getContainerDimension(materialName);
            if (containerDim == null)
                continue;

            BufferedImage bimg = getContainerImage(deviationMaps, containerDim.x, containerDim.y, deviationTolerance,
                    deviationLimit);
            // Skips the file write when no image was made.
            if (bimg == null)
                continue;
            RvUtilImage.saveImage(bimg, texturePath.toFile(), ImageFileExt.PNG);
        }
    }

    private BufferedImage getContainerImage(@NotNull List<RvDeviationMap> deviationMaps, int width, int height,
                                            double deviationTolerance, double deviationLimit) {
        // Pixels that no map covers keep the zero value of TYPE_INT_RGB, which is black.
        BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (RvDeviationMap map : deviationMaps) {
            Points.Point2i startPos = map.getStartPositionInContainer();
            BufferedImage bimThisMap = map.getDeviationImage(deviationTolerance, deviationLimit);
            // A map without an image leaves its area blank and does not stop the others.
            if (bimThisMap == null)
                continue;

            // Draw map onto container
            for (int ix = 0; ix < bimThisMap.getWidth(); ix++) {
                // Columns past the right edge are logged one by one and skipped, so the part that
                // fits is still copied.
                if (startPos.x + ix >= width) {
                    Rvlog.logger.error("out of bounds in container : startPos.x + ix = " + (startPos.x + ix) + " and should be strictly less than " + width);
                    continue;
                }
                for (int iy = 0; iy < bimThisMap.getHeight(); iy++) {
                    // Rows past the bottom edge are likewise logged per pixel and skipped.
                    if (startPos.y + iy >= height) {
                        Rvlog.logger.error("out of bounds in container : startPos.y + iy = " + (startPos.y + iy) + " and should be strictly less than " + height);
                        continue;
                    }
                    // Copies pixel by pixel at the map's offset, so maps drawn later overwrite
                    // earlier ones where they overlap.
                    bimg.setRGB(startPos.x + ix, startPos.y + iy, bimThisMap.getRGB(ix, iy));
                }
            }
        }
        return bimg;
    }

    private static List<RvDeviationMap> asListOfDeviationMaps(List<SkylinePacker.Rectangle> rectangles) {
        List<RvDeviationMap> maps = new ArrayList<>();
        for (SkylinePacker.Rectangle rect : rectangles) {
            // The cast holds for rectangles built in pack, since each one carries its
            // RvDeviationMap as userData.
            RvDeviationMap relatedMap = (RvDeviationMap) rect.userData;
            relatedMap.setStartPositionInContainer(rect.x, rect.y);
            maps.add(relatedMap);
        }
        return maps;
    }
}
