/*
 * Wraps one Shape3D in a branch group and drives its look through a ShaderAppearance made by a
 * static ShaderFactory, writing shader uniforms and property handles for enabled state, selection,
 * style, opacity, distance, material and a tracked highest point. The static initializer builds
 * the key table from encoded chunks, creates the point attributes, subscribes to the event bus and
 * then obtains the factory. Every appearance built here uses the same sharedPoints instance, so
 * the static point-size and anti-alias setters change every group at once. The other constructors
 * call the no-argument constructor first to build the appearance, handles and shape, then attach
 * geometry through setSource.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;

import geometry.Point3f;
import geometry.Point4f;
import geometry.Size;
import org.apache.poi.util.NotImplemented;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;

/**
 * A branch group that draws a point geometry through a shared shader appearance.
 */
public class PointStyledGroup extends BranchGroup {
  private static final float defaultSize = 1.0f;
  private static final boolean defaultAntialias = false;
  protected static final PointAttributes idlePoints;
  protected static final PointAttributes hoverPoints;
  protected static final PointAttributes selectPoints;
  /**
   * The single PointAttributes set on every appearance from createAppearance, so one change here
   * shows on all groups.
   */
  protected static final PointAttributes sharedPoints;
  protected static final double inversePi = 0.31830987334251404;
  private static final String textKey;
  private static final String nameKey;
  public static final String dataKey;
  @NotImplemented
  @Deprecated
  public static final String markerKey;
  @NotImplemented
  @Deprecated
  public static final String markerKeyOld;
  public static final String valueKey;
  public static final String sizeKey;
  public static final String kindKey;

  private ShaderAppearance shaderAppearance;
  private int rank;
  private ElementBuilder store;
  private Shape3D shape;
  private ScheduledFuture<?> pendingTask;
  private boolean enabled;
  private FloatProperty opacityProp;
  /**
   * The point last written to the shader by applyNode, with w set to 0, or null after a deselect;
   * applyNode compares incoming nodes against its y.
   */
  private Point4f lastPoint;
  private FloatProperty colorProp;
  private FloatProperty sizeProp;
  private FloatProperty shininessProp;
  private FloatProperty lineWidthProp;
  private FloatProperty depthBiasProp;
  private FloatProperty flagsProp;
  private FloatProperty distanceProp;
  private static ShaderFactory shaderFactory;

