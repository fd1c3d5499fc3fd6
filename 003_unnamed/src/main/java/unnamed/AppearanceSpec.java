/*
 * Holds one appearance description as plain fields and converts it three ways: from text through
 * the constructor and parseLines, back to text through toLines and toText, and into a Java3D
 * Appearance through createAppearance. Each attribute group (line, point, polygon, transparency,
 * texture) has an enable flag plus either a label naming a shared attribute set or explicit
 * values, and serialization writes the label whenever one is present. The static helpers work with
 * labels instead: describeSelection picks labels from caller maps by selection state and returns
 * them as text, while buildAppearance turns label text into an Appearance by looking the labels up
 * in such maps. The static initializer fills the string table that supplies the key and prefix
 * strings, so it runs before any parsing or formatting.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geometry.Vec32;
import pointcloud.TextureLoader;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Logger;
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

/**
 * Parses and serializes structured appearance notation and builds Java3D Appearance objects.
 */
public class AppearanceSpec {
	/**
	 * Separator that splits a text line into a section key and a value. Like the public value keys
	 * below, it is assigned from the string table in the static initializer.
	 */
	private static final String nameKey;
	public static final String valueKeyB;
	public static final String valueKeyC;
	public static final String valueKeyD;
	public static final String valueKeyE;
	public static final String valueKeyF;
	public static final String valueKeyG;
	public static final String valueKeyH;
	/**
	 * Filled with seven entries in the static initializer.
	 */
	private static final Map<String, String> defaultFlags = new HashMap<String, String>();
	private String name;
	/**
	 * Each has-flag decides whether toLines writes the group and whether createAppearance builds
	 * its attributes. When the group's label is set, it is written instead of the explicit values.
	 */
	private boolean hasLine;
	private String lineLabel;
	private float lineWidth;
	private boolean hasPoint;
	private String pointLabel;
	private float pointSize;
	private boolean hasPolygon;
	private String polygonLabel;
	private boolean backFaceNormalFlip;
	/**
	 * cullFace and polygonMode are passed unchanged to PolygonAttributes and written as integers.
	 * The defaults 0 and 2 are also the values that create uses.
	 */
	private int cullFace = 0;
	private int polygonMode = 2;
	private boolean hasTransparency;
	private String transparencyLabel;
	private float transparency;
	private String comment;
	/**
	 * Default material colors use 0-255 AWT components. toLines writes them as integer triples,
	 * and createAppearance converts them with AppearanceFactory.toColorVector.
	 */
	private Color ambientColor = new Color(51, 51, 51);
	private Color emissiveColor = new Color(0, 0, 0);
	private Color diffuseColor = new Color(255, 255, 255);
	private Color specularColor = new Color(255, 255, 255);
	private float shininess = 64.0F;
	private boolean hasTextureSpec;
	private String textureLabel;
	private String textureName;
	/**
	 * path is the texture source file. texturePath is passed as the second argument to
	 * TextureLoader.load and is written as a separate texture field.
	 */
	private Path path;
	private Path texturePath;
	private boolean texCoordGeneration;
	/**
	 * Boxed so that null means no level is set. A null level keeps lighting on with the stored
	 * specular settings (see createAppearance).
	 */
	private Integer lightingLevel;

	public String getName() {
		return this.name;
	}

	public boolean hasTexture() {
		return this.hasTextureSpec;
	}

	public void setTexCoordGeneration(boolean enabled) {
		this.texCoordGeneration = enabled;
	}

	public boolean isTexCoordGeneration() {
		return this.texCoordGeneration;
	}

	public void setLightingLevel(int level) {
		this.lightingLevel = level;
	}

	public boolean hasLightingLevel() {
		return this.lightingLevel != null;
	}

	/**
	 * Precondition: hasLightingLevel must be true, because unboxing a null level throws
	 * NullPointerException.
	 */
	public int getLightingLevel() {
		return this.lightingLevel.intValue();
	}

	/**
	 * These label setters mark their group as present, so toLines writes the label row instead of
	 * the explicit values.
	 */
	public void setLineStyle(String spec) {
		this.hasLine = true;
		this.lineLabel = spec;
	}

	public void setPointSpec(String spec) {
		this.hasPoint = true;
		this.pointLabel = spec;
	}

	public void setPolygonSpec(String spec) {
		this.hasPolygon = true;
		this.polygonLabel = spec;
	}

	public void setTransparencySpec(String text) {
		this.hasTransparency = true;
		this.transparencyLabel = text;
	}

	/**
	 * toLines writes the comment as the closing row in place of the whole material row.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setTexture(String value) {
		this.hasTextureSpec = true;
		this.textureLabel = value;
	}

	public AppearanceSpec() {
	}

	/**
	 * String.split treats lineSeparator as a regular expression, so a separator containing regex
	 * metacharacters must be quoted. A null text or separator leaves every field at its default.
	 */
	public AppearanceSpec(String text, boolean loadTexture, @Nullable Path imagePath, String lineSeparator) {
		if(text != null && lineSeparator != null) {
			String[] lines = text.split(lineSeparator);
			this.parseArray(lines, loadTexture, imagePath);
		}

	}

