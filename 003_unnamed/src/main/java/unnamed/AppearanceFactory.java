/*
 * Builds Java 3D appearances and the attribute pieces they are made from, and works out which
 * color or color vector a rendered element should use. A static block fills a lookup key table,
 * the shared color constants and the defaults, and applySettings then overwrites the static
 * widths, scales, shininess, alpha test and axis colors from application settings. Each
 * constructor call builds rendering templates, fills per-key caches of line, point, polygon and
 * transparency attributes, adds entries to the static override maps and builds a default
 * appearance, so applySettings must run first for its shininess, alpha test and axis colors to
 * reach those templates. getAppearance caches built appearances by a string key, and the item and
 * transparency variants clone the cached result before adding transparency or wireframe polygon
 * mode.
 */
package unnamed;

import annotations.NotNull;
import geometry.Vec32;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.TransparencyAttributes;

/**
 * Creates and caches J3D appearances for elements based on context.
 */
public class AppearanceFactory {
  private static final boolean VERBOSE = false;
  public static Color selectedColor;
  public static Vec32 selectedVertexNormal;
  public static Vec32 defaultNormal;
  /**
   * Scale factors, 1 by default, set by applySettings, where one setting can fill several of them.
   */
  private static float scaleX;
  private static float scaleY;
  private static float scaleZ;
  private static float scaleW;
  /**
   * Line widths passed into every buildAppearance call, so a change made by applySettings affects
   * appearances built afterwards, not ones already held in appearanceCache.
   */
  private static float thinLineWidth;
  private static float mediumLineWidth;
  private static float thickLineWidth;
  /**
   * Alpha test function and value copied into the rendering template when an instance is
   * constructed; the defaults are function 2 and value 1.
   */
  private static int alphaTestFunction;
  private static float alphaTestValue;
  /**
   * Shininess used by the material template, createMaterialRgb and createDefaultMaterial; 64
   * unless applySettings changes it.
   */
  private static float shininess;
  public static float baseScale;
  public static float outlineScale;
  public static float gridScale;
  /**
   * Static override tables keyed by element id: colorOverrides feeds resolveDiffuseNormal and
   * resolveColor, normalOverrides feeds resolveNormal, and vertexNormalOverrides feeds
   * resolveSelectionNormal. Being static, entries added by one instance's constructor are seen by
   * every instance.
   */
  public static Map<String, Vec32> colorOverrides;
  public static Map<String, Vec32> normalOverrides;
  public static Map<String, Vec32> vertexNormalOverrides;

  public static Appearance createAppearance() {
    return new Appearance();
  }

  /**
   * Returns the named color whose vector equals the argument exactly, trying NamedColor values in
   * declaration order. Otherwise it scales each component by 255 and truncates, so (0.5, 1.0, 0.0)
   * becomes (127, 255, 0); a component outside 0..1 gives a channel outside 0..255, which the
   * Color constructor rejects with IllegalArgumentException.
   */
  public static Color toNamedColor(Vec32 normal) {
    IconLoader2.getMode();
    NamedColor[] namedColors = NamedColor.values();
    for (NamedColor namedColor : namedColors) {
      if (namedColor.toNormal().equals(normal)) {
        return namedColor.toColor();
      }
    }
    int red = (int) (255.0F * normal.x);
    int green = (int) (255.0F * normal.y);
    int blue = (int) (255.0F * normal.z);
    return new Color(red, green, blue);
  }

  /**
   * Divides each channel by 255, mapping 0..255 onto 0..1; for example 128 becomes about 0.502.
   * Alpha is dropped.
   */
  public static Vec32 colorToNormal(Color color) {
    return new Vec32(color.getRed() / 255.0F, color.getGreen() / 255.0F,
        color.getBlue() / 255.0F);
  }