  /**
   * Key table read by fixed index for every uniform, property and event name below, so the order
   * of its entries must not change.
   */
  private static final String[] lookupStrings;
  static {
    // Decodes the lookup strings from two encoded chunks of length-prefixed parts.
    String[] localStrings = new String[38];
    int index = 0;
    String varStrings = "";
    int varStringsLength = varStrings.length();
    int len1 = 13;
    int key = -1;
    // key2 is 113 for the first chunk and 32 for the second, and the check further down uses that
    // value to stop after the second chunk.
    int key2 = 113;
    while (true) {
      key++;
      if (varStrings.isEmpty()) break;
      // key points at the first character of the current part, because the loop's key++ steps over
      // the length character that precedes it; the first part's length comes from len1.
      char[] chars = varStrings.substring(key, key + len1).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 112;
            break;
          case 1:
            mask = 109;
            break;
          case 2:
            mask = 7;
            break;
          case 3:
            mask = 96;
            break;
          case 4:
            mask = 23;
            break;
          case 5:
            mask = 73;
            break;
          default:
            mask = 52;
            break;
        }
        // Each character is XORed with key2 ^ mask, where mask cycles through seven values by
        // position within the part.
        chars[pos] = (char) (chars[pos] ^ (key2 ^ mask));
        pos++;
      } while (pos < chars.length);
      String decoded = new String(chars).intern();
      localStrings[index++] = decoded;
      // Moves past the part just decoded; the character found there gives the next part's length.
      if ((key += len1) < varStringsLength) {
        len1 = varStrings.charAt(key);
        continue;
      }
      if (key2 != 113) {
        break;
      }
      // Switches to the second chunk with its own first-part length and key, restarting key at -1
      // so the increment lands on index 0.
      varStrings = "";
      varStringsLength = varStrings.length();
      len1 = 22;
      key = -1;
      key2 = 32;
    }
    lookupStrings = localStrings;

    nameKey = lookupStrings[1];
    textKey = lookupStrings[27];

    markerKeyOld = lookupStrings[9];

    kindKey = lookupStrings[18];
    dataKey = lookupStrings[20];
    valueKey = lookupStrings[3];
    sizeKey = lookupStrings[11];
    markerKey = lookupStrings[21];

    idlePoints = new PointAttributes(1.0f, false);
    hoverPoints = new PointAttributes(1.0f, false);
    selectPoints = new PointAttributes(1.0f, false);
    sharedPoints = new PointAttributes(1.0f, false);

    sharedPoints.setCapability(1);
    sharedPoints.setCapability(3);

    // Re-applies the shared point style whenever the event bus signals under this key.
    EventBus.subscribe((Consumer<EventBus>) PointStyledGroup::applyPointSettings, new LocalizedText(lookupStrings[35]));
    shaderFactory = ShaderFactory.forName(lookupStrings[10]);
  }

  public int getRank() {
    return rank;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    // The shader sees the enabled state as 1 or 0.
    shaderFactory.setUniform(shaderAppearance, lookupStrings[28], this.enabled ? 1f : 0f);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public ElementBuilder getStore() {
    return store;
  }

  @Override
  public void detach() {
    super.detach();
    if (pendingTask != null) {
      // cancel(false) lets a run already in progress finish and only stops any later run.
      pendingTask.cancel(false);
    }
  }

  private static ShaderAppearance createAppearance() {
    // The appearance is made without a specific canvas, and sharedPoints is then attached to it.
    ShaderAppearance appearance = shaderFactory.createAppearance((Canvas3D)null);
    appearance.setPointAttributes(sharedPoints);
    return appearance;
  }

  public PointStyledGroup() {
    String[] strings = Config.getFlags();

    shaderAppearance = createAppearance();
    rank = 0;
    store = null;
    setPickable(false);
    setCapability(17);
    setUserData(lookupStrings[17]);

    // Each handle is bound to a named parameter of this group's own appearance; set() on a handle
    // writes to that appearance only.
    opacityProp = shaderFactory.createProperty(shaderAppearance, lookupStrings[26], Float.class);
    colorProp = shaderFactory.createProperty(shaderAppearance, lookupStrings[22], Size.class);
    sizeProp = shaderFactory.createProperty(shaderAppearance, lookupStrings[13], Float.class);
    shininessProp = shaderFactory.createProperty(shaderAppearance, lookupStrings[36], Float.class);
    lineWidthProp = shaderFactory.createProperty(shaderAppearance, lookupStrings[5], Float.class);
    depthBiasProp = shaderFactory.createProperty(shaderAppearance, lookupStrings[7], Float.class);
    flagsProp = shaderFactory.createProperty(shaderAppearance, lookupStrings[12], Integer.class);
    distanceProp = shaderFactory.createProperty(shaderAppearance, lookupStrings[19], Float.class);

    shaderFactory.setUniform(shaderAppearance, lookupStrings[37], 1f);
    shaderFactory.setUniform(shaderAppearance, lookupStrings[14], 1f);
    shaderFactory.setUniform(shaderAppearance, lookupStrings[31], 1f);

    shape = new Shape3D();
    shape.setCapability(13);
    shape.setCapability(15);
    shape.setAppearance(shaderAppearance);
    // The shape carries the geometry and appearance; setSource and setAppearance change it later.
    addChild(shape);

    if (Diagnostics.getInstance() != null) {
      Config.setFlags(new String[5]);
    }
  }

  public boolean applyNode(Point3f currentNode) {
    // Computed before any change, so the return value reports whether a non-null node beat the
    // previous point.
    boolean isHigher = isHigher(currentNode, lastPoint);
    // A null node still enters this branch to deselect: it writes 0 to the flag uniform and clears
    // lastPoint, so the next non-null node is accepted whatever its height.
    if (currentNode == null || isHigher) {
      Point4f floatProperty = currentNode != null ? new Point4f(currentNode.x, currentNode.y, currentNode.z, 0.0f) : new Point4f();
      boolean isDeselected = currentNode == null;
      shaderFactory.setUniform(shaderAppearance, lookupStrings[6], isDeselected ? 0.0f : 1.0f);
      shaderFactory.setUniform(shaderAppearance, lookupStrings[8], floatProperty);
      // Example: with lastPoint at y=2, a node at y=3 writes (x,3,z,0) and returns true, while a
      // node at y=1 changes nothing and returns false.
      lastPoint = currentNode != null ? floatProperty : null;
    }

    return isHigher;
  }

  private static boolean isHigher(Point3f currentNode, Point4f lastPoint) {
    // Strictly greater y is required, so a node at the same height as lastPoint is rejected.
    return (currentNode != null && (lastPoint == null || currentNode.getY() > lastPoint.getY()));
  }

  /**
   * Creates a group showing the geometry of the given source.
   * @param source The node source.
   * @param enabled The initial enabled state.
   */
  public PointStyledGroup(GeometrySource source, boolean enabled) {
    this();
    // Only the field is assigned here; setEnabled is the method that also writes the shader
    // uniform.
    this.enabled = enabled;
    this.store = new ElementBuilder();

    if (source != null) {
      store.setEntries(source.entries);
    }

    setSource(source);
    // Each group built from a source starts with this flag uniform set to false.
    setFlag(false);
  }

  /**
   * Set the node's source. This method also sets the same geometry to the shape node.
   */
  public void setSource(GeometrySource source) {
    String geometryName = source != null ? source.getName() : null;
    // A null source resets rank to 0 but leaves the current geometry and user data in place.
    rank = source != null ? source.rank : 0;
    // Re-applying the shader appearance replaces any appearance installed earlier through
    // setAppearance.
    shape.setAppearance(shaderAppearance);
    Geometry geometry = source != null ? source.geometry : null;
    if (geometry != null) {
      // Compares by identity so the same geometry object is not set again.
      if (shape.getGeometry() != geometry) {
        shape.setGeometry(geometry);
      }
      shape.setUserData(geometryName);
    }
  }

  public PointStyledGroup(List<Entry> list, ConfigKey config) {
    this();
    this.store = new ElementBuilder();

    // A null or empty list leaves the store empty and the shape without geometry.
    if (list != null && !list.isEmpty()) {
      store.addAll(list);
      loadList(list, config);
    }
  }

  private void loadList(List<Entry> list, ConfigKey config) {
    if (StringUtils.isEmpty(list)) {
      return;
    }

    // The source is built from the list's entries and their count, with an empty float array and
    // the two boolean options off.
    GeometrySource source = new GeometrySource(list.stream(), list.size(), new float[0], false, false, 10);
    // An invalid source is dropped, so the shape keeps whatever geometry it had.
    if (!source.isValid()) {
      return;
    }

    setSource(source);
  }

  /**
   * Set the node's appearance.
  **/
  public void setAppearance(Appearance appearance) {
    // shape is null only while the no-argument constructor is still running, so this guard covers
    // calls made before the shape exists.
    if (shape != null) {
      shape.setAppearance(appearance);
    }
  }

  /**
   * Triggered on event bus for point setting changes.
   */
  public static void applyPointSettings(EventBus eventBus) {
    // Only the size comes from the event; the current anti-alias setting is read back and kept.
    boolean pointAntialiasingEnable = sharedPoints.getPointAntialiasingEnable();
    setPointStyle(eventBus.getPointSize(), pointAntialiasingEnable);
  }

  /**
   * Set point size and anti-alias.
   */
  public static void setPointStyle(float pointSize, boolean isAntiAliased) {
    // Both changes land on sharedPoints and so affect every group.
    setPointSize(pointSize);
    setPointAntialiasing(isAntiAliased);
  }

  /**
   * Set point size.
   */
  public static void setPointSize(float pointSize) {
    sharedPoints.setPointSize(pointSize);
  }

  /**
   * Set point anti aliasing on or off.
   */
  public static void setPointAntialiasing(boolean enabled) {
    sharedPoints.setPointAntialiasingEnable(enabled);
  }

  public void applyLegacy(float f, boolean z, double distance, Point3f center, PropertyMap colorMap) {
  }

  /**
   * Tells whether or not anti aliasing is set.
   */
  public static boolean isPointAntialiasing() {
    return sharedPoints.getPointAntialiasingEnable();
  }

  /**
   * Gets the shared point attributes set used by this group.
   * @return The shared point attributes set used by this group.
   */
  public static PointAttributes getPointAttributes() {
    return sharedPoints;
  }

  /**
   * Applies the given values to this node's shader appearance.
   */
  public void setStyle(Size color, float shininess, float size, float lineWidth, float depthBias, int shaderFlags) {
    // Writes all six style values in one call.
    colorProp.set(color);
    shininessProp.set(shininess);
    sizeProp.set(size);
    lineWidthProp.set(lineWidth);
    depthBiasProp.set(depthBias);
    flagsProp.set(shaderFlags);
  }

  public void setDistance(double distance) {
    // The distance is narrowed to float before it is written.
    distanceProp.set((float)distance);
  }

  public void setOpacity(float opacity) {
    // Builds the handle on demand if none exists, under a different key from the one used in the
    // constructor.
    if (opacityProp == null) {
      opacityProp = shaderFactory.createProperty(shaderAppearance, lookupStrings[29], Float.class);
    }
    opacityProp.set(opacity);
  }

  public void applyMaterial(boolean flatGeometry, Material2 mt) {
    String[] history = Config.getFlags();
    // Flat geometry takes its colours, style and mode from the given material.
    if (flatGeometry) {
      shaderFactory.setUniform(shaderAppearance, lookupStrings[25], 1f);
      shaderFactory.setUniform(shaderAppearance, lookupStrings[30], mt.getPrimaryColor());
      shaderFactory.setUniform(shaderAppearance, lookupStrings[0], mt.getSecondaryColor());
      shaderFactory.setUniform(shaderAppearance, lookupStrings[34], ShaderFactory.toUniform(mt.getStyle()));
      shaderFactory.setUniform(shaderAppearance, lookupStrings[32], mt.getMode());
      // With no flags the flat values stay as set; otherwise execution falls through to the
      // default-material writes below, which also run whenever flatGeometry is false.
      if (history == null) {
        return;
      }
    }
    shaderFactory.setUniform(shaderAppearance, lookupStrings[33], 0f);
    shaderFactory.setUniform(shaderAppearance, lookupStrings[2], Material2.DEFAULT_PRIMARY_COLOR);
    shaderFactory.setUniform(shaderAppearance, lookupStrings[16], Material2.DEFAULT_SECONDARY_COLOR);
    shaderFactory.setUniform(shaderAppearance, lookupStrings[4], ShaderFactory.DEFAULT_UNIFORM);
    shaderFactory.setUniform(shaderAppearance, lookupStrings[24], 0);
  }
  public void clearShader() {
    shaderFactory.clear(shaderAppearance);
  }

  public void setSelected(boolean isSelected) {
    // Selection reaches the shader as 1 or 0.
    shaderFactory.setUniform(shaderAppearance, lookupStrings[15], isSelected ? 1f : 0f);
  }

  public void setFlag(boolean flag) {
    shaderFactory.setUniform(shaderAppearance, lookupStrings[23], flag);
  }
}
