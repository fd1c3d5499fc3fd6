/*
 * Builds and memoises Java 3D appearances for rendered items, keyed by the item's color role, type
 * key, style key and related options. The static color constants and settings, filled by
 * loadSettings, are shared by every instance. The constructor fills per-instance caches of line,
 * point, polygon, transparency and material components under string keys, registers selection and
 * label colors in the shared maps, and builds a default appearance. getAppearance turns its
 * arguments into a key through AppearanceBuilder and reuses one Appearance per key.
 * getItemAppearance and getStyledAppearance apply per-call transparency and wireframe overrides to
 * deep copies, so the shared cached instance is never altered. Call loadSettings before creating
 * an instance, because the constructor reads the static widths, alpha test values, shininess and
 * default red, green and blue vectors.
 */
package unnamed;

import annotations.NotNull;
import geometry.ColorVector;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Hashtable;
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
 * Creates and caches Java 3D {@link Appearance} instances and the node
 * components they are built from.
 */
public class AppearanceFactory {

	/**
	 * Must stay the first static field: static initialisers run in textual order, and the static
	 * block below already reads STRINGS[30].
	 */
	private static final String[] STRINGS = decryptStrings();

	/**
	 * Each Color and ColorVector pair comes from the same NamedColor entry; toAwtColor matches
	 * vectors against these entries before doing any arithmetic.
	 */
	public static final Color whiteColor = NamedColor.COLOR_WHITE.color();
	public static final ColorVector whiteVector = NamedColor.COLOR_WHITE.vector();
	public static final Color redColor = NamedColor.COLOR_RED.color();
	public static final ColorVector redVector = NamedColor.COLOR_RED.vector();
	public static final Color greenColor = NamedColor.COLOR_GREEN.color();
	public static final ColorVector greenVector = NamedColor.COLOR_GREEN.vector();
	public static final Color darkGreenColor = NamedColor.COLOR_DARK_GREEN.color();
	public static final ColorVector darkGreenVector = NamedColor.COLOR_DARK_GREEN
			.vector();
	public static final Color blueColor = NamedColor.COLOR_BLUE.color();
	public static final ColorVector blueVector = NamedColor.COLOR_BLUE.vector();
	public static final Color yellowColor = NamedColor.COLOR_YELLOW.color();
	public static final ColorVector yellowVector = NamedColor.COLOR_YELLOW.vector();
	public static final Color lightGrayColor = NamedColor.COLOR_LIGHT_GRAY.color();
	public static final ColorVector lightGrayVector = NamedColor.COLOR_LIGHT_GRAY
			.vector();
	public static final Color darkGrayColor = NamedColor.COLOR_DARK_GRAY.color();
	public static final ColorVector darkGrayVector = NamedColor.COLOR_DARK_GRAY.vector();
	public static final Color blackColor = NamedColor.COLOR_BLACK.color();
	public static final ColorVector blackVector = NamedColor.COLOR_BLACK.vector();
	/**
	 * Set as the last step of the constructor and not stored in appearanceCache.
	 */
	public Appearance defaultAppearance;
	/**
	 * Shared by every caller and mutable, so a put here changes font attributes everywhere they
	 * are read.
	 */
	public static final Hashtable<TextAttribute, Object> fontAttributes = new Hashtable<TextAttribute, Object>();
	static {
		fontAttributes.put(TextAttribute.FAMILY, STRINGS[30]);
		fontAttributes.put(TextAttribute.FOREGROUND, Color.WHITE);
		fontAttributes.put(TextAttribute.SIZE, new Float(15f));
	}
	public static final int BLEND_MODE = 5;
	public static final int NO_MODE = 0;
	/**
	 * All three use SRC_OVER and differ only in alpha: 0.5 for high, 0.2 for mid and 0.1 for low.
	 */
	public static final Composite highAlphaComposite = AlphaComposite
			.getInstance(AlphaComposite.SRC_OVER, 0.5f);
	public static final Composite midAlphaComposite = AlphaComposite
			.getInstance(AlphaComposite.SRC_OVER, 0.2f);
	public static final Composite lowAlphaComposite = AlphaComposite
			.getInstance(AlphaComposite.SRC_OVER, 0.1f);
	public static final int SHADE_SIZE = 12;
	public static final int CAP_SIZE = 6;
	public static final int PATTERN_SIZE = 4;
	public static final int HALF_SIZE = 12;
	private static final boolean DEBUG = false;
	/**
	 * loadSettings keeps selectedColor and selectedVector in step; any direct assignment to one
	 * should update the other.
	 */
	public static Color selectedColor = whiteColor;
	public static ColorVector selectedVector = whiteVector;
	public static ColorVector defaultVector = blueVector;
	/**
	 * loadSettings overwrites these widths in cascade, broad values first, so a more specific
	 * setting wins over a general one.
	 */
	private static float lineWidth = 1.0f;
	private static float pointWidth = 1.0f;
	private static float depthWidth = 1.0f;
	private static float sideWidth = 1.0f;
	private static float bodyWidth = 1.0f;
	private static float bodyRadius = 1.0f;
	private static float diameter = 1.0f;
	private static int alphaTestFunction = 2;
	private static float alphaTestValue = 1.0f;
	private static float shininess = 64.0f;
	public static float unitScale = 1.0f;
	public static float edgeScale = 2.0f;
	public static float hoverScale = 5.0f;
	/**
	 * Static maps keyed by type key and shared by all instances; each constructor call writes the
	 * same entries again, overwriting them.
	 */
	public static Map<String, ColorVector> selectedVectors = new HashMap<String, ColorVector>();
	public static Map<String, ColorVector> hoverVectors = new HashMap<String, ColorVector>();
	public static Map<String, ColorVector> labelVectors = new HashMap<String, ColorVector>();