  public static final Color whiteColor;
  public static final Vec32 whiteNormal;
  public static final Color redColor;
  public static final Vec32 redNormal;
  public static final Color greenColor;
  public static final Vec32 greenNormal;
  public static final Color darkGreenColor;
  public static final Vec32 darkGreenNormal;
  public static final Color blueColor;
  public static final Vec32 blueNormal;
  public static final Color yellowColor;
  public static final Vec32 yellowNormal;
  public static final Color lightGrayColor;
  public static final Vec32 lightGrayNormal;
  public static final Color darkGrayColor;
  public static final Vec32 darkGrayNormal;
  public static final Color blackColor;
  public static final Vec32 blackNormal;
  /**
   * Per-instance templates built in the constructor; the line and rendering templates are passed
   * to AppearanceBuilder on each buildAppearance call.
   */
  private LineAttributes lineAttributesTemplate = null;
  private Material materialTemplate = null;
  private ColoringAttributes coloringTemplate = null;
  private RenderingAttributes renderingTemplate = null;
  private TextureAttributes textureTemplate = null;
  /**
   * Axis colors come from settings in applySettings, or red, green and blue when absent; they stay
   * null until applySettings runs, and the constructor stores whatever they hold as vertex normal
   * overrides.
   */
  private static Vec32 axisXNormal;
  private static Vec32 axisYNormal;
  private static Vec32 axisZNormal;
  /**
   * Built once by the constructor from the UNSELECTED role, yellow and no viewport; it is not
   * placed in appearanceCache.
   */
  public Appearance defaultAppearance;
  /**
   * Font attributes for text: the family name at lookupKeys[3], a white foreground and size 15.
   */
  public static final Hashtable<TextAttribute, Object> textAttributes;
  public static final int decalTextureMode = 5;
  public static final int zeroValue = 0;
  private PropertyMap settings = new PropertyMap();
  /**
   * Attribute caches keyed by name, each value a deep copy made by the cache methods; these maps
   * are handed to AppearanceBuilder both when building keys and when building appearances.
   */
  private Map<String, TransparencyAttributes> transparencyAttributesByName = new HashMap();
  private Map<String, PolygonAttributes> polygonAttributesByName = new HashMap();
  private Map<String, LineAttributes> lineAttributesByName = new HashMap();
  private Map<String, PointAttributes> pointAttributesByName = new HashMap();
  private Map<String, Material> materialsByName = new HashMap();
  /**
   * Built appearances keyed by the string from buildAppearanceKey; nothing in this class removes
   * entries, so the map grows with each distinct key.
   */
  private Map<String, Appearance> appearanceCache = new HashMap();
  /**
   * AWT composites using rule 3 (SRC_OVER) with alpha 0.5, 0.2 and 0.1.
   */
  public static final Composite translucentComposite;
  public static final Composite faintComposite;
  public static final Composite fainterComposite;
  public static final int defaultLevelCount = 12;
  public static final int gridStepCount = 6;
  public static final int tubeSideCount = 4;
  public static final int sphereSegmentCount = 12;

