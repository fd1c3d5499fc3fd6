/*
 * Holds the appearance settings of a shape (name, line, point, polygon, transparency, texture,
 * material colours and a lighting level), filled either by parsing key/value text lines or through
 * setters. The same state is written back out as lines by toLines and toText, and turned into a
 * Java 3D Appearance by toAppearance. The static helpers work on caller-supplied maps of named
 * attribute components: buildAppearance assembles an Appearance from text that names entries in
 * those maps, and describe produces such text from a selection state. Every key, prefix and
 * separator comes from the STRINGS table, which the static initializer fills before any instance
 * or static method runs.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import geometry.ColorVector;
import imaging.TextureSource;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.TexCoordGeneration;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Color3f;

public class AppearanceConfig {
	
	/**
	 * Shared table of keys, line prefixes and separators, filled once in the static initializer
	 * and read by fixed index everywhere else.
	 */
	private static final String[] STRINGS;
	
	/**
	 * Regex that parseLines uses to split each line into exactly one key and one parameter text.
	 */
	private static final String SEPARATOR;
	
	/**
	 * Public key constants, each taken from a fixed table slot, so reordering the table changes
	 * their values.
	 */
	public static final String KEY_SECTION;
	public static final String KEY_TEXTURE;
	public static final String KEY_COLOR;
	public static final String KEY_TRANSPARENCY;
	public static final String KEY_POLYGON;
	public static final String KEY_LINE;
	public static final String KEY_POINT;
	private static final Map<String, String> KNOWN_KEYS;
	
	// Decodes the string table from two packed, XOR-encoded blocks.
	static {
		// The table has room for 61 entries; count runs on across both blocks, so their combined
		// parts must fit in these slots.
		String[] strings = new String[61];
		int count = 0;
		String[] packedBlocks = { "", "" };
		int[] blockKeys = { 121, 75 };
		int[] mask = { 97, 92, 13, 18, 101, 121, 41 };
		// Blocks are decoded in array order, so entries from the second block are numbered after
		// those of the first.
		for (int block = 0; block < packedBlocks.length; block++) {
			String packed = packedBlocks[block];
			int packedLength = packed.length();
			// Only the first part has a fixed length of 2; each later length is read from the
			// single character that follows the previous part.
			int partLength = 2;
			int index = -1;
			do {
				index++;
				if (packed.isEmpty()) break;
				char[] chars = packed.substring(index, index + partLength).toCharArray();
				int pos = 0;
				do {
					// Each character's key combines the block key with a mask entry that repeats
					// every 7 positions, e.g. position 8 of block 0 uses 121 ^ mask[1] = 121 ^ 92
					// = 37.
					chars[pos] = (char) (chars[pos] ^ (blockKeys[block] ^ mask[pos % 7]));
					pos++;
				} while (pos < chars.length);
				// Interning lets equal strings share one instance across the whole table.
				strings[count++] = new String(chars).intern();
				// index now points at the length character; the index++ at the top of the next
				// pass steps over it, so a block is laid out as part, length, part, length, and so
				// on.
				index += partLength;
				if (index < packedLength) {
					partLength = packed.charAt(index);
				}
			} while (index < packedLength);
		}
		STRINGS = strings;
		
		// These index assignments must match the table layout; the parse, toLines and describe
		// code also read entries by index.
		KEY_COLOR = STRINGS[13];
		SEPARATOR = STRINGS[29];
		KEY_LINE = STRINGS[20];
		KEY_TRANSPARENCY = STRINGS[45];
		KEY_POINT = STRINGS[38];
		KEY_POLYGON = STRINGS[50];
		KEY_TEXTURE = STRINGS[31];
		KEY_SECTION = STRINGS[39];
		
		KNOWN_KEYS = new HashMap<>();
		KNOWN_KEYS.put(STRINGS[16], "");
		KNOWN_KEYS.put(STRINGS[28], "");
		KNOWN_KEYS.put(STRINGS[46], "");
		KNOWN_KEYS.put(STRINGS[22], "");
		KNOWN_KEYS.put(STRINGS[21], "");
		KNOWN_KEYS.put(STRINGS[58], "");
		KNOWN_KEYS.put(STRINGS[12], "");
	}
	
	private String name;
	
	private boolean hasLine;
	private String lineStyle;
	private float lineWidth;
	
	private boolean hasPoint;
	private String pointStyle;
	private float pointSize;
	
	private boolean hasPolygon;
	private String polygonSetting;
	private boolean backFaceNormalFlip;
	/**
	 * Defaults that toAppearance uses when polygon settings are enabled but no explicit values
	 * were parsed or set.
	 */
	private int cullFace = PolygonAttributes.CULL_NONE;
	private int polygonMode = PolygonAttributes.POLYGON_FILL;
	
	private boolean hasTransparency;
	private String transparencySetting;
	private float transparency;
	
	private String notes;
	
	/**
	 * Material defaults: dark grey ambient, no emission, white diffuse and specular, shininess 64,
	 * kept until parsing or a setter replaces them.
	 */
	private Color ambientColor = new Color(0.2f, 0.2f, 0.2f);
	private Color emissiveColor = new Color(0.0f, 0.0f, 0.0f);
	private Color diffuseColor = new Color(1.0f, 1.0f, 1.0f);
	private Color specularColor = new Color(1.0f, 1.0f, 1.0f);
	private float shininess = 64.0f;
	
	private boolean hasTexture;
	private String textureSpec;
	private String textureName;
	private Path texturePath;
	private Path textureFile;
	private boolean texCoordGen;
	
	/**
	 * Null means no lighting level was given; toAppearance then keeps lighting enabled and toLines
	 * omits the level.
	 */
	private Integer lightingLevel;
	
	public AppearanceConfig() {
	}
	
	/**
	 * A null text or null pattern leaves every field at its default. The pattern is a regex passed
	 * to String.split.
	 */
	public AppearanceConfig(String text, boolean presenceIndicatesTexture, @Nullable Path basePath, String newLineSeparatorPattern) {
		if (text == null || newLineSeparatorPattern == null) {
			return;
		}
		parseLines(text.split(newLineSeparatorPattern), presenceIndicatesTexture, basePath);
	}
	
	/**
	 * For each trimmed line that contains SEPARATOR and splits into exactly two pieces, the first
	 * switch turns on a section flag, and a single parameter is stored as that section's named
	 * setting. Otherwise every parameter is read as a key/value pair. Texture keys count only when
	 * presenceIndicatesTexture is true, and number or colour text that fails to parse throws out
	 * of this method, leaving earlier fields already set.
	 */
	private void parseLines(List<String> lines, boolean presenceIndicatesTexture, @Nullable Path basePath) {
		if (CollectionUtils.isEmpty(lines)) {
			return;
		}

		// Set before the loop so that a base path stands even when no texture-path parameter
		// appears.
		this.texturePath = basePath;
		for (String line : lines) {
			line = line.trim();
			if (line == null || !line.contains(SEPARATOR)) {
				continue;
			}

			String[] pair = line.split(SEPARATOR);
			// A line whose parameter text contains the separator again splits into more than two
			// pieces and is dropped entirely.
			if (pair.length != 2) {
				continue;
			}

			String key = pair[0].trim();
			String paramsText = pair[1].trim();

			String[] params = paramsText.split("");
			if (params == null || params.length == 0) {
				continue;
			}

			// keys are matched by hash code first, then by their text
			switch (key.hashCode()) {
			case 3373707:
				if (key.equals(STRINGS[23])) {
					name = paramsText;
				}
				break;

			case 76:
				if (key.equals("")) {
					hasLine = true;
				}
				break;

			case 80:
				if (key.equals("")) {
					hasPoint = true;
				}
				break;

			case 83:
				if (key.equals("")) {
					hasPolygon = true;
				}
				break;

			case 84:
				if (key.equals("")) {
					hasTransparency = true;
				}
				break;

			case 73:
				if (key.equals("") && presenceIndicatesTexture) {
					hasTexture = true;
				}
				break;

			}

			// A lone parameter with no inner key/value separator is treated as the section's named
			// setting, and the per-parameter loop is skipped for this line.
			if (params.length == 1 && !params[0].contains("")) {
				String value = params[0];
				switch (key.hashCode()) {
				case 76:
					if (key.equals("")) {
						lineStyle = value;
					}
					break;

				case 80:
					if (key.equals("")) {
						pointStyle = value;
					}
					break;

				case 83:
					if (key.equals("")) {
						polygonSetting = value;
					}
					break;

				case 84:
					if (key.equals("")) {
						transparencySetting = value;
					}
					break;

				case 77:
					if (key.equals("")) {
						notes = value;
					}
					break;

				case 73:
					if (key.equals("") && presenceIndicatesTexture) {
						textureSpec = value;
					}
					break;

				}
				continue;
			}

			// Parameters that do not split into exactly two pieces are ignored, so one malformed
			// pair does not drop the rest of the line.
			for (String paramLine : params) {
				String[] paramLinePair = paramLine.trim().split("");
				if (paramLinePair == null || paramLinePair.length != 2) {
					continue;
				}
					
				String paramKey = paramLinePair[0].trim();
				String paramValue = paramLinePair[1].trim();

				switch (paramKey.hashCode()) {
				case 97:
					if (paramKey.equals("")) {
						// Colours are three space-separated integers; java.awt.Color rejects
						// components outside 0 to 255 with IllegalArgumentException, and
						// non-numeric text throws NumberFormatException.
						String[] rgb = paramValue.split(" ");
						if (rgb != null && rgb.length == 3) {
							ambientColor = new Color(Integer.parseInt(rgb[0].trim()),
									Integer.parseInt(rgb[1].trim()),
									Integer.parseInt(rgb[2].trim()));
						}
					}
					break;

				case 100:
					if (paramKey.equals("")) {
						String[] rgb = paramValue.split(" ");
						if (rgb != null && rgb.length == 3) {
							diffuseColor = new Color(Integer.parseInt(rgb[0].trim()),
									Integer.parseInt(rgb[1].trim()),
									Integer.parseInt(rgb[2].trim()));
						}
					}
					break;

				case 3677:
					if (paramKey.equals(STRINGS[4])) {
						String[] rgb = paramValue.split(" ");
						if (rgb != null && rgb.length == 3) {
							specularColor = new Color(Integer.parseInt(rgb[0].trim()),
									Integer.parseInt(rgb[1].trim()),
									Integer.parseInt(rgb[2].trim()));
						}
					}
					break;

				case 101:
					if (paramKey.equals("")) {
						String[] rgb = paramValue.split(" ");
						if (rgb != null && rgb.length == 3) {
							emissiveColor = new Color(Integer.parseInt(rgb[0].trim()),
									Integer.parseInt(rgb[1].trim()),
									Integer.parseInt(rgb[2].trim()));
						}
					}
					break;

				case 3669:
					if (paramKey.equals(STRINGS[36])) {
						shininess = Float.parseFloat(paramValue);
					}
					break;

				case 110:
					if (!paramKey.equals("") || !presenceIndicatesTexture) {
						break;
					}
					textureName = paramValue;
					break;

				case 102:
					if (!paramKey.equals("") || !presenceIndicatesTexture) {
						break;
					}
					// A non-null basePath given by the caller overrides the path written in the
					// text.
					texturePath = basePath != null ? basePath : Paths.get(paramValue);
					break;

				case 3284:
					if (!paramKey.equals(STRINGS[0]) || !presenceIndicatesTexture) {
						break;
					}
					textureFile = Paths.get(paramValue);
					break;

				case 3363:
					if (paramKey.equals(STRINGS[40])) {
						lightingLevel = Integer.parseInt(paramValue);
					}
					break;

				case 119:
					if (paramKey.equals("")) {
						lineWidth = Float.parseFloat(paramValue);
					}
					break;

				case 115:
					if (paramKey.equals("")) {
						pointSize = Float.parseFloat(paramValue);
					}
					break;

				case 3512:
					if (paramKey.equals(STRINGS[54])) {
						// Only the value 1 turns the flip on; any other integer turns it off.
						backFaceNormalFlip = Integer.parseInt(paramValue) == 1;
					}
					break;

				case 99:
					if (paramKey.equals("")) {
						// Raw integers are stored unchecked and passed straight to
						// PolygonAttributes in toAppearance.
						cullFace = Integer.parseInt(paramValue);
					}
					break;

				case 109:
					if (paramKey.equals("")) {
						polygonMode = Integer.parseInt(paramValue);
					}
					break;

				case 116:
					if (paramKey.equals("")) {
						transparency = Float.parseFloat(paramValue);
					}
					break;

				}

			}

		}
	}

	/**
	 * Array entry point that wraps the lines in a list view and hands them to the list overload.
	 */
	private void parseLines(String[] lines, boolean presenceIndicatesTexture, @Nullable Path basePath) {
		if (CollectionUtils.isEmpty(lines)) {
			return;
		}
		
		parseLines(Arrays.asList(lines), presenceIndicatesTexture, basePath);
	}
	
	public String getName() {
		return name;
	}

	public boolean hasTexture() {
		return hasTexture;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Clears the named polygon setting so that toLines writes these explicit values instead.
	 */
	public void setPolygon(boolean backFaceNormalFlip, int cullFace, int polygonMode) {
		hasPolygon = true;
		polygonSetting = null;
		this.backFaceNormalFlip = backFaceNormalFlip;
		this.cullFace = cullFace;
		this.polygonMode = polygonMode;
	}

	/**
	 * A non-empty named setting takes precedence over the explicit flip, cull and mode values when
	 * toLines writes the polygon line.
	 */
	public void setPolygonSetting(String polygonSetting) {
		hasPolygon = true;
		this.polygonSetting = polygonSetting;
	}

	/**
	 * Clears the named transparency setting so that toLines writes this numeric value.
	 */
	public void setTransparency(float transparency) {
		hasTransparency = true;
		transparencySetting = null;
		this.transparency = transparency;
	}

	public void setTransparencySetting(String transparencySetting) {
		hasTransparency = true;
		this.transparencySetting = transparencySetting;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public void setAmbientColor(float r, float g, float b) {
		this.ambientColor = new Color(r, g, b);
	}

	public void setDiffuseColor(float r, float g, float b) {
		this.diffuseColor = new Color(r, g, b);
	}

	public void setSpecularColor(float r, float g, float b) {
		this.specularColor = new Color(r, g, b);
	}

	public void setShininess(float shininess) {
		this.shininess = shininess;
	}

	/**
	 * Marks the texture as present; textureSpec is left alone, and a non-empty spec still wins in
	 * toLines.
	 */
	public void setTexture(String name, Path path, Path file) {
		hasTexture = true;
		textureName = name;
		texturePath = path;
		textureFile = file;
	}

	public void setTextureSpec(String textureSpec) {
		hasTexture = true;
		this.textureSpec = textureSpec;
	}

	public void setLineStyle(String lineStyle) {
		hasLine = true;
		this.lineStyle = lineStyle;
	}

	public void setPointStyle(String pointStyle) {
		hasPoint = true;
		this.pointStyle = pointStyle;
	}

	public void setLightingLevel(int lightingLevel) {
		this.lightingLevel = lightingLevel;
	}

	public boolean hasLightingLevel() {
		return (lightingLevel != null);
	}

	/**
	 * Unboxes the stored Integer, so it throws NullPointerException when no level is set; check
	 * hasLightingLevel first.
	 */
	public int getLightingLevel() {
		return lightingLevel;
	}

	public void setTexCoordGen(boolean texCoordGen) {
		this.texCoordGen = texCoordGen;
	}
	
	public boolean getTexCoordGen() {
		return texCoordGen;
	}
	
	/**
	 * The name line always comes first. For each enabled section, a non-empty named setting is
	 * written when there is one; otherwise the explicit values are written. The last line holds
	 * either the notes or a colour line, never both.
	 */
	public List<String> toLines() {
		List<String> lines = new ArrayList<>();
		
		lines.add(STRINGS[24] + (name != null ? name : ""));

		if (hasLine) {
			if (!CollectionUtils.isEmpty(lineStyle)) {
				lines.add(STRINGS[55] + lineStyle);
			} else {
				lines.add(STRINGS[14] + CollectionUtils.round(lineWidth));
			}
		}

		if (hasPoint) {
			if (!CollectionUtils.isEmpty(pointStyle)) {
				lines.add(STRINGS[25] + pointStyle);
			} else {
				lines.add(STRINGS[60] + CollectionUtils.round(pointSize));
			}
		}

		if (hasPolygon) {
			if (!CollectionUtils.isEmpty(polygonSetting)) {
				lines.add(STRINGS[33] + polygonSetting);
			} else {
				lines.add(STRINGS[5] + (backFaceNormalFlip ? 1 : 0) + STRINGS[2] + cullFace + STRINGS[8]
						+ polygonMode);
			}
		}

		if (hasTransparency) {
			if (!CollectionUtils.isEmpty(transparencySetting)) {
				lines.add(STRINGS[44] + transparencySetting);
			} else {
				lines.add(STRINGS[11] + CollectionUtils.round(transparency));
			}
		}
		
		if (hasTexture) {
			if (!CollectionUtils.isEmpty(textureSpec)) {
				lines.add(STRINGS[27] + textureSpec);
			} else {
				// Builds the texture line from whichever of name, path and file are non-null, in
				// that order; hasPart records whether an earlier piece was already added.
				String textureLine = STRINGS[7];
				boolean hasPart = false;
				if (textureName != null) {
					textureLine += (hasPart ? "" : "") + STRINGS[10] + textureName;
					hasPart = true;
				}
				if (texturePath != null) {
					textureLine += (hasPart ? "" : "") + STRINGS[17] + texturePath.toString();
					hasPart = true;
				}
				if (textureFile != null) {
					textureLine += (hasPart ? "" : "") + STRINGS[30] + textureFile.toString();
					hasPart = true;
				}
				lines.add(textureLine);
			}
		}
		
		// Notes replace the colour line, so colours and the lighting level are not written when
		// notes are set.
		if (notes != null) {
			lines.add(STRINGS[18] + notes);
		} else {
			// Colours are written as 0 to 255 integer components separated by spaces, followed by
			// the rounded shininess.
			String colorLine = STRINGS[47] + STRINGS[34] + ambientColor.getRed() + " " + ambientColor.getGreen() + " " + ambientColor.getBlue() +
					STRINGS[19] + diffuseColor.getRed() + " " + diffuseColor.getGreen() + " " + diffuseColor.getBlue() +
					STRINGS[35] + emissiveColor.getRed() + " " + emissiveColor.getGreen() + " " + emissiveColor.getBlue() +
					STRINGS[9] + specularColor.getRed() + " " + specularColor.getGreen() + " " + specularColor.getBlue() +
					STRINGS[48] + CollectionUtils.round(shininess);
			if (lightingLevel != null) {
				colorLine += STRINGS[3] + lightingLevel;
			}
			lines.add(colorLine);
		}
		
		return lines;
	}
	
	/**
	 * Joins the lines with the caller's newline text; toLines always adds at least the name line.
	 */
	public String toText(String newLine) {
		List<String> lines = toLines();
		if (CollectionUtils.isEmpty(lines)) {
			return null;
		}
		return String.join(newLine, lines);
	}
	
	/**
	 * Builds a new Appearance from the current state. The explicit folder wins over the stored
	 * texturePath, and the texture is attached only when its source opens and reports it
	 * available. A lighting level of 1 or less also rewrites this object's specular colour and
	 * shininess, which toLines shows afterwards.
	 */
	public Appearance toAppearance(Validator validator, @Nullable Path folder) {
		Appearance a = new Appearance();

		// Sets a fixed list of capability bits on the new Appearance before any component is
		// attached.
		a.setCapability(0);
		a.setCapability(1);

		a.setCapability(14);
		a.setCapability(15);

		a.setCapability(8);
		a.setCapability(9);

		a.setCapability(16);
		a.setCapability(17);

		a.setCapability(18);
		a.setCapability(19);

		a.setCapability(12);
		a.setCapability(13);

		a.setCapability(10);
		a.setCapability(11);

		a.setCapability(6);
		a.setCapability(7);

		a.setCapability(2);
		a.setCapability(3);

		folder = folder != null ? folder : texturePath;
		if (name != null) {
			a.setName(name);
		}

		if (hasLine) {
			LineAttributes l = new LineAttributes();
			l.setLineWidth(lineWidth);
			a.setLineAttributes(l);
		}

		if (hasPoint) {
			PointAttributes p = new PointAttributes();
			p.setPointSize(pointSize);
			a.setPointAttributes(p);
		}

		if (hasPolygon) {
			PolygonAttributes p = new PolygonAttributes();
			p.setBackFaceNormalFlip(backFaceNormalFlip);
			p.setCullFace(cullFace);
			p.setPolygonMode(polygonMode);
			a.setPolygonAttributes(p);
		}

		if (hasTransparency) {
			// Only the numeric transparency field is applied here; a named transparency setting
			// has no effect on the built Appearance.
			TransparencyAttributes r = new TransparencyAttributes();
			r.setTransparencyMode(0);
			r.setTransparency(transparency);
			a.setTransparencyAttributes(r);
		}
		
		if (hasTexture && folder != null) {
			TextureSource ts = TextureSource.open(folder, textureFile);
			Texture t = (ts != null && ts.isAvailable()) ? ts.getTexture() : null;
			if (t != null) {
				if (texCoordGen) {
					a.setTexCoordGeneration(new TexCoordGeneration());
				}
				
				if (textureName != null) {
					t.setName(textureName);
				}

				a.setTexture(t);
			}
		}
		
		if (lightingLevel != null && lightingLevel <= 1) {
			setSpecularColor(0, 0, 0);
			setShininess(1);
		}
		
		Material m = new Material();
		m.setAmbientColor(AppearanceFactory.toVectorCopy(ambientColor));
		m.setEmissiveColor(AppearanceFactory.toVectorCopy(emissiveColor));
		m.setDiffuseColor(AppearanceFactory.toVectorCopy(diffuseColor));
		m.setSpecularColor(AppearanceFactory.toVectorCopy(specularColor));
		m.setShininess(shininess);
		m.setLightingEnable(lightingLevel == null || lightingLevel >= 1);
		a.setMaterial(m);
		
		return a;
	}

	/**
	 * Changes where the texture is looked up without setting hasTexture.
	 */
	public void setTexturePaths(Path path, Path file) {
		texturePath = path;
		textureFile = file;
	}
	
	/**
	 * Copies the named file into folder under its own file name, creating the folder if needed.
	 * Returns the new path, or null when the name is empty, the folder is null, the source file is
	 * missing, or the copy fails; a failure is also logged.
	 */
	public static Path copyFileInto(String textureFileName, @Nullable Path folder) {
		if (CollectionUtils.isEmpty(textureFileName) || folder == null) {
			return null;
		}
		
		File textureFile = new File(textureFileName);
		if (!textureFile.exists()) {
			return null;
		}
		
		Path backup = folder.resolve(textureFile.getName());
		try {
			AppPaths.ensureDirectory(folder);
			FileUtils.copyFile(new File(textureFileName), backup.toFile());
		} catch (Exception e) {
			AppLog.logger.error(STRINGS[32] + textureFileName + STRINGS[15] + backup);
			return null;
		}

		return backup;
	}
	
	/**
	 * Plain map lookup; returns null when the key is absent.
	 */
	private static Object lookupValue(String key, Map<String, ?> attributesMap) {
		return attributesMap.get(key);
	}

	/**
	 * Returns the value of the first key, in array order, that the map contains. A key present
	 * with a null value stops the search and yields null.
	 */
	private static Object firstValue(String[] keys, Map<String, ?> attributesMap) {
		for (String key : keys) {
			if (attributesMap.containsKey(key)) {
				return attributesMap.get(key);
			}
		}
		return null;
	}

	/**
	 * Same search as firstValue but returns the matching key itself, so callers learn which
	 * candidate matched.
	 */
	private static String firstKey(String[] keys, Map<String, ?> attributesMap) {
		for (String key : keys) {
			if (attributesMap.containsKey(key)) {
				return key;
			}
		}
		return null;
	}
	
	/**
	 * Text is split on newline characters, and each line is split on a regex separator into key
	 * and value. Lines with fewer than two pieces are skipped, and any pieces beyond the second
	 * are ignored. The key picks the component, and the value names an entry in the matching map,
	 * or a built-in line style that derives widths from the defaults passed in. Values with no map
	 * entry can set a null component.
	 */
	public static Appearance buildAppearance(String text, Map<String, TransparencyAttributes> rAttrs,
			Map<String, PolygonAttributes> pAttrs, Map<String, LineAttributes> lAttrs, Map<String, PointAttributes> oAttrs,
			Map<String, Material> matAttrs, LineAttributes defaultElementLine, RenderingAttributes defaultRendering, float defaultLineWidth,
			float activeLineWidth, float selectedLineWidth, float defaultShininess) {
		final String LINES_SEPARATOR = "\n";
		final String PARAMETERS_SEPARATOR = STRINGS[26];

		Appearance a = new Appearance();

		a.setCapability(0);
		a.setCapability(1);

		a.setCapability(14);
		a.setCapability(15);

		a.setCapability(8);
		a.setCapability(9);

		a.setCapability(16);
		a.setCapability(17);

		a.setCapability(18);
		a.setCapability(19);

		a.setCapability(12);
		a.setCapability(13);

		a.setCapability(10);
		a.setCapability(11);

		a.setCapability(6);
		a.setCapability(7);

		a.setCapability(2);
		a.setCapability(3);
		
		for (String line : text.split(LINES_SEPARATOR)) {
			String[] pair = line.trim().split(PARAMETERS_SEPARATOR);
			if (pair == null || pair.length < 2) {
				continue;
			}

			String key = pair[0].trim();
			String value = pair[1].trim();

			// keys and values are matched by hash code first, then by their text
			switch (key.hashCode()) {
			case 76: {
				if (!key.equals("")) {
					break;
				}
				boolean widthStyle = false;
				switch (value.hashCode()) {
				case 100:
					widthStyle = value.equals("");
					break;

				case 110:
					if (value.equals("")) {
						continue;
					}
					break;

				case 3172:
					widthStyle = value.equals(STRINGS[59]);
					break;

				case 3183:
					widthStyle = value.equals(STRINGS[57]);
					break;
				}

				if (widthStyle) {
					// The default line attributes are deep-cloned so that changing the width does
					// not alter the shared default used by other appearances.
					LineAttributes lineStyled = (LineAttributes) defaultElementLine.cloneNodeComponent(true);
					if (value.hashCode() == 3172 && value.equals(STRINGS[53])) {
						lineStyled.setLineWidth(activeLineWidth);
					} else if (value.hashCode() == 3183 && value.equals(STRINGS[51])) {
						lineStyled.setLineWidth(selectedLineWidth);
					} else {
						lineStyled.setLineWidth(defaultLineWidth);
					}
					a.setLineAttributes(lineStyled);
				} else {
					LineAttributes lineAttrs = (LineAttributes) lookupValue(value, lAttrs);
					if (lineAttrs != null) {
						a.setLineAttributes(lineAttrs);
					}
				}
				break;
			}

			case 80: {
				if (!key.equals("")) {
					break;
				}
				boolean skipPoint;
				switch (value.hashCode()) {
				case 100:
					skipPoint = value.equals("");
					break;

				case 110:
					skipPoint = value.equals("");
					break;

				case 3172:
					skipPoint = value.equals(STRINGS[53]);
					break;

				case 3183:
					skipPoint = value.equals(STRINGS[51]);
					break;

				case 98759:
					skipPoint = value.equals(STRINGS[52]);
					break;

				default:
					skipPoint = false;
				}
				// Any value not caught above is looked up in oAttrs, and a missing name sets null
				// point attributes.
				if (!skipPoint) {
					a.setPointAttributes((PointAttributes) lookupValue(value, oAttrs));
				}
				break;
			}

			case 83:
				if (key.equals("") && !(value.hashCode() == 110 && value.equals(""))) {
					a.setPolygonAttributes((PolygonAttributes) lookupValue(value, pAttrs));
				}
				break;

			case 84: {
				if (!key.equals("")) {
					break;
				}
				TransparencyAttributes ra = (TransparencyAttributes) lookupValue(value, rAttrs);
				// For one reserved value, the looked-up attributes are applied only when their
				// transparency is exactly 0 or 1; every other value is applied as found, including
				// null.
				if (value.hashCode() == 110 && value.equals("")) {
					if (ra != null && (ra.getTransparency() == 0.0f || ra.getTransparency() == 1.0f)) {
						a.setTransparencyAttributes(ra);
					}
				} else {
					a.setTransparencyAttributes(ra);
				}
				break;
			}

			case 82:
				if (key.equals("") && !(value.hashCode() == 110 && value.equals(""))) {
					a.setRenderingAttributes(defaultRendering);
				}
				break;

			case 77:
				if (!key.equals("")) {
					break;
				}
				// Values with the colour prefix carry three integers that become a new material
				// with defaultShininess; any other value is looked up by name in matAttrs.
				if (value.startsWith(STRINGS[43])) {
					String colorParts = value.substring(STRINGS[1].length());
					String[] parts = colorParts.trim().split("");
					a.setMaterial(AppearanceFactory.materialFromRgb(Integer.parseInt(parts[0].trim()),
							Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()), defaultShininess));
				} else {
					a.setMaterial((Material) lookupValue(value, matAttrs));
				}
				break;
			}
		}

		return a;
	}

	/**
	 * Creates a default material from color when the appearance has none; otherwise the existing
	 * Material is changed in place. Returns the same appearance for chaining.
	 */
	public static Appearance applyMaterial(@NotNull Appearance a, @NotNull ColorVector color) {
		Material m = a.getMaterial();
		if (m == null) {
			a.setMaterial(AppearanceFactory.createDefaultMaterial(color));
			return a;
		}
		
		AppearanceFactory.applyMaterialColor(m, color);
		
		return a;
	}
	
	public static Appearance applyColor(@NotNull Appearance a, @NotNull Color color) {
		return applyMaterial(a, AppearanceFactory.toVectorCopy(color));
	}
	
	/**
	 * Builds appearance text for a selection state from the supplied maps. Candidate keys run from
	 * most to least specific: collection+state+element, collection+state, collection+element,
	 * collection. For each map the first matching key is used as the named setting, with a
	 * state-based fallback when none matches. The result comes from toText with newline
	 * separators.
	 */
	public static String describe(ColorRole ss, String collectionKey, String elementKey, boolean topCollection,
			String secondElementKey, Color fallbackColor, Validator validator, boolean secondEmpty, Map<String, TransparencyAttributes> rAttrs,
			Map<String, PolygonAttributes> pAttrs, Map<String, LineAttributes> lAttrs, Map<String, PointAttributes> oAttrs,
			Map<String, Material> matAttrs) {

		String[] keys = new String[] { collectionKey + "" + SelectionStateKeys.toKey(ss) + "" + elementKey,
				collectionKey + "" + SelectionStateKeys.toKey(ss), collectionKey + "" + elementKey, collectionKey };

		AppearanceConfig data = new AppearanceConfig();

		String attr = firstKey(keys, lAttrs);
		if (attr == null) {
			switch (ss) {
			case SELECTED_VERTEX:
			case SELECTED:
				attr = STRINGS[51];
				break;

			case HOVERED:
				attr = STRINGS[53];
				break;

			default:
				attr = "";
			}
		}
		data.setLineStyle(attr);

		attr = firstKey(keys, oAttrs);
		if (attr == null) {
			switch (ss) {
			case SELECTED_VERTEX:
				attr = STRINGS[41];
				break;

			case SELECTED:
				attr = STRINGS[51];
				break;

			case HOVERED:
				attr = STRINGS[53];
				break;

			default:
				attr = "";
			}
		}
		data.setPointStyle(attr);

		attr = firstKey(keys, pAttrs);
		if (attr == null) {
			attr = "";
		}
		data.setPolygonSetting(attr);

		attr = null;
		// One particular element key overrides the transparency map, choosing its setting only by
		// whether the state is UNSELECTED.
		if (STRINGS[42].equals(elementKey)) {
			if (ss == ColorRole.UNSELECTED) {
				attr = STRINGS[56];
			} else {
				attr = STRINGS[49];
			}
		} else {
			attr = firstKey(keys, rAttrs);
		}
		// When the validator rejects its check and the second element is not empty, any matched
		// transparency other than fully transparent (1.0) is replaced by the empty setting.
		if (validator != null && !validator.isValid(STRINGS[6])
				&& !secondEmpty) {
			TransparencyAttributes candidate = (TransparencyAttributes) firstValue(keys, rAttrs);
			if (candidate != null && candidate.getTransparency() != 1.0f) {
				attr = "";
			}
		}
		if (attr == null) {
			attr = "";
		}
		data.setTransparencySetting(attr);

		attr = firstKey(keys, matAttrs);
		String prefix = STRINGS[37];
		// Selected vertices always get a computed colour, even when matAttrs has a match.
		// Components are scaled to 0 to 255 by truncation, e.g. 0.5 gives (int) 127.5 = 127.
		if (attr == null || ss == ColorRole.SELECTED_VERTEX) {
			Color3f color = AppearanceFactory.resolveLabelVector(ss, topCollection, collectionKey, fallbackColor, validator);
			int r = (int) (255 * color.x);
			int g = (int) (255 * color.y);
			int b = (int) (255 * color.z);
			attr = prefix + r + "" + g + "" + b;
		}
		// The material spec is stored as notes, which toLines writes in place of the colour line.
		data.setNotes(attr);

		data.setTextureSpec("");

		return data.toText("\n");
	}

	public Path getTexturePath() {
		return texturePath;
	}
	
	/**
	 * Builds a config with polygon back-face flip on, no culling and filled polygons. Transparency
	 * is set to 1.0 only when texSpecified is true. The texture name and path both come from
	 * textureFile, with no separate file.
	 */
	public static AppearanceConfig create(String name, boolean texSpecified, String textureFile) {
		AppearanceConfig ac = new AppearanceConfig();
		
		if (texSpecified) {
			ac.setTransparency(1.0f);
		}
		ac.setPolygon(true, PolygonAttributes.CULL_NONE, PolygonAttributes.POLYGON_FILL);
		ac.setName(name);
		Path textureFilePath = Paths.get(textureFile);
		ac.setTexture(textureFilePath.toString(), textureFilePath, null);
		return ac;
	}
}