	public static Appearance newAppearance() {
		return new Appearance();
	}

	/**
	 * A vector that equals a NamedColor vector returns that entry's Color. Otherwise each channel
	 * is scaled by 255 and truncated, so (0.5, 0.25, 1.0) becomes (127, 63, 255). Channels must
	 * lie in 0..1, because Color rejects values outside 0..255.
	 */
	public static Color toAwtColor(ColorVector v) {
		for (NamedColor nc : NamedColor.values()) {
			if (nc.vector().equals(v)) {
				return nc.color();
			}
		}
		int r = (int) (255.0F * v.x);
		int g = (int) (255.0F * v.y);
		int b = (int) (255.0F * v.z);
		return new Color(r, g, b);
	}

	/**
	 * Divides each 0..255 channel by 255 and drops alpha; for example, 128 becomes about 0.502.
	 */
	public static ColorVector toVector(Color c) {
		return new ColorVector((float) c.getRed() / 255.0f, (float) c.getGreen()
				/ 255.0f, (float) c.getBlue() / 255.0f);
	}

	/**
	 * Built once per instance in the constructor and passed to AppearanceBuilder with each build.
	 */
	private LineAttributes lineDefaults = null;
	private Material materialDefaults = null;
	private ColoringAttributes coloringDefaults = null;
	private RenderingAttributes renderingDefaults = null;
	private TextureAttributes textureDefaults = null;
	/**
	 * Set only by loadSettings; they stay null until it runs, and the constructor's label
	 * registration reads them.
	 */
	private static ColorVector redVectorDefault;
	private static ColorVector greenVectorDefault;
	private static ColorVector blueVectorDefault;
	private PropertyMap settings = new PropertyMap();
	/**
	 * Each value is a deep clone stored under a type or style key; several keys can hold equal but
	 * independent copies.
	 */
	private Map<String, TransparencyAttributes> transparencyCache = new HashMap<String, TransparencyAttributes>();
	private Map<String, PolygonAttributes> polygonCache = new HashMap<String, PolygonAttributes>();
	private Map<String, LineAttributes> lineCache = new HashMap<String, LineAttributes>();
	private Map<String, PointAttributes> pointCache = new HashMap<String, PointAttributes>();
	private Map<String, Material> materialCache = new HashMap<String, Material>();
	private Map<String, Appearance> appearanceCache = new HashMap<String, Appearance>();

	/**
	 * Decodes the packed string table; it is stored in two parts with
	 * different keys.
	 */
	private static String[] decryptStrings() {
		// The array has 106 slots; the second part starts writing at the index where the first
		// part stopped.
		String[] strings = new String[106];
		int count = decryptPart(strings, 0, "", '\u0018', 119);
		decryptPart(strings, count, "", '\u001a', 47);
		return strings;
	}

	/**
	 * Each chunk is preceded by a char holding its length, except the first,
	 * whose length is given.
	 */
	private static int decryptPart(String[] out, int count, String data,
			int firstLength, int key) {
		// Returns the index after the last slot written, so a following part can continue from
		// there.
		int length = data.length();
		int chunkLength = firstLength;
		// Starts at -1 because the increment at the top of the loop moves it to 0 for the first
		// chunk and, afterwards, steps past each length char.
		int pos = -1;
		while (true) {
			pos++;
			// An empty part writes nothing and returns count unchanged.
			if (data.isEmpty()) return count;
			out[count++] = decrypt(data.substring(pos, pos + chunkLength), key);
			// Example: a first chunk of length 3 at pos 0 moves pos to 3. If the data is longer,
			// the char at 3 gives the next length, and the loop resumes at 4.
			if ((pos += chunkLength) >= length) {
				return count;
			}
			chunkLength = data.charAt(pos);
		}
	}

