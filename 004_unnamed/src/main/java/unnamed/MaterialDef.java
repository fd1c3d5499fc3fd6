package unnamed;

import annotation.NonNull;
import annotation.Nullable;
import color.ColorSpec;
import texture.TextureFile;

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

public class MaterialDef {

    // Separator between a key and its value
    private static final String KEY_VALUE_SEPARATOR;
    public static final String KEYWORD_33;
    public static final String KEYWORD_34;
    public static final String KEYWORD_53;
    public static final String KEYWORD_7;
    public static final String KEYWORD_38;
    public static final String KEYWORD_29;
    public static final String KEYWORD_30;
    private static final Map<String, String> defaultValues;

    private String name;

    private boolean hasLine;
    private String lineSource;
    private float lineWidth;

    private boolean hasPoint;
    private String pointSource;
    private float pointSize;

    private boolean hasPolygon;
    private String polygonSource;
    private boolean backFaceNormalFlip;
    private int cullFace = PolygonAttributes.CULL_NONE;
    private int polygonMode = PolygonAttributes.POLYGON_FILL;

    private boolean hasTransparency;
    private String transparencySource;
    private float transparency;

    private String extraSource;

    private Color ambientColor = new Color(51, 51, 51);
    private Color emissiveColor = new Color(0, 0, 0);
    private Color diffuseColor = new Color(255, 255, 255);
    private Color specularColor = new Color(255, 255, 255);
    private float shininess = 64.0f;

    private boolean hasTexture;
    private String textureSource;
    private String textureName;
    private Path texturePath;
    private Path textureAlphaPath;
    private boolean texCoordGeneration;

    private Integer illumination;

    private static final String[] STRINGS;

    public String getName() {
        return name;
    }

    public boolean hasTexture() {
        return hasTexture;
    }

    public void setTexCoordGeneration(boolean texCoordGeneration) {
        this.texCoordGeneration = texCoordGeneration;
    }

    public boolean isTexCoordGeneration() {
        return this.texCoordGeneration;
    }

    public void setIllumination(int illumination) {
        this.illumination = illumination;
    }

    public boolean hasIllumination() {
        return illumination != null;
    }

    public int getIllumination() {
        return illumination;
    }

    public void setLineSource(String value) {
        hasLine = true;
        lineSource = value;
    }

    public void setPointSource(String value) {
        hasPoint = true;
        pointSource = value;
    }

    public void setPolygonSource(String value) {
        hasPolygon = true;
        polygonSource = value;
    }

    public void setTransparencySource(String value) {
        hasTransparency = true;
        transparencySource = value;
    }

    public void setExtraSource(String value) {
        extraSource = value;
    }

    public void setTextureSource(String value) {
        hasTexture = true;
        textureSource = value;
    }

    public MaterialDef() {
    }

    public MaterialDef(String text, boolean hasTexture, @Nullable Path basePath, String pairSeparator) {
        if (text != null && pairSeparator != null) {
            parseArray(text.split(pairSeparator), hasTexture, basePath);
        }
    }

