package unnamed;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Transform;

import org.jogamp.vecmath.Tuple3f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportUtil {
    private static final Locale FORMAT_LOCALE;
    private static final int DECIMAL_DIGITS = 5;

    public static final Messages MESSAGE_C;
    public static final Messages MESSAGE_D;
    public static final Messages MESSAGE_E;
    public static final Messages MESSAGE_F;
    public static final Messages MESSAGE_G;
    public static final Messages MESSAGE_H;
    public static final Messages MESSAGE_I;
    public static final Messages MESSAGE_J;
    public static final Messages MESSAGE_K;
    public static final Messages MESSAGE_L;
    public static final Messages MESSAGE_M;
    public static final Messages MESSAGE_N;
    public static final Messages MESSAGE_O;
    public static final Messages MESSAGE_P;
    public static final Messages MESSAGE_Q;
    public static final Messages MESSAGE_R;
    public static final Messages MESSAGE_S;
    public static final Messages MESSAGE_T;
    public static final Messages MESSAGE_U;

    public static final String DATE_LABEL;
    public static final String PREFIX_LABEL;
    public static final String TITLE_LABEL;
    public static final String HEADER_LABEL;
    public static final String FOOTER_LABEL;
    public static final String EMPTY_PREFIX = "";
    public static final String EMPTY_SUFFIX = "";
    public static final String EMPTY_TEXT = "";
    public static final String NEWLINE = "\n";
    public static final String LINE_BREAK_SEQUENCE;
    public static final String SYSTEM_LINE_SEPARATOR;
    public static final String TAB = "\t";
    public static final String SEPARATOR_LABEL;

    public static final ImportFile NAME_COLUMN;
    public static final ImportFile TYPE_COLUMN;
    public static final ImportFile KIND_COLUMN;
    public static final ImportFile NUMBER_COLUMN;
    public static final ImportFile COUNT_COLUMN;
    public static final ImportFile INDEX_COLUMN;
    public static final ImportFile OFFSET_COLUMN;
    public static final ImportFile SIZE_COLUMN;
    public static final ImportFile WEIGHT_COLUMN;
    public static final ImportFile MISC_TYPE_R;
    public static final ImportFile SCALE_COLUMN;
    public static final ImportFile RATIO_COLUMN;
    public static final ImportFile GAIN_COLUMN;
    public static final ImportFile LOSS_COLUMN;
    public static final ImportFile START_COLUMN;
    public static final ImportFile END_COLUMN;
    public static final ImportFile LIMIT_COLUMN;
    public static final ImportFile MARGIN_COLUMN;
    public static final ImportFile OFFSET_ROW;
    public static final ImportFile TOTAL_ROW;
    public static final ImportFile AVERAGE_ROW;
    public static final ImportFile MINIMUM_ROW;
    public static final ImportFile MAXIMUM_ROW;
    public static final ImportFile RANGE_ROW;
    public static final ImportFile CENTER_ROW;
    public static final ImportFile BASE_ROW;
    public static final ImportFile HEIGHT_ROW;
    public static final ImportFile DEPTH_ROW;
    public static final ImportFile SPAN_ROW;
    public static final ImportFile LAYER_ROW;
    public static final ImportFile GROUP_ROW;
    public static final ImportFile ITEM_ROW;
    public static final ImportFile SECTION_ROW;
    public static final ImportFile BLOCK_ROW;
    public static final ImportFile CELL_ROW;
    public static final ImportFile STATE_ROW;
    public static final ImportFile MODE_ROW;
    public static final ImportFile STATUS_ROW;
    public static final ImportFile FLAG_ROW;
    public static final ImportFile YES_LABEL;
    public static final ImportFile NO_LABEL;
    public static final ImportFile DEFAULT_LABEL;
    public static final Session2[] PROJECTION_TYPES;
    private static final String[] STRINGS;

    static {
        // decodes the packed string table: length-prefixed chunks, each character XOR-ed with the block key
        String[] decoded = new String[134];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int position = -1;
        int key = 78;
        boolean lastBlock = false;
        while (true) {
            position++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '7';
            position = -1;
            key = 59;
            lastBlock = true;
        }
        STRINGS = decoded;

        DATE_LABEL = STRINGS[38];
        TITLE_LABEL = STRINGS[87];
        SEPARATOR_LABEL = STRINGS[26];
        HEADER_LABEL = STRINGS[51];
        FOOTER_LABEL = STRINGS[39];
        PREFIX_LABEL = STRINGS[98];
        LINE_BREAK_SEQUENCE = STRINGS[108];
        FORMAT_LOCALE = Locale.FRENCH;
        MESSAGE_C = new Messages(STRINGS[70]);
        MESSAGE_D = new Messages(STRINGS[21]);
        MESSAGE_E = new Messages(STRINGS[74]);
        MESSAGE_F = new Messages(STRINGS[3]);
        MESSAGE_G = new Messages(STRINGS[86]);
        MESSAGE_H = new Messages(STRINGS[107]);
        MESSAGE_I = new Messages(STRINGS[117]);
        MESSAGE_J = new Messages(STRINGS[22]);
        MESSAGE_K = new Messages(STRINGS[44]);
        MESSAGE_L = new Messages(STRINGS[55]);
        MESSAGE_M = new Messages(STRINGS[128]);
        MESSAGE_N = new Messages(STRINGS[35]);
        MESSAGE_O = new Messages(STRINGS[61]);
        MESSAGE_P = new Messages(STRINGS[13]);
        MESSAGE_Q = new Messages(STRINGS[28]);
        MESSAGE_R = new Messages(STRINGS[125]);
        MESSAGE_S = new Messages(STRINGS[46]);
        MESSAGE_T = new Messages(STRINGS[31]);
        MESSAGE_U = new Messages(STRINGS[89]);
        SYSTEM_LINE_SEPARATOR = System.lineSeparator();
        NAME_COLUMN = new ImportFile(STRINGS[115]);
        TYPE_COLUMN = new ImportFile(STRINGS[62]);
        KIND_COLUMN = new ImportFile(STRINGS[37]);
        NUMBER_COLUMN = new ImportFile(STRINGS[4]);
        COUNT_COLUMN = new ImportFile(STRINGS[5]);
        INDEX_COLUMN = new ImportFile(STRINGS[14]);
        OFFSET_COLUMN = new ImportFile(STRINGS[111]);
        SIZE_COLUMN = new ImportFile(STRINGS[99]);
        WEIGHT_COLUMN = new ImportFile(STRINGS[88]);
        MISC_TYPE_R = new ImportFile(STRINGS[10]);
        SCALE_COLUMN = new ImportFile(STRINGS[120]);
        RATIO_COLUMN = new ImportFile(STRINGS[90]);
        GAIN_COLUMN = new ImportFile(STRINGS[133]);
        LOSS_COLUMN = new ImportFile(STRINGS[18]);
        START_COLUMN = new ImportFile(STRINGS[2]);
        END_COLUMN = new ImportFile(STRINGS[11]);
        LIMIT_COLUMN = new ImportFile(STRINGS[73]);
        MARGIN_COLUMN = new ImportFile(STRINGS[97]);
        OFFSET_ROW = new ImportFile(STRINGS[40]);
        TOTAL_ROW = new ImportFile(STRINGS[129]);
        AVERAGE_ROW = new ImportFile(STRINGS[45]);
        MINIMUM_ROW = new ImportFile(STRINGS[71]);
        MAXIMUM_ROW = new ImportFile(STRINGS[43]);
        RANGE_ROW = new ImportFile(STRINGS[103]);
        CENTER_ROW = new ImportFile(STRINGS[19]);
        BASE_ROW = new ImportFile(STRINGS[25]);
        HEIGHT_ROW = new ImportFile(STRINGS[57]);
        DEPTH_ROW = new ImportFile(STRINGS[92]);
        SPAN_ROW = new ImportFile(STRINGS[49]);
        LAYER_ROW = new ImportFile(STRINGS[131]);
        GROUP_ROW = new ImportFile(STRINGS[1]);
        ITEM_ROW = new ImportFile(STRINGS[12]);
        SECTION_ROW = new ImportFile(STRINGS[67]);
        BLOCK_ROW = new ImportFile(STRINGS[93]);
        CELL_ROW = new ImportFile(STRINGS[91]);
        STATE_ROW = new ImportFile(STRINGS[112]);
        MODE_ROW = new ImportFile(STRINGS[81]);
        STATUS_ROW = new ImportFile(STRINGS[0]);
        FLAG_ROW = new ImportFile(STRINGS[101]);
        YES_LABEL = new ImportFile(STRINGS[122]);
        NO_LABEL = new ImportFile(STRINGS[17]);
        DEFAULT_LABEL = Environment.isWindows() ? YES_LABEL : NO_LABEL;
        PROJECTION_TYPES = new Session2[]{Session2.DEFAULT};
    }

    private ExportUtil() {
    }

    public static boolean exportXml(File file, Document2 model, Transform transform) {
        String flag = ReportContext.onRadiusChanged();
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(STRINGS[23]);
            document.appendChild(root);
            if (model instanceof Group group) {
                group.forEachGroup((Consumer<Group>) child -> {
                    root.appendChild(document.createElement(child.getName()));
                });
            }
            Iterator<AudioSettings> iterator = Group.elementsOf(model).iterator();
            // with the context flag set the first element is taken without a hasNext check
            boolean checkNext = flag == null;
            while (!checkNext || iterator.hasNext()) {
                checkNext = true;
                root.appendChild(document.createElement(iterator.next().getLayerName()));
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(STRINGS[113], STRINGS[102]);
            transformer.setOutputProperty(STRINGS[121], "");
            return true;
        } catch (ParserConfigurationException | TransformerException e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
            return false;
        }
    }

    private static Charset defaultCharset() {
        return Charset.forName(STRINGS[41]);
    }

    public static BufferedWriter newWriter(Path path) throws IOException {
        File file = toFile2(path);
        Charset charset = defaultCharset();
        return new BufferedWriter(new FileWriter(file, charset));
    }

    private static File toFile2(Path path) {
        return TYPE_COLUMN.applyTo(path, true).toFile();
    }

    public static BufferedReader newReader(Path path) throws IOException {
        File file = toFile2(path);
        Charset charset = defaultCharset();
        return new BufferedReader(new FileReader(file, charset));
    }

    public static List<String> readAllLines(Path path) throws IOException {
        return Files.readAllLines(path, defaultCharset());
    }

    public static boolean writeAllGroups(Path rootPath, Map<String, List<AudioSettings>> data) {
        String flag = ReportContext.onRadiusChanged();
        Iterator<Map.Entry<String, List<AudioSettings>>> iterator = data.entrySet().iterator();
        boolean checkNext = flag == null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            Map.Entry<String, List<AudioSettings>> entry = iterator.next();
            String key = entry.getKey();
            List<AudioSettings> value = entry.getValue();
            AppLog.logger.info(STRINGS[32], key);
            if (!FileWriterHelper.write(rootPath, key, value, CopyMode.INSTANCE)) {
                AppLog.logger.error(STRINGS[29], key);
                return false;
            }
        }
        return true;
    }

    public static void putFormatted(EntrySource source, Object value, Map<EntrySource, String> map) {
        Locale locale = FORMAT_LOCALE;
        int digits = 5;
        String text = formatValue(value, locale, digits);
        map.put(source, text);
    }

    public static String formatValue(Object val, Locale loc, int pr) {
        String flag = ReportContext.onRadiusChanged();
        if (val == null) {
            return null;
        }
        String text;
        found: {
            if (val instanceof Measurement2<?> measurement) {
                text = formatQuantity(measurement, loc, pr);
                if (flag == null) {
                    break found;
                }
            }
            if (val instanceof Color color) {
                text = NumberUtils.formatColor(color);
                if (flag == null) {
                    break found;
                }
            }
            if (val instanceof Number number) {
                if (NumberUtils.isIntegral(number)) {
                    text = number.toString();
                    if (flag == null) {
                        break found;
                    }
                }
                text = NumberFormatter.format(number, pr, 1, loc);
                if (flag == null) {
                    break found;
                }
            }
            if (val instanceof DisplayValue displayValue) {
                text = displayValue.toString();
                if (flag == null) {
                    break found;
                }
            }
            if (val instanceof String string) {
                return string;
            }
            if (val instanceof Boolean || val instanceof Path || val.getClass().isEnum()) {
                return val.toString();
            }
            AppLog.logger.error(STRINGS[8], val);
            text = val.toString();
        }
        return CollectionUtils.sanitize(text);
    }

    private static String formatQuantity(Measurement2<?> measurement, Locale locale, int digits) {
        String flag = ReportContext.onRadiusChanged();
        UnitKind kind = measurement.getKind();
        String text;
        // with the context flag set every case falls through to the plain format
        switch (kind) {
            case ANGLE:
                text = measurement.to(AngleUnit.RADIAN).format(digits, locale);
                if (flag == null) {
                    return text;
                }
            case LENGTH:
                text = measurement.to(LengthUnit.METRE).format(digits, locale);
                if (flag == null) {
                    return text;
                }
            case SURFACE:
                text = measurement.to(AreaUnit.METRE2).format(digits, locale);
                if (flag == null) {
                    return text;
                }
            case TIME:
                text = measurement.to(LengthUnit2.SECONDS).format(digits, locale);
                if (flag == null) {
                    return text;
                }
            case VOLUME:
                text = measurement.to(VolumeUnit.METRE3).format(digits, locale);
                if (flag == null) {
                    return text;
                }
            default:
                return measurement.format(digits, locale);
        }
    }

    public static Map<String, List<AudioSettings>> groupByName(Document2 audioDocument) {
        return groupByNameList(Group.elementsOf(audioDocument));
    }

    public static Map<String, List<AudioSettings>> groupByNameList(List<AudioSettings> elements) {
        String flag = ReportContext.onRadiusChanged();
        Map<String, List<AudioSettings>> map = new HashMap<>();
        if (elements != null) {
            Iterator<AudioSettings> iterator = elements.iterator();
            boolean checkNext = flag == null;
            while (!checkNext || iterator.hasNext()) {
                checkNext = true;
                AudioSettings element = iterator.next();
                String key = element.getLayerName();
                List<AudioSettings> bucket = map.get(key);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    map.put(key, bucket);
                }
                bucket.add(element);
            }
        }
        return map;
    }

    public static boolean exportReport(File file, Document2 model, ArrayList<Color> colors, Transform transform) {
        List<String> lines = new ArrayList<>();
        Application bus = Application.getInstance();
        String first = bus.name();
        String second = bus.version();
        lines.add(STRINGS[75] + first + STRINGS[64] + second + "");
        lines.add("");
        DateFormat format = new SimpleDateFormat(STRINGS[82]);
        lines.add(format.format(new Date()));
        lines.add(STRINGS[66]);
        lines.add(STRINGS[9]);
        lines.add(STRINGS[20]);
        lines.add(STRINGS[36]);
        lines.add(STRINGS[50]);
        lines.add("" + model.getName());
        model.appendReport(lines, 0, model, colors, transform);
        lines.add(STRINGS[68]);
        lines.add(STRINGS[130]);
        lines.add("");
        String text = String.join("\n", lines);

        try {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write(text);
            }
            return true;
        } catch (IOException e) {
            AppLog.logger.error(STRINGS[33] + AppLog.stackTrace(e));
            return false;
        }
    }

    public static boolean isSpecialType(Session2 type) {
        return FileType.MSZ.equals(type) || FileType.VSZ.equals(type);
    }

    /** Whether the format's files keep the scene's axes (y up): the OBJ models. */
    public static boolean usesOption(ExportFormat type) {
        return type == FileType.OBJ;
    }

    public static boolean isSupportedType(FileFilter2 matcher) {
        return FileType.MSZ.matches(matcher) || FileType.MSZ2.matches(matcher) || FileType.VSZ.matches(matcher);
    }

    public static boolean exportReportDefault(File file, Document2 model, Transform transform) {
        ArrayList<Color> colors = new ArrayList<>(64);
        colors.add(null);
        return exportReport(file, model, colors, transform);
    }

    public static void exportDetailed(File file, Document2 model, Transform transform, boolean detailed) {
        writeDetailedReport(file, model, transform, detailed);
    }

    public static boolean writeDetailedReport(File file, Document2 model, Transform transform, boolean detailed) {
        String flag = ReportContext.onRadiusChanged();
        SimpleDateFormat format = new SimpleDateFormat(STRINGS[126]);
        List<String> lines = new ArrayList<>();
        String version = AppPaths2.getDefaultName();
        AppPaths2 paths = AppPaths2.getInstance();
        if (paths != null) {
            version = paths.getName() + "" + paths.getVersion();
        }
        lines.add(STRINGS[52]);
        lines.add(STRINGS[65] + Application.getInstance().name());
        lines.add(STRINGS[42]);
        lines.add(STRINGS[48]);
        lines.add(STRINGS[118] + format.format(new Date()));
        lines.add(STRINGS[123] + version);
        lines.add(STRINGS[34]);
        lines.add(STRINGS[109]);
        model.appendDetails(lines, 0, model, transform, STRINGS[110], detailed);
        boolean written = false;
        String text = String.join("\n", lines);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(text);
            written = true;
        } catch (IOException e) {
            AppLog.logger.error(STRINGS[53] + AppLog.stackTrace(e));
        }

        boolean segmentsWritten = true;
        Group parent = null;
        List<Mesh> meshes = new ArrayList<>();
        if (model instanceof Mesh) {
            parent = ((Mesh) model).getParentGroup();
            meshes.add((Mesh) model);
        } else if (model instanceof Group group) {
            group.forEachElement(element -> {
                if (element instanceof Mesh) {
                    meshes.add((Mesh) element);
                }
            });
            parent = group;
        }

        if (!CollectionUtils.isEmpty(meshes) && parent != null) {
            String separator = TAB;
            String wrapper = EMPTY_TEXT;
            boolean hasSegments = false;
            List<String> segmentLines = new ArrayList<>();
            segmentLines.add(STRINGS[69]);
            segmentLines.add(STRINGS[132] + Application.getInstance().name());
            segmentLines.add(STRINGS[59]);
            segmentLines.add(STRINGS[100]);
            segmentLines.add(STRINGS[105] + format.format(new Date()));
            segmentLines.add(STRINGS[94] + version);
            segmentLines.add(STRINGS[54]);
            Iterator<Mesh> iterator = meshes.iterator();
            boolean checkNext = flag == null;
            while (!checkNext || iterator.hasNext()) {
                checkNext = true;
                Mesh mesh = iterator.next();
                if (!mesh.isExportable() && flag == null) {
                    continue;
                }
                List<?> outline = mesh.getOutline(false);
                if (CollectionUtils.isEmpty(outline)) {
                    continue;
                }
                if (outline.size() < 2 && flag == null) {
                    continue;
                }
                hasSegments = true;
                String relativePath = mesh.getParentGroup().getPath().relativeTo(parent.getPath());
                String name = mesh.getName().replaceAll(" ", "");
                String line = STRINGS[16] + name + separator + STRINGS[30] + wrapper + relativePath + wrapper;
                String description = stripNewlines(mesh.getDescription());
                if (!CollectionUtils.isBlank(description)) {
                    String cleaned = description.replace(wrapper, "");
                    line = line + separator + STRINGS[116] + wrapper + cleaned + wrapper;
                }
                segmentLines.add(line);
                int segmentCount = outline.size() + (mesh.isClosed() ? 1 : 0);
                int index = 0;
                boolean checkBound = flag == null;
                while (!checkBound || index < segmentCount - 1) {
                    checkBound = true;
                    Point32 start = new Point32((Tuple3f) outline.get(index));
                    Point32 end = new Point32((Tuple3f) outline.get((index + 1) % outline.size()));
                    String from = formatPoint(start, mesh.getConfigKey(), transform, null);
                    String to = formatPoint(end, mesh.getConfigKey(), transform, null);
                    String width = formatScaledDouble(2.0F * mesh.getRadius(false), transform);
                    segmentLines.add(STRINGS[119] + separator + STRINGS[56] + from + separator + STRINGS[47] + to
                            + separator + STRINGS[96] + wrapper + width + wrapper);
                    index++;
                }
            }
            if (hasSegments) {
                String basePath = PathUtil.removeExtension(file.getAbsolutePath());
                File segmentFile = new File(basePath + STRINGS[24]);
                String segmentText = String.join("\n", segmentLines);
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(segmentFile))) {
                    writer.write(segmentText);
                } catch (IOException e) {
                    AppLog.logger.error(STRINGS[95] + AppLog.stackTrace(e));
                    segmentsWritten = false;
                }
            }
        }

        return written && segmentsWritten;
    }

    public static String formatString(String name, int index, Document2 model, boolean withPrefix) {
        String text = "" + CollectionUtils.normalize(!CollectionUtils.isBlank(name) ? name : AudioSettings.defaultName(index));
        if (withPrefix && model instanceof Group) {
            text = ((Group) model).namePrefix(model, withPrefix) + text;
        }
        return text.replaceAll(" ", "");
    }

    public static String stripNewlines(String text) {
        return text != null ? CollectionUtils.normalize(text.replace("\n", "")) : "";
    }

    public static String formatPoint(Point32 point, ConfigKey configKey, Transform transform, String label) {
        Point32 transformed = Vectors.transform(new Point32(point), transform);
        float x = (float) transformed.x * 1000.0F;
        float y = (float) transformed.y * 1000.0F;
        float z = (float) transformed.z * 1000.0F;
        String xText = String.format(Locale.US, STRINGS[76], Float.valueOf(x));
        String yText = String.format(Locale.US, STRINGS[127], Float.valueOf(y));
        String zText = String.format(Locale.US, STRINGS[127], Float.valueOf(z));
        String suffix = !CollectionUtils.isBlank(label) ? STRINGS[114] + label : "";
        String result = STRINGS[85] + xText + STRINGS[104] + yText + STRINGS[58] + zText + STRINGS[79] + suffix;
        if (Diagnostics.getActive() != null) {
            ReportContext.trace("");
        }
        return result;
    }

    public static String formatVector(Matrix4 matrix, Transform transform, ConfigKey configKey) {
        Transform combined = MatrixFactory.compose(new Object[]{transform, matrix});
        Transform placed = MatrixFactory.multiply(new Transform[]{configKey.getTransform(false), combined});
        return Vectors.format(new Matrix4(placed), true, false);
    }

    /** A number text formatted as {@link #formatDouble(double)}; any other text as it is. */
    public static String formatDouble(String text) {
        try {
            return formatDouble(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            return text;
        }
    }

    public static String formatDouble(double value) {
        double rounded = CollectionUtils.round(value);
        return String.format(Locale.US, STRINGS[127], Double.valueOf(rounded)) + STRINGS[106];
    }

    public static String formatScaledDouble(double value, Transform transform) {
        double scaled = (transform != null ? transform.getScale() : 1.0) * value * 1000.0;
        return String.format(Locale.US, STRINGS[127], Double.valueOf(scaled)) + STRINGS[15];
    }

    public static String unitSymbol(String unit) {
        String flag = ReportContext.onRadiusChanged();
        String upper = unit.toUpperCase();
        if (upper.equals(STRINGS[83])) {
            return STRINGS[60];
        }
        if (upper.equals(STRINGS[7])) {
            return flag == null ? STRINGS[6] : STRINGS[60];
        }
        if (upper.equals(STRINGS[6])) {
            return flag == null ? STRINGS[77] : STRINGS[60];
        }
        return STRINGS[60];
    }

    public static boolean writeAllNamed(Path p, Map<String, List<AudioSettings>> named) {
        String flag = ReportContext.onRadiusChanged();
        Iterator<Map.Entry<String, List<AudioSettings>>> iterator = named.entrySet().iterator();
        boolean checkNext = flag == null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            Map.Entry<String, List<AudioSettings>> entry = iterator.next();
            if (!writeLayerFile(p, entry.getKey(), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    public static boolean writeAllCsv(Path p, Map<String, List<AudioSettings>> named) {
        String flag = ReportContext.onRadiusChanged();
        Iterator<Map.Entry<String, List<AudioSettings>>> iterator = named.entrySet().iterator();
        boolean checkNext = flag == null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            Map.Entry<String, List<AudioSettings>> entry = iterator.next();
            if (!writeLayerText(p, entry.getKey(), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    public static boolean backupFile(File backupDir, Path srcFilePath) {
        Path destFilePath = backupDir.toPath().resolve(STRINGS[84]);
        if (!CollectionUtils.isMissing(srcFilePath) && srcFilePath.toFile().exists()) {
            if (!PathUtil.createDirectories(destFilePath, true)) {
                return false;
            }
            int status = ConsoleReader.execute(srcFilePath.toString(), backupDir.toString(), destFilePath.toString());
            return status == 0;
        }
        AppLog.logger.error(STRINGS[63] + String.valueOf(srcFilePath));
        return false;
    }

    public static boolean writeLayerFile(Path p, String layer, List<AudioSettings> audios) {
        String flag = ReportContext.onRadiusChanged();
        if (audios.isEmpty()) {
            return true;
        }
        AudioSettings first = audios.get(0);
        if (!first.hasLayerFile()) {
            return true;
        }
        File file = p.resolve(NAME_COLUMN.toFileName(layer, true)).toFile();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            String prefix = ReportFooter.INSTANCE.prefix();
            String date = DateFormatter.now();
            writer.write(prefix + STRINGS[72] + date + "\n");
            writer.write(ReportFooter.INSTANCE.prefix() + CollectionUtils.join("\t", first.getColumnNames()) + STRINGS[124]);
            Iterator<AudioSettings> iterator = audios.iterator();
            boolean checkNext = flag == null;
            while (!checkNext || iterator.hasNext()) {
                checkNext = true;
                iterator.next().writeLayer(writer);
            }
        } catch (IOException e) {
            AppLog.logger.error(STRINGS[27] + AppLog.stackTrace(e));
            return false;
        }
        return true;
    }

    public static boolean writeLayerText(Path p, String layer, List<AudioSettings> audios) {
        String flag = ReportContext.onRadiusChanged();
        if (audios.isEmpty()) {
            return true;
        }
        AudioSettings first = audios.get(0);
        if (!first.hasTextFile()) {
            return true;
        }
        File file = p.resolve(KIND_COLUMN.toFileName(layer, true)).toFile();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(ReportFooter.INSTANCE.prefix() + ReportFooter.INSTANCE.format(STRINGS[80], DateFormatter.now()) + "\n");
            writer.write("\n");
            Iterator<AudioSettings> iterator = audios.iterator();
            boolean checkNext = flag == null;
            while (!checkNext || iterator.hasNext()) {
                checkNext = true;
                iterator.next().writeText(writer);
            }
        } catch (IOException e) {
            AppLog.logger.error(STRINGS[78] + AppLog.stackTrace(e));
            return false;
        }
        return true;
    }

    public static boolean exportElements(File file, Document2 model, Transform transform) {
        String flag = ReportContext.onRadiusChanged();
        try (ExportStream stream = new ExportStream(file)) {
            List<AudioSettings> elements = Group.elementsOf(model);
            if (elements != null) {
                Iterator<AudioSettings> iterator = elements.iterator();
                boolean checkNext = flag == null;
                while (!checkNext || iterator.hasNext()) {
                    checkNext = true;
                    iterator.next().export(stream, transform);
                }
            }
        } catch (IOException e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
            return false;
        }
        return true;
    }

    public static boolean exportWithFlag(File file, Document2 model, Transform transform, boolean detailed) {
        return writeDetailedReport(file, model, transform, detailed);
    }

    public static boolean exportUnsupported(File file, Document2 model, Transform transform) {
        return false;
    }
}