	/**
	 * Lines are trimmed, and any line without the key separator is skipped. A line is used only
	 * when the separator splits it into exactly two parts, so a line containing the separator
	 * twice is ignored. The first part selects the section; the second is either one plain label
	 * or a list of key/value entries. A malformed number makes parseInt or parseFloat throw
	 * NumberFormatException, which stops parsing with earlier fields already set.
	 */
	private void parseLines(List<String> list, boolean loadTexture, @Nullable Path imagePath) {
		if(CollectionUtils.isEmpty(list)) {
			return;
		}

		// Set before the loop so that a caller-supplied image path is kept even when the text has
		// no file entry.
		this.path = imagePath;
		Iterator<String> iterator = list.iterator();

		while(iterator.hasNext()) {
			String string1 = iterator.next().trim();
			if(string1 == null || !string1.contains(nameKey)) {
				continue;
			}

			String[] stuff = string1.split(nameKey);
			if(stuff.length != 2) {
				continue;
			}

			String stringA = stuff[0].trim();
			String beforeReplace = stuff[1].trim();
			String[] stuff0 = beforeReplace.split("");
			if(stuff0 == null || stuff0.length == 0) {
				continue;
			}

			// the section key enables the matching attribute group
			switch (stringA.hashCode()) {
				// Each case first matches the key's hash and then confirms it with equals. Texture
				// is enabled only when loadTexture is true, so texture sections are otherwise
				// ignored.
				case 73:
					if (stringA.equals("") && loadTexture) {
						this.hasTextureSpec = true;
					}
					break;
				case 76:
					if (stringA.equals("")) {
						this.hasLine = true;
					}
					break;
				case 80:
					if (stringA.equals("")) {
						this.hasPoint = true;
					}
					break;
				case 83:
					if (stringA.equals("")) {
						this.hasPolygon = true;
					}
					break;
				case 84:
					if (stringA.equals("")) {
						this.hasTransparency = true;
					}
					break;
				case 3373707:
					if (stringA.equals(stringTable[35])) {
						this.name = beforeReplace;
					}
					break;
				default:
					break;
			}

			// a single plain value is a label referring to a named attribute set
			if(stuff0.length == 1 && !stuff0[0].contains("")) {
				String text0 = stuff0[0];

				switch (stringA.hashCode()) {
					case 73:
						if (stringA.equals("") && loadTexture) {
							this.textureLabel = text0;
						}
						break;
					case 76:
						if (stringA.equals("")) {
							this.lineLabel = text0;
						}
						break;
					case 77:
						if (stringA.equals("")) {
							this.comment = text0;
						}
						break;
					case 80:
						if (stringA.equals("")) {
							this.pointLabel = text0;
						}
						break;
					case 83:
						if (stringA.equals("")) {
							this.polygonLabel = text0;
						}
						break;
					case 84:
						if (stringA.equals("")) {
							this.transparencyLabel = text0;
						}
						break;
					default:
						break;
				}
				// Label lines end here and skip the key/value parsing below.
				continue;
			}

			// Each entry must split into exactly two parts, a key and a value; any other entry is
			// skipped silently.
			for(int i2 = 0; i2 < stuff0.length; ++i2) {
				String[] stuff1 = stuff0[i2].trim().split("");
				if(stuff1 == null || stuff1.length != 2) {
					continue;
				}

				String s1 = stuff1[0].trim();
				String s2 = stuff1[1].trim();
				String[] stuff2;

				switch (s1.hashCode()) {
					case 97:
						if (s1.equals("")) {
							// A color needs exactly three space-separated integers, and any other
							// count leaves the current color unchanged. For example, "51 51 51"
							// gives Color(51, 51, 51). The int Color constructor throws
							// IllegalArgumentException for components outside 0-255.
							stuff2 = s2.split(" ");
							if (stuff2 != null && stuff2.length == 3) {
								this.ambientColor = new Color(Integer.parseInt(stuff2[0].trim()), Integer.parseInt(stuff2[1].trim()), Integer.parseInt(stuff2[2].trim()));
							}
						}
						break;
					case 99:
						if (s1.equals("")) {
							this.cullFace = Integer.parseInt(s2);
						}
						break;
					case 100:
						if (s1.equals("")) {
							stuff2 = s2.split(" ");
							if (stuff2 != null && stuff2.length == 3) {
								this.diffuseColor = new Color(Integer.parseInt(stuff2[0].trim()), Integer.parseInt(stuff2[1].trim()), Integer.parseInt(stuff2[2].trim()));
							}
						}
						break;
					case 101:
						if (s1.equals("")) {
							stuff2 = s2.split(" ");
							if (stuff2 != null && stuff2.length == 3) {
								this.emissiveColor = new Color(Integer.parseInt(stuff2[0].trim()), Integer.parseInt(stuff2[1].trim()), Integer.parseInt(stuff2[2].trim()));
							}
						}
						break;
					case 102:
						if (s1.equals("") && loadTexture) {
							// A caller-supplied imagePath takes precedence over the file named in
							// the text.
							this.path = imagePath != null ? imagePath : Paths.get(s2);
						}
						break;
					case 109:
						if (s1.equals("")) {
							this.polygonMode = Integer.parseInt(s2);
						}
						break;
					case 110:
						if (s1.equals("") && loadTexture) {
							this.textureName = s2;
						}
						break;
					case 115:
						if (s1.equals("")) {
							this.pointSize = Float.parseFloat(s2);
						}
						break;
					case 116:
						if (s1.equals("")) {
							this.transparency = Float.parseFloat(s2);
						}
						break;
					case 119:
						if (s1.equals("")) {
							this.lineWidth = Float.parseFloat(s2);
						}
						break;
					case 3284:
						if (s1.equals(stringTable[45]) && loadTexture) {
							this.texturePath = Paths.get(s2);
						}
						break;
					case 3363:
						if (s1.equals(stringTable[12])) {
							this.lightingLevel = Integer.parseInt(s2);
						}
						break;
					case 3512:
						if (s1.equals(stringTable[51])) {
							// Only the value 1 turns flipping on; any other integer turns it off.
							this.backFaceNormalFlip = Integer.parseInt(s2) == 1;
						}
						break;
					case 3669:
						if (s1.equals(stringTable[34])) {
							this.shininess = Float.parseFloat(s2);
						}
						break;
					case 3677:
						if (s1.equals(stringTable[27])) {
							stuff2 = s2.split(" ");
							if (stuff2 != null && stuff2.length == 3) {
								this.specularColor = new Color(Integer.parseInt(stuff2[0].trim()), Integer.parseInt(stuff2[1].trim()), Integer.parseInt(stuff2[2].trim()));
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Arrays.asList wraps the array as a fixed-size list view, which parseLines only reads.
	 */
	private void parseArray(String[] arrString, boolean loadTexture, @Nullable Path imagePath) {
		if(!CollectionUtils.isEmpty(arrString)) {
			List<String> list = Arrays.asList(arrString);
			this.parseLines(list, loadTexture, imagePath);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Clearing the label makes toLines write the explicit flip, cull and mode values rather than a
	 * label.
	 */
	public void setPolygon(boolean backFaceNormalFlip, int polygonFace, int polygonMode) {
		this.hasPolygon = true;
		this.polygonLabel = null;
		this.backFaceNormalFlip = backFaceNormalFlip;
		this.cullFace = polygonFace;
		this.polygonMode = polygonMode;
	}

	/**
	 * Clearing the label makes toLines write this numeric transparency rather than a label.
	 */
	public void setTransparency(float transparency) {
		this.hasTransparency = true;
		this.transparencyLabel = null;
		this.transparency = transparency;
	}

	/**
	 * The float Color constructor expects each component in 0.0-1.0 and throws
	 * IllegalArgumentException otherwise. The third parameter is the blue component.
	 */
	public void setAmbientColor(float r, float g, float r1) {
		this.ambientColor = new Color(r, g, r1);
	}

	public void setDiffuseColor(float r, float g, float r1) {
		this.diffuseColor = new Color(r, g, r1);
	}

	public void setSpecularColor(float r, float g, float r1) {
		this.specularColor = new Color(r, g, r1);
	}

	public void setShininess(float shin) {
		this.shininess = shin;
	}

	/**
	 * Marks the texture as present. textureName is applied to the loaded Texture, textureFile is
	 * the image source, and textureFolder goes to TextureLoader.load as its second argument.
	 */
	public void setTexturePaths(String textureName, Path textureFile, Path textureFolder) {
		this.hasTextureSpec = true;
		this.textureName = textureName;
		this.path = textureFile;
		this.texturePath = textureFolder;
	}

	/**
	 * Rows come in a fixed order: the name, then one row each for the enabled line, point,
	 * polygon, transparency and texture groups, then one closing row. A group with a label writes
	 * the label row; otherwise it writes its explicit values. The closing row is the comment when
	 * one is set, and otherwise the material row with four color triples, shininess and an
	 * optional lighting level.
	 */
	public List<String> toLines() {
		ArrayList<String> rowList = new ArrayList<String>();
		// The name row is always written; when no name is set, nothing follows its prefix.
		String x = this.name != null ? this.name : "";
		rowList.add(stringTable[46] + x);
		if(this.hasLine) {
			if(!CollectionUtils.isEmpty(this.lineLabel)) {
				x = this.lineLabel;
				rowList.add(stringTable[13] + x);
			} else {
				float width = CollectionUtils.round(this.lineWidth);
				rowList.add(stringTable[40] + width);
			}
		}

		if(this.hasPoint) {
			if(!CollectionUtils.isEmpty(this.pointLabel)) {
				x = this.pointLabel;
				rowList.add(stringTable[44] + x);
			} else {
				float size = CollectionUtils.round(this.pointSize);
				rowList.add(stringTable[50] + size);
			}
		}

		if(this.hasPolygon) {
			if(!CollectionUtils.isEmpty(this.polygonLabel)) {
				x = this.polygonLabel;
				rowList.add(stringTable[60] + x);
			} else {
				// Flip is written as 1 or 0 because parseLines reads only 1 as true.
				int z = this.backFaceNormalFlip ? 1 : 0;
				int cull = this.cullFace;
				int poly = this.polygonMode;
				rowList.add(stringTable[17] + z + stringTable[14] + cull + stringTable[2] + poly);
			}
		}

		if(this.hasTransparency) {
			if(!CollectionUtils.isEmpty(this.transparencyLabel)) {
				x = this.transparencyLabel;
				rowList.add(stringTable[56] + x);
			} else {
				float value = CollectionUtils.round(this.transparency);
				rowList.add(stringTable[15] + value);
			}
		}

		StringBuilder segs;
		if(this.hasTextureSpec) {
			if(!CollectionUtils.isEmpty(this.textureLabel)) {
				x = this.textureLabel;
				rowList.add(stringTable[3] + x);
			} else {
				// Only the non-null texture fields are appended, so a texture that has only a file
				// writes just the file part.
				segs = new StringBuilder(stringTable[48]);
				byte spaceStage = 0;
				if(this.textureName != null) {
					segs.append(spaceStage != 0 ? "" : "");
					segs.append(stringTable[41]);
					segs.append(this.textureName);
					++spaceStage;
				}

				if(this.path != null) {
					segs.append(spaceStage != 0 ? "" : "");
					segs.append(stringTable[42]);
					segs.append(this.path.toString());
					++spaceStage;
				}

				if(this.texturePath != null) {
					segs.append(spaceStage != 0 ? "" : "");
					segs.append(stringTable[8]);
					segs.append(this.texturePath.toString());
					++spaceStage;
				}

				rowList.add(segs.toString());
			}
		}

		// a material label replaces the explicit material line
		if(this.comment != null) {
			x = this.comment;
			rowList.add(stringTable[31] + x);
			return rowList;
		}

		// Each color is written as red, green and blue integers separated by spaces, which matches
		// the three-part split in parseLines. For example, the default ambient color gives 51 51
		// 51.
		segs = new StringBuilder(stringTable[54]);
		int r1 = this.ambientColor.getRed();
		int g1 = this.ambientColor.getGreen();
		int b1 = this.ambientColor.getBlue();
		segs.append(stringTable[6] + r1 + " " + g1 + " " + b1);
		r1 = this.diffuseColor.getRed();
		g1 = this.diffuseColor.getGreen();
		b1 = this.diffuseColor.getBlue();
		segs.append(stringTable[21] + r1 + " " + g1 + " " + b1);
		r1 = this.emissiveColor.getRed();
		g1 = this.emissiveColor.getGreen();
		b1 = this.emissiveColor.getBlue();
		segs.append(stringTable[20] + r1 + " " + g1 + " " + b1);
		r1 = this.specularColor.getRed();
		g1 = this.specularColor.getGreen();
		b1 = this.specularColor.getBlue();
		segs.append(stringTable[47] + r1 + " " + g1 + " " + b1);
		float shin = CollectionUtils.round(this.shininess);
		segs.append(stringTable[22] + shin);
		// The lighting level is written only when set, so a spec without one parses back with a
		// null level.
		if(this.lightingLevel != null) {
			x = String.valueOf(this.lightingLevel);
			segs.append(stringTable[30] + x);
		}

		rowList.add(segs.toString());
		return rowList;
	}

	/**
	 * Joins the rows from toLines with lineSeparator. The constructor can split the result again
	 * with the same separator, keeping in mind that it is read as a regex there.
	 */
	public String toText(String lineSeparator) {
		List<String> rowList = this.toLines();
		return CollectionUtils.isEmpty(rowList) ? null : String.join(lineSeparator, rowList);
	}

	/**
	 * A non-null texturePath argument replaces the stored texture file for this call only.
	 * Attributes are created only for enabled groups, so disabled groups keep the Java3D defaults.
	 * The texture is attached only when loading succeeds, while a material is always attached.
	 */
	public Appearance createAppearance(Viewport viewport, Path texturePath) {
		Appearance appearance = new Appearance();
		// buildAppearance sets the same capability bits in the same order.
		appearance.setCapability(0);
		appearance.setCapability(1);
		appearance.setCapability(14);
		appearance.setCapability(15);
		appearance.setCapability(8);
		appearance.setCapability(9);
		appearance.setCapability(16);
		appearance.setCapability(17);
		appearance.setCapability(18);
		appearance.setCapability(19);
		appearance.setCapability(12);
		appearance.setCapability(13);
		appearance.setCapability(10);
		appearance.setCapability(11);
		appearance.setCapability(6);
		appearance.setCapability(7);
		appearance.setCapability(2);
		appearance.setCapability(3);
		Path path = texturePath != null ? texturePath : this.path;
		if(this.name != null) {
			appearance.setName(this.name);
		}

		LineAttributes lineAttributes;
		if(this.hasLine) {
			lineAttributes = new LineAttributes();
			lineAttributes.setLineWidth(this.lineWidth);
			appearance.setLineAttributes(lineAttributes);
		}

		if(this.hasPoint) {
			PointAttributes pointAttributes = new PointAttributes();
			pointAttributes.setPointSize(this.pointSize);
			appearance.setPointAttributes(pointAttributes);
		}

		PolygonAttributes polygonAttributes;
		if(this.hasPolygon) {
			polygonAttributes = new PolygonAttributes();
			polygonAttributes.setBackFaceNormalFlip(this.backFaceNormalFlip);
			polygonAttributes.setCullFace(this.cullFace);
			polygonAttributes.setPolygonMode(this.polygonMode);
			appearance.setPolygonAttributes(polygonAttributes);
		}

		if(this.hasTransparency) {
			TransparencyAttributes transparencyAttributes = new TransparencyAttributes();
			// Mode 0 is passed directly to TransparencyAttributes, together with the stored
			// transparency value.
			transparencyAttributes.setTransparencyMode(0);
			transparencyAttributes.setTransparency(this.transparency);
			appearance.setTransparencyAttributes(transparencyAttributes);
		}

		if(this.hasTextureSpec && path != null) {
			TextureLoader textureLoader = TextureLoader.load(path, this.texturePath);
			Texture texture = textureLoader != null && textureLoader.isLoaded() ? textureLoader.getTexture() : null;
			if(texture != null) {
				if(this.texCoordGeneration) {
					appearance.setTexCoordGeneration(new TexCoordGeneration());
				}

				if(this.textureName != null) {
					texture.setName(this.textureName);
				}

				appearance.setTexture(texture);
			}
		}

		// A level of 1 or less overwrites this spec's own specular color with black and its
		// shininess with 1. The change stays on the object and appears in later toLines output.
		if(this.lightingLevel != null && this.lightingLevel.intValue() <= 1) {
			this.setSpecularColor(0.0F, 0.0F, 0.0F);
			this.setShininess(1.0F);
		}

		Material material0 = new Material();
		material0.setAmbientColor(AppearanceFactory.toColorVector(this.ambientColor));
		material0.setEmissiveColor(AppearanceFactory.toColorVector(this.emissiveColor));
		material0.setDiffuseColor(AppearanceFactory.toColorVector(this.diffuseColor));
		material0.setSpecularColor(AppearanceFactory.toColorVector(this.specularColor));
		material0.setShininess(this.shininess);
		// Lighting is on when no level is set or the level is 1 or more. For example, level 2 is
		// lit with the stored specular color, level 1 is lit without highlights, and level 0 is
		// unlit.
		material0.setLightingEnable(this.lightingLevel == null || this.lightingLevel.intValue() >= 1);
		appearance.setMaterial(material0);
		return appearance;
	}

	/**
	 * Sets both texture paths without changing hasTextureSpec, so they have no effect on
	 * createAppearance unless a texture is enabled.
	 */
	public void setPaths(Path sourcePath, Path targetPath) {
		this.path = sourcePath;
		this.texturePath = targetPath;
	}

	/**
	 * Copies the file named by uri0 into dest under the same file name and returns the new path.
	 * It returns null when uri0 is empty, dest is null, the source file does not exist, or
	 * creating the directory or copying throws. Only that last case is logged, with both source
	 * and target.
	 */
	public static Path copyTexture(String uri0, Path dest) {
		if(CollectionUtils.isEmpty(uri0) || dest == null) {
			return null;
		}

		File file1 = new File(uri0);
		if(!file1.exists()) {
			return null;
		}

		// The target is resolved before the try block so that the error message can name it.
		Path path1 = dest.resolve(file1.getName());

		try {
			AppPaths.ensureDirectory(dest);
			FileUtils.copyFile(new File(uri0), path1.toFile());
			return path1;
		} catch (Exception e) {
			Logger logger = Log.logger;
			String target = String.valueOf(path1);
			logger.error(stringTable[38] + uri0 + stringTable[52] + target);
			return null;
		}
	}

	private static Object lookupObject(String key0, Map<String, ?> objectMap) {
		return objectMap.get(key0);
	}

	/**
	 * Tries the keys in array order and returns the value of the first key present, so earlier
	 * keys take precedence. A present key that maps to null still stops the search and yields
	 * null.
	 */
	private static Object firstValue(String[] objectIds, Map<String, ?> objectMap) {
		for(int i1 = 0; i1 < objectIds.length; ++i1) {
			if(objectMap.containsKey(objectIds[i1])) {
				return objectMap.get(objectIds[i1]);
			}
		}

		return null;
	}

	/**
	 * Uses the same precedence as firstValue but returns the matching key, or null when no key is
	 * present.
	 */
	private static String firstKey(String[] objectIds, Map<String, ?> objectMap) {
		for(int i1 = 0; i1 < objectIds.length; ++i1) {
			if(objectMap.containsKey(objectIds[i1])) {
				return objectIds[i1];
			}
		}

		return null;
	}

	/**
	 * Parses label text line by line. Each line splits into a section key and a value; parts
	 * beyond two are ignored, and a line with fewer than two parts is skipped. The value then
	 * selects an attribute from the matching map. Unrecognized sections are skipped, and a later
	 * line for the same section replaces an earlier one. The shininess argument is used only for
	 * inline material colors.
	 */
	public static Appearance buildAppearance(String lines, Map<String, TransparencyAttributes> transparencyMap, Map<String, PolygonAttributes> polygonMap, Map<String, LineAttributes> lineMap, Map<String, PointAttributes> pointMap, Map<String, Material> materialMap, LineAttributes lineBase, RenderingAttributes renderBase, float defaultLineWidth, float thinLineWidth, float medLineWidth, float shininess) {
		Appearance appearance1 = new Appearance();
		appearance1.setCapability(0);
		appearance1.setCapability(1);
		appearance1.setCapability(14);
		appearance1.setCapability(15);
		appearance1.setCapability(8);
		appearance1.setCapability(9);
		appearance1.setCapability(16);
		appearance1.setCapability(17);
		appearance1.setCapability(18);
		appearance1.setCapability(19);
		appearance1.setCapability(12);
		appearance1.setCapability(13);
		appearance1.setCapability(10);
		appearance1.setCapability(11);
		appearance1.setCapability(6);
		appearance1.setCapability(7);
		appearance1.setCapability(2);
		appearance1.setCapability(3);
		String[] mappingSpec = lines.split("\n");

		for(String mapping0 : mappingSpec) {
			String[] keyValues = mapping0.trim().split(stringTable[28]);
			if(keyValues == null || keyValues.length < 2) {
				continue;
			}

			String key0 = keyValues[0].trim();
			String value0 = keyValues[1].trim();

			switch (key0.hashCode()) {
				case 76: {
					if(!key0.equals("")) {
						break;
					}

					// preset width names clone the base line attributes, others are looked up
					boolean preset;
					switch(value0.hashCode()) {
						case 100:
							preset = value0.equals("");
							break;
						case 110:
							if(value0.equals("")) {
								// This continue moves on to the next text line, not just out of
								// the inner switch.
								continue;
							}
							preset = false;
							break;
						case 3172:
							preset = value0.equals(stringTable[33]);
							break;
						case 3183:
							preset = value0.equals(stringTable[25]);
							break;
						default:
							preset = false;
							break;
					}

					LineAttributes lineAttrs1;
					if(preset) {
						// Presets deep-clone lineBase so that setting the width leaves the shared
						// base unchanged. The preset name chooses the thin, medium or default
						// width.
						lineAttrs1 = (LineAttributes)lineBase.cloneNodeComponent(true);
						if(value0.equals(stringTable[33])) {
							lineAttrs1.setLineWidth(thinLineWidth);
						} else if(value0.equals(stringTable[25])) {
							lineAttrs1.setLineWidth(medLineWidth);
						} else {
							lineAttrs1.setLineWidth(defaultLineWidth);
						}

						appearance1.setLineAttributes(lineAttrs1);
					} else {
						// An unknown line name leaves the line attributes unset.
						lineAttrs1 = (LineAttributes)lookupObject(value0, lineMap);
						if(lineAttrs1 != null) {
							appearance1.setLineAttributes(lineAttrs1);
						}
					}
					break;
				}
				case 77: {
					if(!key0.equals("")) {
						break;
					}

					// A value with this prefix carries an inline triple of integers that is turned
					// into a material. Otherwise the value names a material, and an unknown name
					// sets a null material.
					if(value0.startsWith(stringTable[36])) {
						String[] rgbTokens = value0.substring(stringTable[11].length()).trim().split("");
						Material material2 = AppearanceFactory.materialFromRgb(Integer.parseInt(rgbTokens[0].trim()), Integer.parseInt(rgbTokens[1].trim()), Integer.parseInt(rgbTokens[2].trim()), shininess);
						appearance1.setMaterial(material2);
					} else {
						appearance1.setMaterial((Material)lookupObject(value0, materialMap));
					}
					break;
				}
				case 80: {
					if(!key0.equals("")) {
						break;
					}

					// The values listed here skip the line and leave the point attributes unset.
					// Any other value is looked up, and an unknown name sets null.
					switch(value0.hashCode()) {
						case 100:
							if(value0.equals("")) {
								continue;
							}
							break;
						case 110:
							if(value0.equals("")) {
								continue;
							}
							break;
						case 3172:
							if(value0.equals(stringTable[33])) {
								continue;
							}
							break;
						case 3183:
							if(value0.equals(stringTable[25])) {
								continue;
							}
							break;
						case 98759:
							if(value0.equals(stringTable[55])) {
								continue;
							}
							break;
						default:
							break;
					}

					appearance1.setPointAttributes((PointAttributes)lookupObject(value0, pointMap));
					break;
				}
				case 82: {
					if(!key0.equals("")) {
						break;
					}

					if(value0.hashCode() == 110 && value0.equals("")) {
						break;
					}

					// Every appearance built here shares the same renderBase instance, so a change
					// to it affects all of them.
					appearance1.setRenderingAttributes(renderBase);
					break;
				}
				case 83: {
					if(!key0.equals("")) {
						break;
					}

					if(value0.hashCode() == 110 && value0.equals("")) {
						break;
					}

					// The lookup result is passed straight through, so an unknown name clears the
					// polygon attributes.
					appearance1.setPolygonAttributes((PolygonAttributes)lookupObject(value0, polygonMap));
					break;
				}
				case 84: {
					if(!key0.equals("")) {
						break;
					}

					// For the value matched below, the looked-up attributes are used only when
					// their transparency is exactly 0 or 1. Any other value sets the lookup result
					// directly, which is null for an unknown name.
					TransparencyAttributes b1 = (TransparencyAttributes)lookupObject(value0, transparencyMap);
					if(value0.hashCode() == 110 && value0.equals("")) {
						if((b1 != null) && ((b1.getTransparency() == 0.0F) || (b1.getTransparency() == 1.0F))) {
							appearance1.setTransparencyAttributes(b1);
						}
						break;
					}

					appearance1.setTransparencyAttributes(b1);
					break;
				}
				default:
					break;
			}
		}

		return appearance1;
	}

	public static Appearance applyMaterial(@NotNull Appearance appearance, @NotNull Vec32 color) {
		if(appearance.getMaterial() == null) {
			appearance.setMaterial(AppearanceFactory.materialFromColor(color));
			return appearance;
		}

		AppearanceFactory.applyMaterialColors(appearance.getMaterial(), color);
		return appearance;
	}

	public static Appearance applyColor(@NotNull Appearance appearance, @NotNull Color color) {
		return applyMaterial(appearance, AppearanceFactory.toColorVector(color));
	}

	/**
	 * Builds label text for one object in a given selection state. Keys are tried from most to
	 * least specific: object type with selection key and scene type, with selection key only, with
	 * scene type only, and finally object type alone. When no map contains any key, the line and
	 * point labels fall back to table entries chosen by selection state. The result is in toLines
	 * format, joined with newlines.
	 */
	public static String describeSelection(SelectionState selectionState, String objectType, String sceneType, boolean isHost, String colorKey, Color hostColor, Viewport viewport, boolean texture, Map<String, TransparencyAttributes> transparencyMap, Map<String, PolygonAttributes> polygonMap, Map<String, LineAttributes> lineMap, Map<String, PointAttributes> pointMap, Map<String, Material> materialMap) {
		String key0 = objectType + "" + Application.selectionKey(selectionState) + "" + sceneType;
		String key1 = objectType + "" + Application.selectionKey(selectionState);
		String key2 = objectType + "" + sceneType;
		String key3 = objectType;
		String[] keys = new String[]{key0, key1, key2, key3};
		AppearanceSpec spec1 = new AppearanceSpec();
		String key4 = firstKey(keys, lineMap);
		if(key4 == null) {
			// selectionOrdinals maps SELECTED to 2, SELECTED_VERTEX to 3 and HOVERED to 4.
			// UNSELECTED (1) and any unmapped state (0) take the default branch.
			switch (selectionOrdinals()[selectionState.ordinal()]) {
				case 2:
					key4 = stringTable[39];
					break;
				case 3:
					key4 = stringTable[25];
					break;
				case 4:
					key4 = stringTable[9];
					break;
				default:
					key4 = "";
					break;
			}
		}

		spec1.setLineStyle(key4);
		key4 = firstKey(keys, pointMap);
		if(key4 == null) {
			switch (selectionOrdinals()[selectionState.ordinal()]) {
				case 2:
					key4 = stringTable[25];
					break;
				case 3:
					key4 = stringTable[32];
					break;
				case 4:
					key4 = stringTable[33];
					break;
				default:
					key4 = "";
					break;
			}
		}

		spec1.setPointSpec(key4);
		key4 = firstKey(keys, polygonMap);
		if(key4 == null) {
			key4 = "";
		}

		spec1.setPolygonSpec(key4);
		// In the scene type matched here, the transparency label depends only on whether the
		// object is unselected; other scene types use the map.
		if(stringTable[29].equals(sceneType)) {
			if(selectionState == SelectionState.UNSELECTED) {
				key4 = stringTable[5];
			} else {
				key4 = stringTable[7];
			}
		} else {
			key4 = firstKey(keys, transparencyMap);
		}

		// This check runs after the scene-type choice above. When a viewport is given, the checked
		// option is off and no texture is used, it replaces the chosen transparency whenever the
		// first transparency found is not exactly 1.
		if(viewport != null && !viewport.isEnabled(stringTable[26]) && !texture) {
			TransparencyAttributes attributes1 = (TransparencyAttributes)firstValue(keys, transparencyMap);
			if(attributes1 != null && attributes1.getTransparency() != 1.0F) {
				key4 = "";
			}
		}

		if(key4 == null) {
			key4 = "";
		}

		spec1.setTransparencySpec(key4);
		key4 = firstKey(keys, materialMap);
		// SELECTED_VERTEX always uses a computed color, even when a material key exists.
		// Components are scaled to 0-255 with truncation, so 0.5 gives 127.
		if(key4 == null || selectionState == SelectionState.SELECTED_VERTEX) {
			Color3f m = AppearanceFactory.resolveSelectionNormal(selectionState, isHost, objectType, hostColor, viewport);
			int r1 = (int)(255.0F * m.x);
			int g1 = (int)(255.0F * m.y);
			int b1 = (int)(255.0F * m.z);
			key4 = stringTable[18] + r1 + "" + g1 + "" + b1;
		}

		// Stored as the comment, so toLines writes it as the closing row in place of the explicit
		// material.
		spec1.setComment(key4);
		spec1.setTexture("");
		return spec1.toText("\n");
	}

	public Path getPath() {
		return this.path;
	}

	/**
	 * Creates a spec with back-face flip on, cull 0 and mode 2, and with full transparency 1.0
	 * when transparent is true. The texture file serves as both the texture name and the source
	 * path, and no folder is set. Paths.get throws NullPointerException for a null textureFile.
	 */
	public static AppearanceSpec create(String name, boolean transparent, String textureFile) {
		AppearanceSpec spec = new AppearanceSpec();
		if(transparent) {
			spec.setTransparency(1.0F);
		}

		spec.setPolygon(true, 0, 2);
		spec.setName(name);
		Path path = Paths.get(textureFile);
		spec.setTexturePaths(path.toString(), path, null);
		return spec;
	}

	/**
	 * Lazily builds an array that maps each SelectionState ordinal to the fixed case number used
	 * by the switches in describeSelection. If a constant is absent at run time, its
	 * NoSuchFieldError is caught and that slot stays 0. The field is volatile but unsynchronized,
	 * so concurrent first calls may each build an array, all with the same contents.
	 */
	static int[] selectionOrdinals() {
		if(selectionOrdinalMap != null) {
			return selectionOrdinalMap;
		} else {
			int[] arr0 = new int[SelectionState.values().length];

			try {
				arr0[SelectionState.HOVERED.ordinal()] = 4;
			} catch (NoSuchFieldError ignored) {
				;
			}

			try {
				arr0[SelectionState.SELECTED.ordinal()] = 2;
			} catch (NoSuchFieldError ignored) {
				;
			}

			try {
				arr0[SelectionState.SELECTED_VERTEX.ordinal()] = 3;
			} catch (NoSuchFieldError ignored) {
				;
			}

			try {
				arr0[SelectionState.UNSELECTED.ordinal()] = 1;
			} catch (NoSuchFieldError ignored) {
				;
			}

			selectionOrdinalMap = arr0;
			return arr0;
		}
	}

	/**
	 * Cache for selectionOrdinals; it stays null until the first call.
	 */
	private static volatile int[] selectionOrdinalMap;
	private static final String[] stringTable;

	// decodes the string table from two length-prefixed, xor-masked blocks
	static {
		// The 61 entries are filled in order, and the key fields and defaultFlags below read fixed
		// indexes from the table, so they depend on that order. Each chunk's characters are XORed
		// with the block key combined with a mask chosen by the character's index modulo 7. The
		// character after a chunk gives the next chunk's length, and the second block is read with
		// its own starting length and key.
		String[] table = new String[61];
		int index = 0;
		String text = "";
		int textLength = text.length();
		char length = 19;
		int key = 96;
		boolean secondBlock = false;
		int position = -1;
		while (true) {
			position++;
			if (text.isEmpty()) break;
			char[] chars = text.substring(position, position + length).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 52;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 48;
						break;
					case 5:
						mask = 90;
						break;
					default:
						mask = 20;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			table[index++] = new String(chars).intern();
			position += length;
			if (position < textLength) {
				length = text.charAt(position);
				continue;
			}

			if (secondBlock) {
				break;
			}

			text = "";
			textLength = text.length();
			length = 22;
			key = 121;
			secondBlock = true;
			position = -1;
		}

		stringTable = table;
		// Assigned here because these final fields are read from the table, which exists only
		// after the loop.
		nameKey = stringTable[23];
		valueKeyH = stringTable[37];
		valueKeyF = stringTable[4];
		valueKeyG = stringTable[43];
		valueKeyD = stringTable[58];
		valueKeyE = stringTable[0];
		valueKeyB = stringTable[49];
		valueKeyC = stringTable[19];
		defaultFlags.put(stringTable[53], "");
		defaultFlags.put(stringTable[57], "");
		defaultFlags.put(stringTable[1], "");
		defaultFlags.put(stringTable[16], "");
		defaultFlags.put(stringTable[59], "");
		defaultFlags.put(stringTable[10], "");
		defaultFlags.put(stringTable[24], "");
	}
}