    // Keys are matched by hash code first and then by equality, as a compiled string switch does
    private void parseLines(List<String> lines, boolean hasTexture, @Nullable Path basePath) {
        if (CommonUtils.isEmpty(lines)) {
            return;
        }
        texturePath = basePath;
        for (String line : lines) {
            line = line.trim();
            {
                if (line == null || !line.contains(STRINGS[6])) {
                    continue;
                }
                String[] pair = line.split(STRINGS[17]);
                {
                    if (pair.length != 2) {
                        continue;
                    }
                    String key = pair[0].trim(), value = pair[1].trim();
                    String[] items = value.split("");
                    {
                        if (items == null || items.length == 0) {
                            continue;
                        }
                        switch (key.hashCode()) {
                            case 3373707: {
                                if (key.equals(STRINGS[41])) {
                                    name = value;
                                }
                                break;
                            }
                            case 76: {
                                if (key.equals("")) {
                                    hasLine = true;
                                }
                                break;
                            }
                            case 80: {
                                if (key.equals("")) {
                                    hasPoint = true;
                                }
                                break;
                            }
                            case 83: {
                                if (key.equals("")) {
                                    hasPolygon = true;
                                }
                                break;
                            }
                            case 84: {
                                if (key.equals("")) {
                                    hasTransparency = true;
                                }
                                break;
                            }
                            case 73: {
                                if (key.equals("") && hasTexture) {
                                    this.hasTexture = true;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        if (items.length == 1 && !items[0].contains("")) {
                            String item = items[0];
                            switch (key.hashCode()) {
                                case 76: {
                                    if (key.equals("")) {
                                        lineSource = item;
                                    }
                                    break;
                                }
                                case 80: {
                                    if (key.equals("")) {
                                        pointSource = item;
                                    }
                                    break;
                                }
                                case 83: {
                                    if (key.equals("")) {
                                        polygonSource = item;
                                    }
                                    break;
                                }
                                case 84: {
                                    if (key.equals("")) {
                                        transparencySource = item;
                                    }
                                    break;
                                }
                                case 77: {
                                    if (key.equals("")) {
                                        extraSource = item;
                                    }
                                    break;
                                }
                                case 73: {
                                    if (key.equals("") && hasTexture) {
                                        textureSource = item;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            continue;
                        }
                        for (String sub : items) {
                            String[] subPair = sub.trim().split("");
                            {
                                if (subPair == null || subPair.length != 2) {
                                    continue;
                                }
                                String subKey = subPair[0].trim(), subValue = subPair[1].trim();

                                switch (subKey.hashCode()) {
                                    case 119: {
                                        if (subKey.equals("")) {
                                            lineWidth = Float.parseFloat(subValue);
                                        }
                                        break;
                                    }
                                    case 115: {
                                        if (subKey.equals("")) {
                                            pointSize = Float.parseFloat(subValue);
                                        }
                                        break;
                                    }
                                    case 3512: {
                                        if (subKey.equals(STRINGS[44])) {
                                            backFaceNormalFlip = Integer.parseInt(subValue) == 1;
                                        }
                                        break;
                                    }
                                    case 99: {
                                        if (subKey.equals("")) {
                                            cullFace = Integer.parseInt(subValue);
                                        }
                                        break;
                                    }
                                    case 109: {
                                        if (subKey.equals("")) {
                                            polygonMode = Integer.parseInt(subValue);
                                        }
                                        break;
                                    }
                                    case 116: {
                                        if (subKey.equals("")) {
                                            transparency = Float.parseFloat(subValue);
                                        }
                                        break;
                                    }
                                    case 97: {
                                        if (subKey.equals("")) {
                                            String[] colorArray = subValue.split(" ");
                                            if (colorArray != null && colorArray.length == 3) {
                                                ambientColor = new Color(Integer.parseInt(colorArray[0].trim()), Integer.parseInt(colorArray[1].trim()), Integer.parseInt(colorArray[2].trim()));
                                            }
                                        }
                                        break;
                                    }
                                    case 100: {
                                        if (subKey.equals("")) {
                                            String[] colorArray = subValue.split(" ");
                                            if (colorArray != null && colorArray.length == 3) {
                                                diffuseColor = new Color(Integer.parseInt(colorArray[0].trim()), Integer.parseInt(colorArray[1].trim()), Integer.parseInt(colorArray[2].trim()));
                                            }
                                        }
                                        break;
                                    }
                                    case 101: {
                                        if (subKey.equals("")) {
                                            String[] colorArray = subValue.split(" ");
                                            if (colorArray != null && colorArray.length == 3) {
                                                emissiveColor = new Color(Integer.parseInt(colorArray[0].trim()), Integer.parseInt(colorArray[1].trim()), Integer.parseInt(colorArray[2].trim()));
                                            }
                                        }
                                        break;
                                    }
                                    case 3677: {
                                        if (subKey.equals(STRINGS[49])) {
                                            String[] colorArray = subValue.split(" ");
                                            if (colorArray != null && colorArray.length == 3) {
                                                specularColor = new Color(Integer.parseInt(colorArray[0].trim()), Integer.parseInt(colorArray[1].trim()), Integer.parseInt(colorArray[2].trim()));
                                            }
                                        }
                                        break;
                                    }
                                    case 3669: {
                                        if (subKey.equals(STRINGS[2])) {
                                            shininess = Float.parseFloat(subValue);
                                        }
                                        break;
                                    }
                                    case 3363: {
                                        if (subKey.equals(STRINGS[24])) {
                                            illumination = Integer.parseInt(subValue);
                                        }
                                        break;
                                    }
                                    case 110: {
                                        if (subKey.equals("") && hasTexture) {
                                            textureName = subValue;
                                        }
                                        break;
                                    }
                                    case 102: {
                                        if (subKey.equals("") && hasTexture) {
                                            texturePath = basePath != null ? basePath : Paths.get(subValue);
                                        }
                                        break;
                                    }
                                    case 3284: {
                                        if (subKey.equals(STRINGS[55]) && hasTexture) {
                                            textureAlphaPath = Paths.get(subValue);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void parseArray(String[] lines, boolean hasTexture, @Nullable Path basePath) {
        if (CommonUtils.isEmpty(lines)) {
            return;
        }
        parseLines(Arrays.asList(lines), hasTexture, basePath);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPolygonAttributes(boolean backFaceNormalFlip, int cullFace, int polygonMode) {
        hasPolygon = true;
        polygonSource = null;
        this.backFaceNormalFlip = backFaceNormalFlip;
        this.cullFace = cullFace;
        this.polygonMode = polygonMode;
    }

    public void setTransparency(float transparency) {
        hasTransparency = true;
        transparencySource = null;
        this.transparency = transparency;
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

    public void setShininess(float value) {
        this.shininess = value;
    }


    // Texture
    public void setTexture(String textureName, Path texturePath, Path textureAlphaPath) {
        hasTexture = true;
        this.textureName = textureName;
        this.texturePath = texturePath;
        this.textureAlphaPath = textureAlphaPath;
    }

    public List<String> toLines() {
        List<String> list = new ArrayList<>();
        list.add(STRINGS[39] + (name != null ? name : ""));
        {
            if (hasLine) {
                if (!CommonUtils.isEmpty(lineSource)) {
                    list.add(STRINGS[26] + lineSource);
                } else {
                    float f = CommonUtils.round(lineWidth);
                    list.add(STRINGS[60] + f);
                }
            }
        }
        {
            if (hasPoint) {
                if (!CommonUtils.isEmpty(pointSource)) {
                    list.add(STRINGS[27] + pointSource);
                } else {
                    float f = CommonUtils.round(pointSize);
                    list.add(STRINGS[51] + f);
                }
            }
        }
        {
            if (hasPolygon) {
                if (!CommonUtils.isEmpty(polygonSource)) {
                    list.add(STRINGS[58] + polygonSource);
                } else {
                    int f = (backFaceNormalFlip) ? 1 : 0;
                    int cg = cullFace;
                    int pg = polygonMode;
                    list.add(STRINGS[4] + f + STRINGS[21] + cg + STRINGS[11] + pg);
                }
            }
        }
        {
            if (hasTransparency) {
                if (!CommonUtils.isEmpty(transparencySource)) {
                    list.add(STRINGS[43] + transparencySource);
                } else {
                    float f = CommonUtils.round(transparency);
                    list.add(STRINGS[32] + f);
                }
            }
        }
        {
            if (hasTexture) {
                if (!CommonUtils.isEmpty(textureSource)) {
                    list.add(STRINGS[5] + textureSource);
                } else {
                    boolean sep = false;
                    String line = STRINGS[16];
                    if (textureName != null) {
                        String tex = textureName;
                        line += (sep ? "" : "") + STRINGS[48] + tex;
                        sep = true;
                    }
                    if (texturePath != null) {
                        String tex = texturePath.toString();
                        line += (sep ? "" : "") + STRINGS[40] + tex;
                        sep = true;
                    }
                    if (textureAlphaPath != null) {
                        String tex = textureAlphaPath.toString();
                        line += (sep ? "" : "") + STRINGS[0] + tex;
                        sep = true;
                    }
                    list.add(line);
                }
            }
        }
        {
            if (extraSource != null) {
                list.add(STRINGS[14] + extraSource);
                return list;
            }
        }
        String f = STRINGS[31];
        {
            int r = (ambientColor.getRed()), g = (ambientColor.getGreen()), b = (ambientColor.getBlue());
            f += STRINGS[36] + r + " " + g + " " + b;
        }
        {
            int r = (diffuseColor.getRed()), g = (diffuseColor.getGreen()), b = (diffuseColor.getBlue());
            f += STRINGS[8] + r + " " + g + " " + b;
        }
        {
            int r = (emissiveColor.getRed()), g = (emissiveColor.getGreen()), b = (emissiveColor.getBlue());
            f += STRINGS[18] + r + " " + g + " " + b;
        }
        {
            int r = (specularColor.getRed()), g = (specularColor.getGreen()), b = (specularColor.getBlue());
            f += STRINGS[10] + r + " " + g + " " + b;
        }
        {
            float v = CommonUtils.round(shininess);
            f += STRINGS[15] + v;
        }
        {
            if (illumination != null) {
                f += STRINGS[22] + illumination;
            }
        }
        list.add(f);
        return list;
    }

    public String joinLines(String separator) {
        List<String> list = toLines();
        if (CommonUtils.isEmpty(list)) {
            return null;
        }
        return String.join(separator, list);
    }

    // Builds a Java 3D appearance from this definition
    public Appearance createAppearance(SceneSettings settings, Path textureDirPath) {
        Appearance appearance = new Appearance();
        appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
        appearance.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        appearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_READ);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        Path tPath = textureDirPath != null ? textureDirPath : texturePath;
        {
            if (name != null) {
                appearance.setName(name);
            }
        }
        {
            if (hasLine) {
                LineAttributes lineAttr = new LineAttributes();
                lineAttr.setLineWidth(lineWidth);
                appearance.setLineAttributes(lineAttr);
            }
        }
        {
            if (hasPoint) {
                PointAttributes pointAttr = new PointAttributes();
                pointAttr.setPointSize(pointSize);
                appearance.setPointAttributes(pointAttr);
            }
        }
        {
            if (hasPolygon) {
                PolygonAttributes polygonAttr = new PolygonAttributes();
                polygonAttr.setBackFaceNormalFlip(backFaceNormalFlip);
                polygonAttr.setCullFace(cullFace);
                polygonAttr.setPolygonMode(polygonMode);
                appearance.setPolygonAttributes(polygonAttr);
            }
        }
        {
            if (hasTransparency) {
                TransparencyAttributes transAttr = new TransparencyAttributes();
                transAttr.setTransparencyMode(TransparencyAttributes.FASTEST);
                transAttr.setTransparency(transparency);
                appearance.setTransparencyAttributes(transAttr);
            }
        }
        {
            if (hasTexture && tPath != null) {
                TextureFile textureFile = TextureFile.load(tPath, textureAlphaPath);
                Texture texture = (textureFile != null && textureFile.isLoaded()) ? textureFile.getTexture() : null;
                {
                    if (texture != null) {
                        {
                            if (texCoordGeneration) {
                                appearance.setTexCoordGeneration(new TexCoordGeneration());
                            }
                        }
                        {
                            if (textureName != null) {
                                texture.setName(textureName);
                            }
                        }
                        appearance.setTexture(texture);
                    }
                }
            }
        }
        {
            if (illumination != null && illumination <= 1) {
                setSpecularColor(0, 0, 0);
                setShininess(1.0f);
            }
        }
        Material material = new Material();
        material.setAmbientColor(MaterialFactory.toColor3f(ambientColor));
        material.setEmissiveColor(MaterialFactory.toColor3f(emissiveColor));
        material.setDiffuseColor(MaterialFactory.toColor3f(diffuseColor));
        material.setSpecularColor(MaterialFactory.toColor3f(specularColor));
        material.setShininess(shininess);
        material.setLightingEnable(illumination == null || illumination >= 1);
        appearance.setMaterial(material);
        return appearance;
    }

    public void setTexturePaths(Path path, Path alphaPath) {
        this.texturePath = path;
        this.textureAlphaPath = alphaPath;
    }

    // Copies texture file (returns copied path)
    public static Path copyTextureFile(String textureName, Path directory) {
        if (CommonUtils.isEmpty(textureName) || directory == null) {
            return null;
        }
        File candidate = new File(textureName);
        if (!candidate.exists()) {
            return null;
        }
        Path dest = directory.resolve(candidate.getName());
        try {
            DirectoryUtils.ensureDirectory(directory);
            FileUtils.copyFile(new File(textureName), dest.toFile());
        } catch (Exception e2) {
            ErrorLog.log.error(STRINGS[47] + textureName + STRINGS[56] + String.valueOf(dest));
            return null;
        }
        return dest;
    }

    // Gets Value from Map using key, returns null when no key in map
    private static Object lookupValue(String key, Map<String, ?> map) {
        return map.get(key);
    }

    // Gets first value from Map using keys, returns null when no key in map
    private static Object lookupFirstValue(String[] keys, Map<String, ?> map) {
        for (String k : keys) {
            if (map.containsKey(k)) {
                return map.get(k);
            }
        }
        return null;
    }

    // Gets first key from Map using keys, returns null when no key in map
    private static String findFirstKey(String[] keys, Map<String, ?> map) {
        for (String k : keys) {
            if (map.containsKey(k)) {
                return k;
            }
        }
        return null;
    }

    // Build appearance
    public static Appearance buildAppearance(String value, Map<String, TransparencyAttributes> MapTransparencyAttributes, Map<String, PolygonAttributes> MapPolygonAttributes, Map<String, LineAttributes> MapLineAttributes, Map<String, PointAttributes> MapPointAttributes, Map<String, Material> MapMaterial, LineAttributes defaultLineAttr, RenderingAttributes defaultRenderingAttr, float lineWidth1, float lineWidth2, float lineWidth3, float shininess) {
        Appearance appearance = new Appearance();
        appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
        appearance.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        appearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_READ);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        for (String line : value.split("\n")) {
            String[] values = line.trim().split(STRINGS[17]);
            if (values == null || !(values.length >= 2)) {
                continue;
            }
            String key = values[0].trim(), setting = values[1].trim();
            // Keys and settings are matched by hash code first and then by equality
            switch (key.hashCode()) {
                case 76: {
                    if (!key.equals("")) {
                        break;
                    }
                    Float width = null;
                    boolean skip = false;
                    switch (setting.hashCode()) {
                        case 100:
                            if (setting.equals("")) {
                                width = lineWidth1;
                            }
                            break;
                        case 110:
                            skip = setting.equals("");
                            break;
                        case 3172:
                            if (setting.equals(STRINGS[59])) {
                                width = lineWidth2;
                            }
                            break;
                        case 3183:
                            if (setting.equals(STRINGS[28])) {
                                width = lineWidth3;
                            }
                            break;
                        default:
                            break;
                    }
                    if (skip) {
                        break;
                    }
                    if (width != null) {
                        LineAttributes lineAttr = (LineAttributes) defaultLineAttr.cloneNodeComponent(true);
                        lineAttr.setLineWidth(width);
                        appearance.setLineAttributes(lineAttr);
                    } else {
                        LineAttributes lineAttr = (LineAttributes) lookupValue(setting, MapLineAttributes);
                        if (lineAttr != null) {
                            appearance.setLineAttributes(lineAttr);
                        }
                    }
                    break;
                }
                case 80: {
                    if (!key.equals("")) {
                        break;
                    }
                    boolean skip;
                    switch (setting.hashCode()) {
                        case 100:
                            skip = setting.equals("");
                            break;
                        case 110:
                            skip = setting.equals("");
                            break;
                        case 3172:
                            skip = setting.equals(STRINGS[59]);
                            break;
                        case 3183:
                            skip = setting.equals(STRINGS[28]);
                            break;
                        case 98759:
                            skip = setting.equals(STRINGS[42]);
                            break;
                        default:
                            skip = false;
                            break;
                    }
                    if (!skip) {
                        appearance.setPointAttributes((PointAttributes) lookupValue(setting, MapPointAttributes));
                    }
                    break;
                }
                case 83: {
                    if (!key.equals("")) {
                        break;
                    }
                    if (!(setting.hashCode() == 110 && setting.equals(""))) {
                        appearance.setPolygonAttributes((PolygonAttributes) lookupValue(setting, MapPolygonAttributes));
                    }
                    break;
                }
                case 84: {
                    if (!key.equals("")) {
                        break;
                    }
                    TransparencyAttributes transparency = (TransparencyAttributes) lookupValue(setting, MapTransparencyAttributes);
                    if (setting.hashCode() == 110 && setting.equals("")) {
                        if (transparency != null && (transparency.getTransparency() == 0 || transparency.getTransparency() == 1)) {
                            appearance.setTransparencyAttributes(transparency);
                        }
                    } else {
                        appearance.setTransparencyAttributes(transparency);
                    }
                    break;
                }
                case 82: {
                    if (!key.equals("")) {
                        break;
                    }
                    if (!(setting.hashCode() == 110 && setting.equals(""))) {
                        appearance.setRenderingAttributes(defaultRenderingAttr);
                    }
                    break;
                }
                case 77: {
                    if (!key.equals("")) {
                        break;
                    }
                    if (setting.startsWith(STRINGS[45])) {
                        String[] m = setting.substring(STRINGS[46].length()).trim().split("");
                        appearance.setMaterial(MaterialFactory.createMaterial(Integer.parseInt(m[0].trim()), Integer.parseInt(m[1].trim()), Integer.parseInt(m[2].trim()), shininess));
                    } else {
                        appearance.setMaterial((Material) lookupValue(setting, MapMaterial));
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return appearance;
    }

    // Apply/update material to appearance
    public static Appearance applyMaterial(@NonNull Appearance appearance, @NonNull ColorSpec color) {
        {
            if (appearance.getMaterial() == null) {
                appearance.setMaterial(MaterialFactory.createColorMaterial(color));
            } else {
                MaterialFactory.updateMaterial(appearance.getMaterial(), color);
            }
        }
        return appearance;
    }

    // Apply/update color to appearance
    public static Appearance applyColor(@NonNull Appearance appearance, @NonNull Color color) {
        return applyMaterial(appearance, MaterialFactory.toColor3f(color));
    }

    // Builds string representing appearance
    public static String buildMaterialString(SelectionState state, String picking, String sub, boolean singleEntityId, String selectedId, Color userColor, SceneSettings settings, boolean disposing, Map<String, TransparencyAttributes> MapTransparencyAttributes, Map<String, PolygonAttributes> MapPolygonAttributes, Map<String, LineAttributes> MapLineAttributes, Map<String, PointAttributes> MapPointAttributes, Map<String, Material> MapMaterial) {
        String[] keys = new String[]{picking + "" + Host.getSelectionKey(state) + "" + sub, picking + "" + Host.getSelectionKey(state), picking + "" + sub, picking};
        MaterialDef gh = new MaterialDef();
        {
            String key = findFirstKey(keys, MapLineAttributes);
            if (key == null) {
                switch (state) {
                    case SELECTED: {
                        key = STRINGS[3];
                        break;
                    }
                    case SELECTED_VERTEX: {
                        key = STRINGS[28];
                        break;
                    }
                    case HOVERED: {
                        key = STRINGS[35];
                        break;
                    }
                    default: {
                        key = "";
                        break;
                    }
                }
            }
            gh.setLineSource(key);
        }
        {
            String key = findFirstKey(keys, MapPointAttributes);
            if (key == null) {
                switch (state) {
                    case SELECTED: {
                        key = STRINGS[28];
                        break;
                    }
                    case SELECTED_VERTEX: {
                        key = STRINGS[52];
                        break;
                    }
                    case HOVERED: {
                        key = STRINGS[59];
                        break;
                    }
                    default: {
                        key = "";
                        break;
                    }
                }
            }
            gh.setPointSource(key);
        }
        {
            String key = findFirstKey(keys, MapPolygonAttributes);
            gh.setPolygonSource((key == null) ? "" : key);
        }
        {
            String key;
            if (STRINGS[19].equals(sub)) {
                if (state == SelectionState.UNSELECTED) {
                    key = STRINGS[25];
                } else {
                    key = STRINGS[57];
                }
            } else {
                key = findFirstKey(keys, MapTransparencyAttributes);
            }
            if ((settings != null && !settings.isEnabled(STRINGS[37])) && !disposing) {
                TransparencyAttributes transparency = (TransparencyAttributes) lookupFirstValue(keys, MapTransparencyAttributes);
                {
                    if (transparency != null && transparency.getTransparency() != 1) {
                        key = "";
                    }
                }
            }
            gh.setTransparencySource((key == null) ? "" : key);
        }
        {
            String key = findFirstKey(keys, MapMaterial);
            {
                if (key == null || state == SelectionState.SELECTED_VERTEX) {
                    Color3f color = MaterialFactory.colorFor(state, singleEntityId, picking, userColor, settings);
                    int r = (int) (255 * color.x), g = (int) (255 * color.y), b = (int) (255 * color.z);
                    key = STRINGS[20] + r + "" + g + "" + b;
                }
            }
            gh.setExtraSource(key);
        }
        gh.setTextureSource("");
        return gh.joinLines("\n");
    }

    // Get texture path
    public Path getTexturePath() {
        return texturePath;
    }

    // Create from file
    public static MaterialDef fromFile(String name, boolean hasTexture, String textureName) {
        MaterialDef gh = new MaterialDef();
        {
            if (hasTexture) {
                gh.setTransparency(1);
            }
        }
        gh.setPolygonAttributes(true, PolygonAttributes.CULL_NONE, PolygonAttributes.POLYGON_FILL);
        gh.setName(name);
        {
            Path texturePath = Paths.get(textureName);
            gh.setTexture(texturePath.toString(), texturePath, null);
        }
        return gh;
    }

    // Decodes the string table
    static {
        String[] table = new String[61];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        int key = 10;
        boolean lastBlob = false;
        while (true) {
            position++;
            if (blob.isEmpty()) break;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0002';
            position = -1;
            key = 8;
            lastBlob = true;
        }
        STRINGS = table;
        KEYWORD_30 = STRINGS[30];
        KEY_VALUE_SEPARATOR = STRINGS[17];
        KEYWORD_53 = STRINGS[53];
        KEYWORD_38 = STRINGS[38];
        KEYWORD_29 = STRINGS[29];
        KEYWORD_7 = STRINGS[7];
        KEYWORD_33 = STRINGS[33];
        KEYWORD_34 = STRINGS[34];
        defaultValues = new HashMap<>();
        defaultValues.put(STRINGS[1], "");
        defaultValues.put(STRINGS[9], "");
        defaultValues.put(STRINGS[54], "");
        defaultValues.put(STRINGS[50], "");
        defaultValues.put(STRINGS[13], "");
        defaultValues.put(STRINGS[12], "");
        defaultValues.put(STRINGS[23], "");
    }
}