  /**
   * Table of 106 string slots filled by the static block and read by fixed index as setting names,
   * cache keys, log messages and the font family.
   */
  private static final String[] lookupKeys;
  static {
    // Decodes the lookup key table, which is stored in two encoded segments.
    String[] temp = new String[106];
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    int chunkLength = 25;
    int position = -1;
    // Each segment has its own XOR key and first chunk length; after each chunk the loop moves
    // position past it and reads the next chunk's length from the character that follows.
    int key = 81;
    boolean secondSegment = false;
    while (true) {
      position++;
      if (encoded.isEmpty()) break;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        // Each character is XORed with the segment key combined with one of seven masks chosen by
        // its index in the chunk modulo 7.
        int step = charIndex % 7;
        int mask = step == 0 ? 8
            : step == 1 ? 110
                : step == 2 ? 15
                    : step == 3 ? 7
                        : step == 4 ? 25
                            : step == 5 ? 26 : 33;
        chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
        charIndex++;
      } while (charIndex < chars.length);
      // Interned so equal strings share one instance.
      temp[index++] = new String(chars).intern();
      if ((position += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      // When the first segment runs out, the second is set up with its own key and first chunk
      // length; running out of the second ends the loop.
      if (secondSegment) {
        break;
      }
      encoded = "";
      encodedLength = "".length();
      chunkLength = 9;
      position = -1;
      key = 50;
      secondSegment = true;
    }
    lookupKeys = temp;
    // Each constant comes from NamedColor in both Color and vector form, so toNamedColor can map a
    // vector equal to one of these back to its named Color.
    whiteColor = NamedColor.COLOR_WHITE.toColor();
    whiteNormal = NamedColor.COLOR_WHITE.toNormal();
    redColor = NamedColor.COLOR_RED.toColor();
    redNormal = NamedColor.COLOR_RED.toNormal();
    greenColor = NamedColor.COLOR_GREEN.toColor();
    greenNormal = NamedColor.COLOR_GREEN.toNormal();
    darkGreenColor = NamedColor.COLOR_DARK_GREEN.toColor();
    darkGreenNormal = NamedColor.COLOR_DARK_GREEN.toNormal();
    blueColor = NamedColor.COLOR_BLUE.toColor();
    blueNormal = NamedColor.COLOR_BLUE.toNormal();
    yellowColor = NamedColor.COLOR_YELLOW.toColor();
    yellowNormal = NamedColor.COLOR_YELLOW.toNormal();
    lightGrayColor = NamedColor.COLOR_LIGHT_GRAY.toColor();
    lightGrayNormal = NamedColor.COLOR_LIGHT_GRAY.toNormal();
    darkGrayColor = NamedColor.COLOR_DARK_GRAY.toColor();
    darkGrayNormal = NamedColor.COLOR_DARK_GRAY.toNormal();
    blackColor = NamedColor.COLOR_BLACK.toColor();
    blackNormal = NamedColor.COLOR_BLACK.toNormal();
    textAttributes = new Hashtable();
    textAttributes.put(TextAttribute.FAMILY, lookupKeys[3]);
    textAttributes.put(TextAttribute.FOREGROUND, Color.WHITE);
    textAttributes.put(TextAttribute.SIZE, new Float(15.0F));
    translucentComposite = AlphaComposite.getInstance(3, (float) 0.5);
    faintComposite = AlphaComposite.getInstance(3, (float) 0.2);
    fainterComposite = AlphaComposite.getInstance(3, (float) 0.1);
    // Defaults that applySettings may overwrite: white selection, a blue fallback normal, unit
    // scales and line widths, alpha test function 2 at value 1, and shininess 64.
    selectedColor = whiteColor;
    selectedVertexNormal = whiteNormal;
    defaultNormal = blueNormal;
    scaleX = (float) 1.0;
    scaleY = (float) 1.0;
    scaleZ = (float) 1.0;
    scaleW = (float) 1.0;
    thinLineWidth = (float) 1.0;
    mediumLineWidth = (float) 1.0;
    thickLineWidth = (float) 1.0;
    alphaTestFunction = 2;
    alphaTestValue = (float) 1.0;
    shininess = (float) 64.0;
    baseScale = (float) 1.0;
    outlineScale = (float) 2.0;
    gridScale = (float) 5.0;
    colorOverrides = new HashMap();
    normalOverrides = new HashMap();
    vertexNormalOverrides = new HashMap();
  }

  /**
   * Stores a deep copy (cloneNodeComponent with forceDuplicate true), so one template cached under
   * several keys gives each key its own object, and later changes to the template leave the cache
   * alone; a put under an equal key replaces the earlier entry.
   */
  private void cacheMaterial(Material material, String key) {
    materialsByName.put(key, (Material) material
        .cloneNodeComponent(true));
  }

  /**
   * Same deep-copy caching as cacheMaterial, for point attributes.
   */
  private void cachePointAttributes(PointAttributes attributes, String key) {
    pointAttributesByName.put(key, (PointAttributes) attributes
        .cloneNodeComponent(true));
  }

  /**
   * Same deep-copy caching, for line attributes.
   */
  private void cacheLineAttributes(LineAttributes attributes, String key) {
    lineAttributesByName.put(key, (LineAttributes) attributes
        .cloneNodeComponent(true));
  }

  /**
   * Same deep-copy caching, for transparency attributes.
   */
  private void cacheTransparencyAttributes(TransparencyAttributes attributes,
      String key) {
    transparencyAttributesByName.put(key, (TransparencyAttributes) attributes
        .cloneNodeComponent(true));
  }

  /**
   * Same deep-copy caching, for polygon attributes.
   */
  private void cachePolygonAttributes(PolygonAttributes attributes, String key) {
    polygonAttributesByName.put(key, (PolygonAttributes) attributes
        .cloneNodeComponent(true));
  }

  /**
   * Changes the transparency of every cached TransparencyAttributes in place, skipping null
   * entries; the objects the constructor configured are untouched because the cache holds copies.
   */
  private void setAllTransparency(float transparency) {
    IconLoader2.getMode();
    Iterator<Map.Entry<String, TransparencyAttributes>> iterator = transparencyAttributesByName
        .entrySet().iterator();
    while (iterator.hasNext()) {
      TransparencyAttributes value = iterator.next().getValue();
      if (value != null) {
        value.setTransparency(transparency);
      }
    }
  }

  /**
   * Each put replaces any earlier vector for the same key; the vector is stored as given.
   */
  private static void putColorOverride(Vec32 normal, String key) {
    colorOverrides.put(key, normal);
  }

  public static void putNormalOverride(Vec32 normal, String key) {
    normalOverrides.put(key, normal);
  }

  /**
   * Picks the first source that is available: the appearance's material diffuse color, then an
   * entry in normalOverrides, then fallbackColor scaled to 0..1. An id mapped to null counts as
   * absent, and fallbackColor is dereferenced only when both earlier sources are missing.
   */
  public static Vec32 resolveNormal(ColorRole colorRole, String id, Color fallbackColor,
      Appearance appearance) {
    if (appearance != null) {
      Material material = appearance.getMaterial();
      if (material != null) {
        Vec32 diffuse = new Vec32();
        material.getDiffuseColor(diffuse);
        return diffuse;
      }
    }
    Vec32 override = null;
    if (normalOverrides.containsKey(id)) {
      override = normalOverrides.get(id);
    }
    if (override != null) {
      return override;
    }
    return new Vec32(fallbackColor.getRed() / 255.0F, fallbackColor.getGreen() / 255.0F,
        fallbackColor.getBlue() / 255.0F);
  }

  /**
   * Same precedence as resolveNormal, but it consults colorOverrides and lets SELECTED_VERTEX win
   * over everything; in that case it returns the shared selectedVertexNormal object itself, so a
   * caller that modifies the result changes it for every later caller.
   */
  public static Vec32 resolveDiffuseNormal(ColorRole colorRole, String id, Color fallbackColor, Appearance appearance) {
    if (colorRole == ColorRole.SELECTED_VERTEX) {
      return selectedVertexNormal;
    }

    if (appearance != null) {
      Material material = appearance.getMaterial();
      if (material != null) {
        Vec32 vec32 = new Vec32();
        material.getDiffuseColor(vec32);
        return vec32;
      }
    }

    Vec32 override = null;
    if (colorOverrides.containsKey(id)) {
      override = colorOverrides.get(id);
    }

    if (override != null) {
      return override;
    }

    return new Vec32(fallbackColor.getRed() / 255.0F, fallbackColor.getGreen() / 255.0F, fallbackColor.getBlue() / 255.0F);
  }

  /**
   * Color form of resolveDiffuseNormal: the material diffuse color and any override are converted
   * through toNamedColor, while fallback is returned untouched, so a null fallback yields null.
   */
  public static Color resolveColor(ColorRole role, String id, Color fallback, Appearance appearance) {
    if (role == ColorRole.SELECTED_VERTEX) {
      return selectedColor;
    }
    Color result;

    if (appearance != null) {
      Material mat = appearance.getMaterial();
      if (mat != null) {
        Vec32 diffuse = new Vec32();
        mat.getDiffuseColor(diffuse);
        return toNamedColor(diffuse);
      }
    }
    Vec32 override = null;

    if (colorOverrides.containsKey(id)) {
      override = colorOverrides.get(id);
    }

    result = override != null ? toNamedColor(override) : fallback;

    return result;
  }

  private static void putVertexNormalOverride(Vec32 normal, String key) {
    vertexNormalOverrides.put(key, normal);
  }

  /**
   * Like toNamedColor without the named color lookup: each component is scaled by 255 and
   * truncated, so 0.75 gives 191.
   */
  public static Color normalToColor(Vec32 normal) {
    return new Color((int) (255.0F * normal.x),
        (int) (255.0F * normal.y), (int) (255.0F * normal.z));
  }

  /**
   * Same conversion as colorToNormal, returning a new vector on each call.
   */
  public static Vec32 colorToNormalCopy(Color color) {
    return new Vec32(color.getRed() / 255.0F, color.getGreen() / 255.0F,
        color.getBlue() / 255.0F);
  }

  /**
   * Reads optional settings into the static fields. A null application uses an empty PropertyMap,
   * which leaves most values as they were but still sets the thick width to twice the medium width
   * and resets the axis colors to red, green and blue.
   */
  public static void applySettings(Application application) {
    PropertyMap propertyMap = application == null ? new PropertyMap()
        : application.getSettings();
    if (propertyMap.containsKey(lookupKeys[65])) {
      // Numeric settings are expected as Double and narrowed to float; a value of any other type
      // throws ClassCastException.
      shininess = (float) ((Double) propertyMap.get(lookupKeys[23])).doubleValue();
    }
    if (propertyMap.containsKey(lookupKeys[87])) {
      selectedVertexNormal = (Vec32) propertyMap.get(lookupKeys[12]);
      selectedColor = toNamedColor(selectedVertexNormal);
    }
    // Line widths cascade: the thin setting fills all three widths, a thick setting then sets
    // medium to half of itself, and a medium setting overrides that.
    if (propertyMap.containsKey(lookupKeys[4])) {
      thinLineWidth = (float) ((Double) propertyMap.get(lookupKeys[6])).doubleValue();
      thickLineWidth = thinLineWidth;
      mediumLineWidth = thinLineWidth;
    }
    if (propertyMap.containsKey(lookupKeys[98])) {
      thickLineWidth = (float) ((Double) propertyMap.get(lookupKeys[14])).doubleValue();
      mediumLineWidth = thickLineWidth / 2.0F;
    }
    if (propertyMap.containsKey(lookupKeys[49])) {
      mediumLineWidth = (float) ((Double) propertyMap.get(lookupKeys[53])).doubleValue();
    }
    // Runs unconditionally, so thick always ends as twice the final medium: with only thin = 1.5
    // the widths are 1.5, 1.5 and 3.0, and with only thick = 4 medium becomes 2 and thick stays 4.
    thickLineWidth = 2.0F * mediumLineWidth;
    // Scales cascade the same way: the scaleX setting fills all four, the scaleZ setting then
    // fills Z, Y and W, and Y and W can each be set alone. For example X = 2 and Z = 3 gives X 2,
    // Y 3, Z 3 and W 3.
    if (propertyMap.containsKey(lookupKeys[93])) {
      scaleX = (float) ((Double) propertyMap.get(lookupKeys[39])).doubleValue();
      scaleZ = scaleX;
      scaleY = scaleX;
      scaleW = scaleX;
    }
    if (propertyMap.containsKey(lookupKeys[1])) {
      scaleZ = (float) ((Double) propertyMap.get(lookupKeys[99])).doubleValue();
      scaleY = scaleZ;
      scaleW = scaleZ;
    }
    if (propertyMap.containsKey(lookupKeys[8])) {
      scaleY = (float) ((Double) propertyMap.get(lookupKeys[27])).doubleValue();
    }
    if (propertyMap.containsKey(lookupKeys[31])) {
      scaleW = (float) ((Double) propertyMap.get(lookupKeys[86])).doubleValue();
    }
    if (propertyMap.containsKey(lookupKeys[71])) {
      // The alpha test function must be stored as an Integer.
      alphaTestFunction = ((Integer) propertyMap.get(lookupKeys[10])).intValue();
    }
    if (propertyMap.containsKey(lookupKeys[58])) {
      alphaTestValue = (float) ((Double) propertyMap.get(lookupKeys[41])).doubleValue();
    }
    // Axis colors are read on every call; a missing or null entry falls back to the AWT primary
    // colors.
    axisXNormal = (Vec32) propertyMap.get(lookupKeys[90]);
    axisYNormal = (Vec32) propertyMap.get(lookupKeys[67]);
    axisZNormal = (Vec32) propertyMap.get(lookupKeys[92]);
    if (axisXNormal == null) {
      axisXNormal = new Vec32(Color.red);
    }
    if (axisYNormal == null) {
      axisYNormal = new Vec32(Color.green);
    }
    if (axisZNormal == null) {
      axisZNormal = new Vec32(Color.blue);
    }
  }

  public AppearanceFactory() {
    // Line template: width 1, solid pattern, antialiased.
    lineAttributesTemplate = new LineAttributes((float) 1, 0, true);
    lineAttributesTemplate.setLineAntialiasingEnable(true);
    lineAttributesTemplate.setCapability(1);
    // The material template takes shininess as it stands now, so applySettings has to run earlier
    // for a configured shininess to apply.
    materialTemplate = new Material();
    materialTemplate.setCapability(0);
    materialTemplate.setCapability(1);
    materialTemplate.setLightingEnable(true);
    materialTemplate.setShininess(shininess);
    coloringTemplate = new ColoringAttributes();
    coloringTemplate.setShadeModel(1);
    renderingTemplate = new RenderingAttributes();
    renderingTemplate.setCapability(3);
    renderingTemplate.setCapability(11);
    renderingTemplate.setCapability(1);
    renderingTemplate.setCapability(13);
    renderingTemplate.setCapability(10);
    // The alpha test settings are likewise read only at construction.
    renderingTemplate.setAlphaTestFunction(alphaTestFunction);
    renderingTemplate.setAlphaTestValue(alphaTestValue);
    textureTemplate = new TextureAttributes();
    textureTemplate.setTextureMode(5);
    // Point attributes: 20-pixel points without antialiasing, cached under one key.
    PointAttributes pointAttributes = new PointAttributes();
    pointAttributes.setPointSize(20.0F);
    int mode = IconLoader2.getSelectedMode();
    pointAttributes.setPointAntialiasingEnable(false);
    cachePointAttributes(pointAttributes, lookupKeys[54]);
    // The constructor writes into the static override maps, so each new instance puts the same
    // entries again.
    putColorOverride(redNormal, lookupKeys[21]);
    LineAttributes dashedLines = new LineAttributes();
    dashedLines.setLineAntialiasingEnable(true);
    dashedLines.setLineWidth(2.0F);
    // In Java 3D, line pattern 2 is PATTERN_DOT and pattern 0 is PATTERN_SOLID.
    dashedLines.setLinePattern(2);
    cacheLineAttributes(dashedLines, lookupKeys[69]);
    // One attribute object is cached under several keys; each key still gets its own deep copy.
    LineAttributes mediumLines = new LineAttributes();
    mediumLines.setLineAntialiasingEnable(true);
    mediumLines.setLineWidth(1.5F);
    cacheLineAttributes(mediumLines, lookupKeys[59]);
    cacheLineAttributes(mediumLines, lookupKeys[17]);
    cacheLineAttributes(mediumLines, lookupKeys[62]);
    LineAttributes thinSolidLines = new LineAttributes();
    thinSolidLines.setLineAntialiasingEnable(true);
    thinSolidLines.setLineWidth(1.0F);
    thinSolidLines.setLinePattern(0);
    int trackedMode = mode;
    cacheLineAttributes(thinSolidLines, lookupKeys[13]);
    cacheLineAttributes(thinSolidLines, lookupKeys[85]);
    cacheLineAttributes(thinSolidLines, lookupKeys[61]);
    cacheLineAttributes(thinSolidLines, lookupKeys[76]);
    LineAttributes wideSolidLines = new LineAttributes();
    wideSolidLines.setLineAntialiasingEnable(true);
    wideSolidLines.setLineWidth(2.0F);
    wideSolidLines.setLinePattern(0);
    cacheLineAttributes(wideSolidLines, lookupKeys[105]);
    LineAttributes wideDashedLines = new LineAttributes();
    wideDashedLines.setLineAntialiasingEnable(true);
    wideDashedLines.setLineWidth(2.0F);
    wideDashedLines.setLinePattern(2);
    cacheLineAttributes(wideDashedLines, lookupKeys[83]);
    cacheLineAttributes(wideDashedLines, lookupKeys[78]);
    LineAttributes thinDashedLines = new LineAttributes();
    thinDashedLines.setLineAntialiasingEnable(true);
    thinDashedLines.setLineWidth(1.0F);
    thinDashedLines.setLinePattern(2);
    cacheLineAttributes(thinDashedLines, lookupKeys[11]);
    cacheLineAttributes(thinDashedLines, lookupKeys[24]);
    LineAttributes thickLines = new LineAttributes();
    thickLines.setLineAntialiasingEnable(true);
    thickLines.setLineWidth(3.0F);
    cacheLineAttributes(thickLines, lookupKeys[70]);
    cacheLineAttributes(thickLines, lookupKeys[44]);
    cacheLineAttributes(thickLines, lookupKeys[36]);
    cacheLineAttributes(thickLines, lookupKeys[42]);
    LineAttributes boldLines = new LineAttributes();
    boldLines.setLineAntialiasingEnable(true);
    boldLines.setLineWidth(3.0F);
    cacheLineAttributes(boldLines, lookupKeys[22]);
    cacheLineAttributes(boldLines, lookupKeys[18]);
    cacheLineAttributes(boldLines, lookupKeys[33]);
    cacheLineAttributes(boldLines, lookupKeys[29]);
    LineAttributes wideLines = new LineAttributes();
    wideLines.setLineAntialiasingEnable(true);
    wideLines.setLineWidth(2.0F);
    cacheLineAttributes(wideLines, lookupKeys[82]);
    LineAttributes heavyLines = new LineAttributes();
    heavyLines.setLineAntialiasingEnable(true);
    heavyLines.setLineWidth(6.0F);
    cacheLineAttributes(heavyLines, lookupKeys[74]);
    LineAttributes broadLines = new LineAttributes();
    broadLines.setLineAntialiasingEnable(true);
    broadLines.setLineWidth(2.0F);
    cacheLineAttributes(broadLines, lookupKeys[38]);
    cacheLineAttributes(broadLines, lookupKeys[60]);
    // Polygon mode 2 fills faces and cull face 0 draws both sides, with back-face normals flipped
    // so lighting also works on the back.
    PolygonAttributes filledTwoSided = new PolygonAttributes();
    filledTwoSided.setPolygonMode(2);
    filledTwoSided.setCullFace(0);
    filledTwoSided.setBackFaceNormalFlip(true);
    cachePolygonAttributes(filledTwoSided, lookupKeys[26]);
    cachePolygonAttributes(filledTwoSided, lookupKeys[46]);
    cachePolygonAttributes(filledTwoSided, lookupKeys[80]);
    cachePolygonAttributes(filledTwoSided, lookupKeys[50]);
    cachePolygonAttributes(filledTwoSided, lookupKeys[28]);
    cachePolygonAttributes(filledTwoSided, lookupKeys[81]);
    cachePolygonAttributes(filledTwoSided, lookupKeys[43]);
    cachePolygonAttributes(filledTwoSided, lookupKeys[37]);
    // Filled faces with cull face 1, which removes back faces.
    PolygonAttributes filledCulled = new PolygonAttributes();
    filledCulled.setPolygonMode(2);
    filledCulled.setCullFace(1);
    cachePolygonAttributes(filledCulled, lookupKeys[57]);
    cachePolygonAttributes(filledCulled, lookupKeys[48]);
    cachePolygonAttributes(filledCulled, lookupKeys[91]);
    // Polygon mode 1 draws face outlines only, with no culling.
    PolygonAttributes wireframe = new PolygonAttributes();
    wireframe.setPolygonMode(1);
    wireframe.setCullFace(0);
    cachePolygonAttributes(wireframe, lookupKeys[104]);
    // Transparency runs from 0 (opaque) to 1 (invisible); mode 0 is FASTEST.
    TransparencyAttributes slightlyTransparent = new TransparencyAttributes();
    slightlyTransparent.setTransparencyMode(0);
    slightlyTransparent.setTransparency(0.1F);
    cacheTransparencyAttributes(slightlyTransparent, lookupKeys[68]);
    TransparencyAttributes partlyTransparent = new TransparencyAttributes();
    partlyTransparent.setTransparencyMode(0);
    partlyTransparent.setTransparency(0.3F);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[64]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[30]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[66]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[7]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[101]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[75]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[2]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[52]);
    // Some of these keys also appear in the polygon cache; the two maps are separate, so neither
    // entry replaces the other.
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[50]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[28]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[81]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[0]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[32]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[88]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[56]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[96]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[79]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[34]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[94]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[89]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[19]);
    cacheTransparencyAttributes(partlyTransparent, lookupKeys[16]);
    TransparencyAttributes mostlyTransparent = new TransparencyAttributes();
    mostlyTransparent.setTransparencyMode(0);
    mostlyTransparent.setTransparency(0.7F);
    cacheTransparencyAttributes(mostlyTransparent, lookupKeys[25]);
    TransparencyAttributes fullyTransparent = new TransparencyAttributes();
    fullyTransparent.setTransparencyMode(0);
    fullyTransparent.setTransparency(1.0F);
    cacheTransparencyAttributes(fullyTransparent, lookupKeys[100]);
    cacheTransparencyAttributes(fullyTransparent, lookupKeys[46]);
    cacheTransparencyAttributes(fullyTransparent, lookupKeys[40]);
    cacheTransparencyAttributes(fullyTransparent, lookupKeys[63]);
    // Overrides read by resolveSelectionNormal; the axis entries are null unless applySettings ran
    // before this constructor, and a null entry there falls through to the caller's color.
    putVertexNormalOverride(whiteNormal, lookupKeys[68]);
    putVertexNormalOverride(whiteNormal, lookupKeys[51]);
    putVertexNormalOverride(whiteNormal, lookupKeys[97]);
    putVertexNormalOverride(axisXNormal, lookupKeys[103]);
    putVertexNormalOverride(axisYNormal, lookupKeys[55]);
    putVertexNormalOverride(axisZNormal, lookupKeys[95]);
    putVertexNormalOverride(redNormal, lookupKeys[102]);
    putVertexNormalOverride(blueNormal, lookupKeys[9]);
    putVertexNormalOverride(greenNormal, lookupKeys[84]);
    putVertexNormalOverride(redNormal, lookupKeys[35]);
    putVertexNormalOverride(yellowNormal, lookupKeys[5]);
    putVertexNormalOverride(yellowNormal, lookupKeys[72]);
    putVertexNormalOverride(yellowNormal, lookupKeys[46]);
    putVertexNormalOverride(darkGreenNormal, lookupKeys[50]);
    putVertexNormalOverride(greenNormal, lookupKeys[28]);
    putVertexNormalOverride(redNormal, lookupKeys[81]);
    putVertexNormalOverride(whiteNormal, lookupKeys[47]);
    putVertexNormalOverride(redNormal, lookupKeys[77]);
    // The default appearance is built straight from its key, with no viewport and without going
    // through appearanceCache.
    String key = buildAppearanceKey(ColorRole.UNSELECTED, lookupKeys[45],
        "", false, "", yellowColor, null, false);
    defaultAppearance = buildAppearance(key);
    if (trackedMode != 0) {
      Diagnostics.track(new int[5]);
    }
  }

  /**
   * SELECTED_VERTEX always gets selectedVertexNormal. Otherwise, when there is no viewport or it
   * is hidden, a SELECTED role with the debug overlay on gets the tint color; every other case
   * uses the vertex normal override for id, then color, then defaultNormal.
   */
  public static Vec32 resolveSelectionNormal(ColorRole role, boolean flag, String id, Color color, Viewport viewport) {
    Vec32 result;
    if (role == ColorRole.SELECTED_VERTEX) {
      result = selectedVertexNormal;
    } else {
      boolean useTint = viewport == null || viewport.isHidden();
      if (useTint) {
        useTint = VideoSettings.debugOverlayEnabled
            && role == ColorRole.SELECTED;
      }
      if (useTint) {
        result = colorToNormal(VideoSettings.tintColor);
      } else {
        result = null;
        if (vertexNormalOverrides.containsKey(id)) {
          result = vertexNormalOverrides.get(id);
        }
        if (result == null) {
          result = color != null ? colorToNormal(color) : defaultNormal;
        }
      }
    }
    return result;
  }

  /**
   * Delegates key building to AppearanceBuilder, passing this instance's attribute caches; the
   * resulting string is the appearanceCache key.
   */
  private String buildAppearanceKey(ColorRole role, String name, String styleKey, boolean keyFlag, String subKey, Color color, Viewport viewport, boolean extraKeyFlag) {
    return AppearanceBuilder.createKey(role, name, styleKey, keyFlag, subKey, color, viewport, extraKeyFlag, transparencyAttributesByName, polygonAttributesByName, lineAttributesByName, pointAttributesByName, materialsByName);
  }

  /**
   * Builds an appearance from the key using the caches, the line and rendering templates, and the
   * static line widths and shininess as they are at call time.
   */
  private Appearance buildAppearance(String key) {
    return AppearanceBuilder.createAppearance(key, transparencyAttributesByName, polygonAttributesByName, lineAttributesByName, pointAttributesByName, materialsByName, lineAttributesTemplate, renderingTemplate, thinLineWidth, mediumLineWidth, thickLineWidth, shininess);
  }

  /**
   * Scales 0..255 channels to 0..1, so (255, 128, 0) gives (1.0, about 0.502, 0.0), and uses the
   * given shininess.
   */
  public static Material createMaterialWithShine(int red, int green, int blue, float materialShininess) {
    return createMaterialFromNormal(new Vec32(
        red / 255.0F, green / 255.0F, blue / 255.0F), materialShininess);
  }

  /**
   * Same as createMaterialWithShine, but with the current static shininess.
   */
  public static Material createMaterialRgb(int red, int green, int blue) {
    return createMaterialFromNormal(new Vec32(
        red / 255.0F, green / 255.0F, blue / 255.0F), shininess);
  }

  /**
   * Capability bits 0 and 1 are set while the material is not yet live, since Java 3D rejects
   * capability changes on live or compiled objects; lighting is enabled and the colors are applied
   * last.
   */
  public static Material createMaterialFromNormal(
      @NotNull Vec32 diffuse, float materialShininess) {
    Material material = new Material();
    material.setCapability(0);
    material.setCapability(1);
    material.setLightingEnable(true);
    material.setShininess(materialShininess);
    applyMaterialColors(material, diffuse);
    return material;
  }

  public static Material createDefaultMaterial(@NotNull Vec32 diffuse) {
    return createMaterialFromNormal(diffuse, shininess);
  }

  /**
   * Keeps the given diffuse color and forces black ambient and mid-gray specular, so highlights
   * are neutral whatever the diffuse color; emissive is left as it was.
   */
  public static void applyMaterialColors(@NotNull Material material, Vec32 diffuse) {
    material.setDiffuseColor(diffuse);
    material.setAmbientColor(0.0F, 0.0F, 0.0F);
    material.setSpecularColor(0.5F, 0.5F, 0.5F);
  }

  /**
   * Without a viewport, logs and returns a new empty appearance that is not cached. Otherwise
   * every caller with the same key gets the same shared object, so callers must clone before
   * changing it, as the item and transparency methods do.
   */
  public Appearance getAppearance(ColorRole role, String name, String styleKey, boolean keyFlag, String subKey, Color color, Viewport viewport, boolean extraKeyFlag) {
    Appearance result;
    if (viewport == null) {
      Log.logger.debug(lookupKeys[20]);
      result = createDefaultAppearance();
    } else {
      String key = buildAppearanceKey(role, name, styleKey, keyFlag, subKey, color, viewport, extraKeyFlag);
      Appearance appearance = appearanceCache.get(key);
      if (appearance == null) {
        appearance = buildAppearance(key);
        appearanceCache.put(key, appearance);
        // Logs the cache size each time it reaches a multiple of ten, that is at 10, 20, 30
        // entries and so on.
        if (appearanceCache.size() % 10 == 0) {
          Logger logger = Log.logger;
          int size = appearanceCache.size();
          logger.debug(lookupKeys[73] + size);
        }
      }
      result = appearance;
    }
    return result;
  }

  public static Appearance createDefaultAppearance() {
    return createAppearance();
  }

  /**
   * Derives the role from the item's selected and hovered flags, then fetches the shared
   * appearance with no sub key.
   */
  public Appearance getItemAppearance(@NotNull RenderItem item) {
    int mode = IconLoader2.getMode();
    ColorRole role = ColorRole.UNSELECTED;
    if (item.selected) {
      role = ColorRole.SELECTED;
    }
    // With the mode flag set, selection takes priority over hovering.
    if (item.hovered && (!item.selected || mode == 0)) {
      role = ColorRole.HOVERED;
    }
    Appearance appearance = getAppearance(role, item.name, item.styleKey, item.keyFlag, null, item.color, item.viewport, item.extraKeyFlag);
    // A transparency of -1 means none. Per-item transparency is skipped for one style key and for
    // selected or hovered items, and is applied to a deep copy so the cached appearance stays
    // unchanged.
    if (!lookupKeys[96].equals(item.styleKey) && !item.selected && !item.hovered && item.transparency != -1.0F) {
      Appearance transparentCopy = (Appearance) appearance.cloneNodeComponent(true);
      TransparencyAttributes transparencyAttributes = new TransparencyAttributes();
      transparencyAttributes.setTransparencyMode(0);
      transparencyAttributes.setTransparency(item.transparency);
      transparentCopy.setTransparencyAttributes(transparencyAttributes);
      appearance = transparentCopy;
    }
    // When the active document is in wireframe, another copy gets a fresh PolygonAttributes with
    // only mode 1 set, so earlier cull and normal flip settings are lost.
    if (Application.getActiveDocument() != null) {
      if (Application.getActiveDocument().isWireframe()) {
        Appearance wireframeCopy = (Appearance) appearance.cloneNodeComponent(true);
        PolygonAttributes polygonAttributes = new PolygonAttributes();
        polygonAttributes.setPolygonMode(1);
        wireframeCopy.setPolygonAttributes(polygonAttributes);
        appearance = wireframeCopy;
      }
    }
    return appearance;
  }

  /**
   * Same steps as getItemAppearance but from explicit arguments: the role alone decides whether
   * transparency is skipped, and a different style key is exempt.
   */
  public Appearance getTransparentAppearance(String name, ColorRole role, boolean keyFlag, float transparency, String styleKey, String label, Color color, Viewport viewport, boolean extraKeyFlag) {
    Appearance appearance = getAppearance(role, name, styleKey, keyFlag, null, color, viewport, extraKeyFlag);
    if (!lookupKeys[15].equals(styleKey) && role != ColorRole.SELECTED && role != ColorRole.HOVERED && transparency != -1.0F) {
      Appearance transparentCopy = (Appearance) appearance.cloneNodeComponent(true);
      TransparencyAttributes transparencyAttributes = new TransparencyAttributes();
      transparencyAttributes.setTransparencyMode(0);
      transparencyAttributes.setTransparency(transparency);
      transparentCopy.setTransparencyAttributes(transparencyAttributes);
      appearance = transparentCopy;
    }
    if (Application.getActiveDocument() != null) {
      if (Application.getActiveDocument().isWireframe()) {
        Appearance wireframeCopy = (Appearance) appearance.cloneNodeComponent(true);
        PolygonAttributes polygonAttributes = new PolygonAttributes();
        polygonAttributes.setPolygonMode(1);
        wireframeCopy.setPolygonAttributes(polygonAttributes);
        appearance = wireframeCopy;
      }
    }
    return appearance;
  }
}