	/**
	 * XORs each char with the key combined with a mask that cycles every seven positions. The
	 * result is interned, so equal strings share one instance.
	 */
	private static String decrypt(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			int mask;
			switch (pos % 7) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 60;
					break;
				case 4:
					mask = 48;
					break;
				case 5:
					mask = 126;
					break;
				default:
					mask = 18;
					break;
			}
			// XOR undoes itself, so running the same key and position sequence over the output
			// again restores the input.
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}

	/**
	 * These cache helpers store deep clones, so one template stored under several keys gives each
	 * key its own copy, and later changes to one entry do not reach the others.
	 */
	private void cacheMaterial(Material m, final String key) {
		materialCache.put(key, (Material) m.cloneNodeComponent(true));
	}

	private void cachePoint(PointAttributes pa, final String bckey) {
		pointCache.put(bckey, (PointAttributes)pa.cloneNodeComponent(true));
	}

	private void cacheLine(LineAttributes pa, final String bckey) {
		lineCache.put(bckey, (LineAttributes)pa.cloneNodeComponent(true));
	}

	private void cacheTransparency(TransparencyAttributes pa, final String bckey) {
		transparencyCache.put(
                bckey,
                (TransparencyAttributes) pa.cloneNodeComponent(true)
        );
	}

	private void cachePolygon(PolygonAttributes pa, final String bckey) {
		polygonCache.put(bckey, (PolygonAttributes)pa.cloneNodeComponent(true));
	}

	/**
	 * Sets the same transparency on every cached TransparencyAttributes, whatever value each key
	 * was created with; null entries are skipped.
	 */
	private void applyTransparency(float value) {
		for (Map.Entry<String, TransparencyAttributes> e : transparencyCache
				.entrySet()) {
			TransparencyAttributes ta = e.getValue();
			if (ta != null) {
				ta.setTransparency(value);
			}
		}
	}

	/**
	 * A later registration for the same type key replaces the earlier one.
	 */
	private static void registerSelected(ColorVector v, String typekey) {
		selectedVectors.put(typekey, v);
	}

	public static void registerHover(ColorVector v, String typekey) {
		hoverVectors.put(typekey, v);
	}

	/**
	 * Tries three sources in order: the diffuse color of appx's material, then a registered hover
	 * vector, then base scaled to 0..1. base is read only when the first two give nothing, and
	 * must then be non-null.
	 */
	public static ColorVector resolveHoverVector(ColorRole colorRole,
			String typekey, Color base, Appearance appx) {
		if (appx != null) {
			Material m = appx.getMaterial();
			if (m != null) {
				ColorVector c = new ColorVector();
				m.getDiffuseColor(c);
				return c;
			}
		}
		ColorVector v = null;
		if (hoverVectors.containsKey(typekey)) {
			v = hoverVectors.get(typekey);
		}
		if (v != null) {
			return v;
		}
		return new ColorVector((float) base.getRed() / 255.0f,
				(float) base.getGreen() / 255.0f,
				(float) base.getBlue() / 255.0f);
	}

	/**
	 * SELECTED_VERTEX returns the global selectedVector before the appearance or the map is
	 * consulted. Other roles follow the same order as resolveHoverVector, but use selectedVectors.
	 */
	public static ColorVector resolveSelectedVector(ColorRole colorRole,
			final String typekey, Color base, Appearance appx) {
		if (colorRole == ColorRole.SELECTED_VERTEX) {
			return selectedVector;
		}
		if (appx != null) {
			Material m = appx.getMaterial();
			if (m != null) {
				ColorVector c = new ColorVector();
				m.getDiffuseColor(c);
				return c;
			}
		}
		ColorVector v = null;
		if (selectedVectors.containsKey(typekey)) {
			v = selectedVectors.get(typekey);
		}
		if (v != null) {
			return v;
		}
		return new ColorVector((float) base.getRed() / 255.0f,
				(float) base.getGreen() / 255.0f, (float) base.getBlue()
						/ 255.0f);
	}

	/**
	 * Same order as resolveSelectedVector, but yields an AWT Color. The last fallback returns base
	 * unchanged, so a null base gives null.
	 */
	public static Color resolveSelectedColor(ColorRole colorRole,
			String typekey, Color base, Appearance appx) {
		if (colorRole == ColorRole.SELECTED_VERTEX) {
			return selectedColor;
		}
		if (appx != null) {
			Material m = appx.getMaterial();
			if (m != null) {
				ColorVector c = new ColorVector();
				m.getDiffuseColor(c);
				return toAwtColor(c);
			}
		}
		ColorVector v = null;
		if (selectedVectors.containsKey(typekey)) {
			v = selectedVectors.get(typekey);
		}
		if (v != null) {
			return toAwtColor(v);
		}
		return base;
	}

	private static void registerLabel(ColorVector v, String typekey) {
		labelVectors.put(typekey, v);
	}

	/**
	 * Always builds a new Color without the NamedColor lookup, truncating each scaled channel; 1.0
	 * gives 255 and 0.999 gives 254.
	 */
	public static Color toAwtColorCopy(ColorVector v) {
		return new Color((int) (255.0F * v.x),
						 (int) (255.0F * v.y),
						 (int) (255.0F * v.z)
						);
	}

	/**
	 * Gives the same result as toVector.
	 */
	public static ColorVector toVectorCopy(Color c) {
		return new ColorVector((float) c.getRed() / 255.0f, (float) c.getGreen()
				/ 255.0f, (float) c.getBlue() / 255.0f);
	}

	/**
	 * A null bus is replaced by an empty map, so only the default red, green and blue vectors are
	 * set. The size settings cascade: body width sets diameter and radius, a diameter setting sets
	 * the radius to half of it, and an explicit radius wins. Values read as Double or Integer must
	 * hold those types, or the cast throws ClassCastException.
	 */
	public static void loadSettings(Application bus) {
		PropertyMap s;
		if (bus == null) {
			s = new PropertyMap();
		} else {
			s = bus.properties();
		}
		if (s.containsKey(STRINGS[55])) {
			shininess = (float) ((Double) s.get(STRINGS[14])).doubleValue();
		}
		if (s.containsKey(STRINGS[24])) {
			selectedVector = (ColorVector) s.get(STRINGS[37]);
			selectedColor = toAwtColor(selectedVector);
		}
		if (s.containsKey(STRINGS[51])) {
			bodyWidth = (float) ((Double) s.get(STRINGS[56])).doubleValue();
			diameter = bodyWidth;
			bodyRadius = bodyWidth;
		}
		if (s.containsKey(STRINGS[97])) {
			diameter = (float) ((Double) s.get(STRINGS[27])).doubleValue();
			bodyRadius = diameter / 2;
		}
		if (s.containsKey(STRINGS[82])) {
			bodyRadius = (float) ((Double) s.get(STRINGS[93])).doubleValue();
		}
		// Always rebuilt from the radius, whichever setting supplied it. With only a body width of
		// 3, the radius is 3 and the diameter becomes 6; with only a diameter of 4, the radius is
		// 2 and the diameter stays 4.
		diameter = 2 * bodyRadius;
		// The line width feeds depth, point and side widths, a depth width then overrides point
		// and side, and the last two can each be set on their own.
		if (s.containsKey(STRINGS[32])) {
			lineWidth = (float) ((Double) s.get(STRINGS[80])).doubleValue();
			depthWidth = lineWidth;
			pointWidth = lineWidth;
			sideWidth = lineWidth;
		}
		if (s.containsKey(STRINGS[35])) {
			depthWidth = (float) ((Double) s.get(STRINGS[87])).doubleValue();
			pointWidth = depthWidth;
			sideWidth = depthWidth;
		}
		if (s.containsKey(STRINGS[29])) {
			pointWidth = (float) ((Double) s.get(STRINGS[7])).doubleValue();
		}
		if (s.containsKey(STRINGS[85])) {
			sideWidth = (float) ((Double) s.get(STRINGS[41])).doubleValue();
		}
		if (s.containsKey(STRINGS[3])) {
			alphaTestFunction = (Integer) s.get(STRINGS[57]);
		}
		if (s.containsKey(STRINGS[71])) {
			alphaTestValue = (float) ((Double) s.get(STRINGS[50]))
					.doubleValue();
		}
		// Read whether or not the key exists; a missing entry gives null and falls back to AWT
		// red, green or blue below.
		redVectorDefault = (ColorVector) s.get(STRINGS[49]);
		greenVectorDefault = (ColorVector) s.get(STRINGS[21]);
		blueVectorDefault = (ColorVector) s.get(STRINGS[79]);
		if (redVectorDefault == null) {
			redVectorDefault = new ColorVector(Color.red);
		}
		if (greenVectorDefault == null) {
			greenVectorDefault = new ColorVector(Color.green);
		}
		if (blueVectorDefault == null) {
			blueVectorDefault = new ColorVector(Color.blue);
		}
	}

	/**
	 * Reads shininess and the alpha test values when it runs, so later loadSettings calls do not
	 * change these defaults. Templates such as la and pga are reused across several keys; the
	 * cache helpers clone them, so every key holds a separate copy.
	 */
	public AppearanceFactory() {
		lineDefaults = new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID,
				true);
		lineDefaults.setLineAntialiasingEnable(true);
		lineDefaults.setCapability(1);
		materialDefaults = new Material();
		materialDefaults.setCapability(0);
		materialDefaults.setCapability(1);
		materialDefaults.setLightingEnable(true);
		materialDefaults.setShininess(shininess);
		coloringDefaults = new ColoringAttributes();
		coloringDefaults.setShadeModel(ColoringAttributes.NICEST);
		renderingDefaults = new RenderingAttributes();
		renderingDefaults.setCapability(3);
		renderingDefaults.setCapability(11);
		renderingDefaults.setCapability(1);
		int guard = Painter.flag();
		renderingDefaults.setCapability(13);
		renderingDefaults.setCapability(10);
		renderingDefaults.setAlphaTestFunction(alphaTestFunction);
		renderingDefaults.setAlphaTestValue(alphaTestValue);
		textureDefaults = new TextureAttributes();
		textureDefaults.setTextureMode( TextureAttributes.
				REPLACE );
		// One point template of size 20 with antialiasing off.
		PointAttributes pa = new PointAttributes(  );
		pa.setPointSize( 20.0f );
		pa.setPointAntialiasingEnable( false );
		cachePoint(pa, STRINGS[95] );
		registerSelected(  redVector, STRINGS[10] );
		LineAttributes la = new LineAttributes(  );
		la.setLineAntialiasingEnable(  true );
		la.setLineWidth( 2.0F );
		la.setLinePattern( LineAttributes.PATTERN_DOT );
		cacheLine(la , STRINGS[2] );
		la = new LineAttributes(  );
		la.setLineAntialiasingEnable(  true );
		la.setLineWidth(  1.5F );
		cacheLine(la , STRINGS[75] );
		cacheLine(la , STRINGS[47] );
		cacheLine(la , STRINGS[62] );
		la  = new LineAttributes(  );
		la.setLineAntialiasingEnable(  true );
		la.setLineWidth(  1.0f );
		la.setLinePattern(  LineAttributes.PATTERN_SOLID );
		cacheLine(la , STRINGS[33] );
		cacheLine( la , STRINGS[73] );
		cacheLine( la , STRINGS[90] );
        cacheLine(la, STRINGS[48] );
		la  = new LineAttributes(  );
		la.setLineAntialiasingEnable(  true );
		la.setLineWidth(  2.0f );
		la.setLinePattern(  LineAttributes.PATTERN_SOLID );
		cacheLine(la , STRINGS[0] );
        la  = new LineAttributes(  );
		la.setLineAntialiasingEnable(  true );
		la.setLineWidth(  2.0f );
		la.setLinePattern(  LineAttributes.PATTERN_DOT );
		cacheLine(la , STRINGS[64] );
		cacheLine(la , STRINGS[99] );
		la  = new LineAttributes(  );
		la.setLineAntialiasingEnable(  true );
		la.setLineWidth(  1.0f );
        la.
		setLinePattern(  LineAttributes.PATTERN_DOT );
		cacheLine(la , STRINGS[100] );
		cacheLine(la , STRINGS[58] );
		la  = new LineAttributes(  );
		la.setLineAntialiasingEnable(  true );
		la.setLineWidth(  3.0f );
		cacheLine(la , STRINGS[45] );
		cacheLine(la , STRINGS[26] );
		cacheLine(la , STRINGS[38] );
		cacheLine(la , STRINGS[101] );
		la  = new LineAttributes(  );
		la.setLineAntialiasingEnable(  true );
		la.setLineWidth(  3.0f );
		cacheLine(la , STRINGS[59] );
		cacheLine(la , STRINGS[19] );
		cacheLine(la , STRINGS[81] );
		cacheLine(la , STRINGS[5] );
		la  = new LineAttributes(  );
		la.setLineAntialiasingEnable(  true );
		la.setLineWidth(  2.0f );
		cacheLine(la , STRINGS[42] );
		la  = new LineAttributes(  );
		la.setLineAntialiasingEnable(  true );
		la.setLineWidth(  6.0f );
		cacheLine(la , STRINGS[69] );
		la  = new LineAttributes(  );
		la.setLineAntialiasingEnable(  true );
		la.setLineWidth(  2.0f );
		cacheLine(la , STRINGS[86] );
		cacheLine(la , STRINGS[4] );
		// Filled polygons with no culling and back-face normals flipped, so both sides of a
		// surface are drawn and lit.
		PolygonAttributes pga  = new PolygonAttributes(  );
		pga.setPolygonMode(  PolygonAttributes.POLYGON_FILL );
		pga.setCullFace(  PolygonAttributes.CULL_NONE );
		pga.setBackFaceNormalFlip(  true );
		cachePolygon(pga, STRINGS[74] );
		cachePolygon(pga, STRINGS[96] );
		cachePolygon(pga, STRINGS[67] );
		cachePolygon(pga, STRINGS[54] );
		cachePolygon(pga, STRINGS[94] );
		cachePolygon(pga, STRINGS[36] );
		cachePolygon(pga, STRINGS[53] );
		cachePolygon(pga, STRINGS[63] );
		// Filled polygons with back faces culled.
		pga  = new PolygonAttributes(  );
		pga.setPolygonMode(  PolygonAttributes.POLYGON_FILL );
		pga.setCullFace(  PolygonAttributes.CULL_BACK );
		cachePolygon(pga, STRINGS[22] );
		cachePolygon(pga, STRINGS[103] );
		cachePolygon(pga, STRINGS[15] );
		// Outline mode: polygons drawn as edges, with no culling.
		pga  = new PolygonAttributes(  );
		pga.setPolygonMode(  PolygonAttributes.POLYGON_LINE );
		pga.setCullFace(  PolygonAttributes.CULL_NONE );
		cachePolygon(pga, STRINGS[8] );
		// Transparency templates of 0.1, 0.3, 0.7 and 1.0 in FASTEST mode; in Java 3D, 1.0 is
		// fully transparent. Some of these keys also appear in the polygon cache and the label
		// map.
		TransparencyAttributes tas;
		tas  = new TransparencyAttributes(  );
		tas.setTransparencyMode(  TransparencyAttributes.FASTEST );
		tas.setTransparency(  0.1f );
		cacheTransparency(tas, STRINGS[70] );
		tas  = new TransparencyAttributes(  );
		tas.setTransparencyMode(  TransparencyAttributes.FASTEST );
		tas.setTransparency(  0.3f );
		cacheTransparency(tas, STRINGS[39] );
		cacheTransparency(tas, STRINGS[43] );
		cacheTransparency(tas, STRINGS[98] );
		cacheTransparency(tas, STRINGS[60] );
		cacheTransparency(tas, STRINGS[13] );
		cacheTransparency(tas, STRINGS[105] );
		cacheTransparency(tas, STRINGS[52] );
		cacheTransparency(tas, STRINGS[92] );
		cacheTransparency(tas, STRINGS[54] );
		cacheTransparency(tas, STRINGS[94] );
		cacheTransparency(tas, STRINGS[36] );
		cacheTransparency(tas, STRINGS[44] );
		cacheTransparency(tas, STRINGS[104] );
		cacheTransparency(tas, STRINGS[1] );
		cacheTransparency(tas, STRINGS[40] );
		cacheTransparency(tas, STRINGS[76] );
		cacheTransparency(tas, STRINGS[46] );
		cacheTransparency(tas, STRINGS[66] );
		cacheTransparency(tas, STRINGS[12] );
		cacheTransparency(tas, STRINGS[84] );
		cacheTransparency(tas, STRINGS[11] );
		cacheTransparency(tas, STRINGS[20] );
		tas  = new TransparencyAttributes(  );
		tas.setTransparencyMode(  TransparencyAttributes.FASTEST );
		tas.setTransparency(  0.7f );
		cacheTransparency(tas, STRINGS[78] );
		tas  = new TransparencyAttributes(  );
		tas.setTransparencyMode(  TransparencyAttributes.FASTEST );
		tas.setTransparency(  1.0f );
		cacheTransparency(tas, STRINGS[31] );
		cacheTransparency(tas, STRINGS[96] );
		cacheTransparency(tas, STRINGS[28] );
		cacheTransparency(tas, STRINGS[34] );
		// The three entries that use the *VectorDefault fields store null if loadSettings has not
		// run; resolveLabelVector treats a null entry like a missing one.
		registerLabel(whiteVector, STRINGS[70]);
		registerLabel(whiteVector, STRINGS[72]);
		registerLabel(whiteVector, STRINGS[91]);
		registerLabel(redVectorDefault, STRINGS[88]);
		registerLabel(greenVectorDefault, STRINGS[61]);
		registerLabel(blueVectorDefault, STRINGS[23]);
		registerLabel(redVector, STRINGS[77]);
		registerLabel(blueVector, STRINGS[89]);
		registerLabel(greenVector, STRINGS[25]);
		registerLabel(redVector, STRINGS[83]);
		registerLabel(yellowVector, STRINGS[65]);
		registerLabel(yellowVector, STRINGS[6]);
		registerLabel( yellowVector, STRINGS[96] );
		registerLabel(darkGreenVector, STRINGS[54]);
		registerLabel(greenVector, STRINGS[94]);
		registerLabel( redVector , STRINGS[36] );
		registerLabel(whiteVector, STRINGS[16]);
		registerLabel(redVector, STRINGS[9]);
        // Built through createAppearance directly, so it skips getAppearance's null viewSettings
        // check and is not stored in appearanceCache.
        defaultAppearance = createAppearance(
				buildKey(ColorRole.UNSELECTED, STRINGS[68], "", false,  
				"", yellowColor, null , false )
		);
		if (guard == 0) {
			FlowGuard.update(new int[4]);
		}
	}

	/**
	 * Order of choice: SELECTED_VERTEX gives selectedVector. A SELECTED role gives
	 * SelectionStyle's custom color when that style is active and the view settings allow it.
	 * Otherwise a registered label vector is used, then base, and finally defaultVector, which
	 * starts as blue.
	 */
	public static ColorVector resolveLabelVector(ColorRole colorRole,
			boolean outline, String typekey, Color base, ViewSettings viewSettings) {
		if (colorRole == ColorRole.SELECTED_VERTEX) {
			return selectedVector;
		}
		// A null viewSettings counts as enabled.
		boolean useSelectionColor = viewSettings == null || viewSettings.isEnabled();
		if (useSelectionColor) {
			useSelectionColor = SelectionStyle.useCustomColor && colorRole == ColorRole.SELECTED;
		}
		if (useSelectionColor) {
			return toVector(SelectionStyle.customColor);
		}
		ColorVector v = null;
		if (labelVectors.containsKey(typekey)) {
			v = labelVectors.get(typekey);
		}
		if (v != null) {
			return v;
		}
		return base != null ? toVector(base) : defaultVector;
	}

	/**
	 * The key also depends on the cache maps passed in, so changing cache contents can change the
	 * keys produced.
	 */
	private String buildKey(ColorRole colorRole, String typeKey, String styleKey,
			boolean outline, String variant, Color baseColor,
			ViewSettings viewSettings, boolean overlay) {
		return AppearanceBuilder.buildKey(colorRole, typeKey, styleKey, outline,
				variant, baseColor, viewSettings, overlay, transparencyCache,
				polygonCache, lineCache, pointCache, materialCache);
	}

	/**
	 * Passes the current static sizes and shininess by value. Appearances already in
	 * appearanceCache are not rebuilt when loadSettings later changes them.
	 */
	private Appearance createAppearance(String key) {
		return AppearanceBuilder.build(key, transparencyCache, polygonCache,
				lineCache, pointCache, materialCache, lineDefaults,
				renderingDefaults, bodyWidth, bodyRadius, diameter, shininess);
	}

	/**
	 * Channels are expected in 0..255; 255, 128, 0 gives a diffuse color of about (1.0, 0.502,
	 * 0.0).
	 */
	public static Material materialFromRgb(int red, int green, int blue,
			float materialShininess) {
		return createMaterial(new ColorVector(red / 255.0F, green / 255.0F,
				blue / 255.0F), materialShininess);
	}

	public static Material materialFromRgbDefault(int red, int green, int blue) {
		return createMaterial(new ColorVector(red / 255.0F, green / 255.0F,
				blue / 255.0F), shininess);
	}

	/**
	 * Lighting is enabled and the color goes through applyMaterialColor, so every material made
	 * here gets black ambient and mid-gray specular.
	 */
	public static Material createMaterial(@NotNull ColorVector color,
			float materialShininess) {
		Material material = new Material();
		material.setCapability(0);
		material.setCapability(1);
		material.setLightingEnable(true);
		material.setShininess(materialShininess);
		applyMaterialColor(material, color);
		return material;
	}

	public static Material createDefaultMaterial(@NotNull ColorVector color) {
		return createMaterial(color, shininess);
	}

	/**
	 * Only the diffuse color follows the argument; ambient is fixed at black and specular at 0.5
	 * gray.
	 */
	public static void applyMaterialColor(@NotNull Material material,
			ColorVector color) {
		material.setDiffuseColor(color);
		material.setAmbientColor(0.0F, 0.0F, 0.0F);
		material.setSpecularColor(0.5F, 0.5F, 0.5F);
	}

	/**
	 * Equal keys return the very same Appearance instance, so callers must not modify the result;
	 * the item and styled variants clone it before making changes.
	 */
	public Appearance getAppearance(ColorRole colorRole, String typeKey,
			String styleKey, boolean outline, String variant, Color baseColor,
			ViewSettings viewSettings, boolean overlay) {
		// Without view settings, logs and returns a new empty Appearance that is not cached.
		if (viewSettings == null) {
			AppLog.logger.debug(STRINGS[18]);
			return emptyAppearance();
		}
		String key = buildKey(colorRole, typeKey, styleKey, outline, variant,
				baseColor, viewSettings, overlay);
		Appearance appearance = appearanceCache.get(key);
		if (appearance == null) {
			appearance = createAppearance(key);
			appearanceCache.put(key, appearance);
			// Logs the cache size at every tenth new entry (10, 20, 30 and so on); entries are
			// never removed.
			if (appearanceCache.size() % 10 == 0) {
				Logger logger = AppLog.logger;
				int size = appearanceCache.size();
				logger.debug(STRINGS[102] + size);
			}
		}
		return appearance;
	}

	/**
	 * Returns a new instance on each call, never a shared one.
	 */
	public static Appearance emptyAppearance() {
		return newAppearance();
	}

	/**
	 * Picks the color role from the item's flags; an item that is neither selected nor hovered
	 * uses UNSELECTED.
	 */
	public Appearance getItemAppearance(@NotNull RenderItem item) {
		int guard = Painter.flag();
		ColorRole colorRole = ColorRole.UNSELECTED;
		selection: {
			if (item.selected) {
				colorRole = ColorRole.SELECTED;
				if (guard != 0) {
					break selection;
				}
			}
			if (item.hovered) {
				colorRole = ColorRole.HOVERED;
			}
		}
		Appearance appearance = getAppearance(colorRole, item.typeKey,
				item.styleKey, item.outline, null, item.color,
				item.viewSettings, item.overlay);
		// A per-item transparency applies only to items that are neither selected nor hovered,
		// with a style key other than the excluded one and a value other than -1, which means none
		// is set. A value of 0.4, for example, goes onto a deep copy, leaving the cached
		// appearance untouched.
		if (!STRINGS[17].equals(item.styleKey) && !item.selected
				&& !item.hovered && item.transparency != -1.0F) {
			Appearance copy = (Appearance) appearance.cloneNodeComponent(true);
			TransparencyAttributes tas = new TransparencyAttributes();
			tas.setTransparencyMode(TransparencyAttributes.FASTEST);
			tas.setTransparency(item.transparency);
			copy.setTransparencyAttributes(tas);
			appearance = copy;
		}
		// Wireframe mode clones again and swaps in new PolygonAttributes set to LINE; its other
		// fields are Java 3D defaults, so cull and flip settings from the cached polygon
		// attributes are not kept.
		if (Application.current() != null && Application.current().isWireframe()) {
			Appearance copy = (Appearance) appearance.cloneNodeComponent(true);
			PolygonAttributes pga = new PolygonAttributes();
			pga.setPolygonMode(PolygonAttributes.POLYGON_LINE);
			copy.setPolygonAttributes(pga);
			appearance = copy;
		}
		return appearance;
	}

	/**
	 * Follows the same steps as getItemAppearance, but takes the role and transparency from its
	 * arguments. Here the transparency override skips SELECTED and HOVERED roles and a different
	 * style key.
	 */
	public Appearance getStyledAppearance(String typeKey, ColorRole colorRole,
			boolean outline, float transparency, String styleKey,
			String variant, Color baseColor, ViewSettings viewSettings,
			boolean overlay) {
		Appearance appearance = getAppearance(colorRole, typeKey, styleKey,
				outline, null, baseColor, viewSettings, overlay);
		if (!STRINGS[76].equals(styleKey) && colorRole != ColorRole.SELECTED
				&& colorRole != ColorRole.HOVERED && transparency != -1.0F) {
			Appearance copy = (Appearance) appearance.cloneNodeComponent(true);
			TransparencyAttributes tas = new TransparencyAttributes();
			tas.setTransparencyMode(TransparencyAttributes.FASTEST);
			tas.setTransparency(transparency);
			copy.setTransparencyAttributes(tas);
			appearance = copy;
		}
		if (Application.current() != null && Application.current().isWireframe()) {
			Appearance copy = (Appearance) appearance.cloneNodeComponent(true);
			PolygonAttributes pga = new PolygonAttributes();
			pga.setPolygonMode(PolygonAttributes.POLYGON_LINE);
			copy.setPolygonAttributes(pga);
			appearance = copy;
		}
		return appearance;
	}
}
