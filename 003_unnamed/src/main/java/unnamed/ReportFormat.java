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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.apache.logging.log4j.Logger;
import org.jogamp.vecmath.Tuple3f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Transform3;

/**
 * Formatting, report and export helpers for {@link Balance} trees.
 */
public class ReportFormat {

    /** Decoded string table. */
    private static final String[] strings;

    /*
     * Decodes the string table. Each source holds chunks whose length is
     * stored in the character right before them; the first chunk length is fixed.
     */
    static {
        String[] table = new String[134];
        int count = 0;
        String[] sources = {"", ""};
        int[] keys = {107, 79};
        int[] firstLengths = {3, 4};
        int[] masks = {106, 64, 63, 86, 28, 110, 11};

        for (int part = 0; part < sources.length; part++) {

            String source = sources[part];
            int length = source.length();
            int chunkLength = firstLengths[part];
            int position = -1;

            while (true) {

                position++;
                if (source.isEmpty()) break;

                char[] chars = source.substring(position, position + chunkLength).toCharArray();

                int index = 0;

                do {
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ masks[index % 7]));
                    index++;
                } while (index < chars.length);

                table[count++] = new String(chars).intern();

                position += chunkLength;

                if (position >= length) {
                    break;
                }

                chunkLength = source.charAt(position);
            }
        }

        strings = table;
    }

    /** Default locale used for report generation. */
    private static final Locale frenchLocale = Locale.FRENCH;

    /** Default numeric precision used for report output. */
    private static final int defaultPrecision = 5;

    public static final Messages unitLength = new Messages(strings[35]);

    public static final Messages unitArea = new Messages(strings[2]);

    public static final Messages unitVolume = new Messages(strings[43]);

    public static final Messages unitTime = new Messages(strings[104]);

    public static final Messages unitMass = new Messages(strings[126]);

    public static final Messages unitAngle = new Messages(strings[54]);

    public static final Messages unitPercent = new Messages(strings[102]);

    public static final Messages unitSurface = new Messages(strings[82]);

    public static final Messages unitSpeed = new Messages(strings[23]);

    public static final Messages unitDensity = new Messages(strings[97]);

    public static final Messages unitPressure = new Messages(strings[39]);

    public static final Messages unitForce = new Messages(strings[128]);

    public static final Messages unitEnergy = new Messages(strings[95]);

    public static final Messages unitPower = new Messages(strings[114]);

    public static final Messages unitTemperature = new Messages(strings[73]);

    public static final Messages unitFlow = new Messages(strings[42]);

    public static final Messages unitRatio = new Messages(strings[107]);

    public static final Messages unitCount = new Messages(strings[122]);

    public static final Messages unitAngleRate = new Messages(strings[47]);

    public static final String xmlRootTag = strings[50];

    public static final String xmlAttrName = strings[36];
    public static final String xmlAttrValue = strings[38];

    public static final String xmlNodeName = strings[127];
    public static final String xmlTextName = strings[22];

    /** Empty and spacing strings. */
    public static final String emptyText = "";
    public static final String blankText = "";
    public static final String spaceText = "";
    public static final String newlineText = "\n";

    public static final String headerLabel =
            strings[99];
    /** Platform newline separator. */
    public static final String lineSeparator =
            System.lineSeparator();
    public static final String tabText = "\t";
    public static final String footerLabel =
            strings[129];

    /** File type of the data files written by {@link #writeDataFile}. */
    public static final FileType dataFileType =
            new FileType(strings[0]);

    /** File type used to resolve reader and writer paths. */
    public static final FileType ioFileType =
            new FileType(strings[116]);

    /** File type of the text files written by {@link #writeTextFile}. */
    public static final FileType textFileType =
            new FileType(strings[27]);

    public static final FileType fourthFileType = new FileType(strings[62]);
    public static final FileType fifthFileType = new FileType(strings[75]);
    public static final FileType sixthFileType = new FileType(strings[80]);
    public static final FileType seventhFileType = new FileType(strings[117]);
    public static final FileType eighthFileType = new FileType(strings[59]);
    public static final FileType ninthFileType = new FileType(strings[7]);
    public static final FileType tenthFileType = new FileType(strings[3]);
    public static final FileType eleventhFileType = new FileType(strings[78]);
    public static final FileType twelfthFileType = new FileType(strings[17]);
    public static final FileType thirteenthFileType = new FileType(strings[77]);
    public static final FileType fourteenthFileType = new FileType(strings[52]);
    public static final FileType fifteenthFileType = new FileType(strings[28]);
    public static final FileType sixteenthFileType = new FileType(strings[87]);
    public static final FileType seventeenthFileType = new FileType(strings[63]);
    public static final FileType eighteenthFileType = new FileType(strings[11]);
    public static final FileType nineteenthFileType = new FileType(strings[19]);
    public static final FileType twentiethFileType = new FileType(strings[105]);
    public static final FileType twentyFirstFileType = new FileType(strings[16]);
    public static final FileType twentySecondFileType = new FileType(strings[71]);
    public static final FileType twentyThirdFileType = new FileType(strings[33]);
    public static final FileType twentyFourthFileType = new FileType(strings[14]);
    public static final FileType twentyFifthFileType = new FileType(strings[118]);
    public static final FileType twentySixthFileType = new FileType(strings[48]);
    public static final FileType twentySeventhFileType = new FileType(strings[94]);
    public static final FileType twentyEighthFileType = new FileType(strings[68]);
    public static final FileType twentyNinthFileType = new FileType(strings[79]);
    public static final FileType thirtiethFileType = new FileType(strings[81]);
    public static final FileType thirtyFirstFileType = new FileType(strings[34]);
    public static final FileType thirtySecondFileType = new FileType(strings[133]);
    public static final FileType thirtyThirdFileType = new FileType(strings[37]);
    public static final FileType thirtyFourthFileType = new FileType(strings[29]);
    public static final FileType thirtyFifthFileType = new FileType(strings[58]);
    public static final FileType thirtySixthFileType = new FileType(strings[110]);
    public static final FileType thirtySeventhFileType = new FileType(strings[74]);
    public static final FileType thirtyEighthFileType = new FileType(strings[111]);
    public static final FileType thirtyNinthFileType = new FileType(strings[72]);
    public static final FileType defaultSystemFileType = new FileType(strings[123]);
    public static final FileType otherSystemFileType = new FileType(strings[24]);

    /** File type chosen for the running platform. */
    public static final FileType platformFileType = Platform.isDefaultSystem() ? defaultSystemFileType : otherSystemFileType;

    public static final ImportCache[] unitTypes = {
            ImportCache.standard
    };

    private ReportFormat() {}

    // ---------- IO ----------

    /**
     * Builds an XML document from the element names of the source and
     * prepares a transformer; the file itself is not written.
     */
    public static boolean writeXml(
            File file,
            ChangeEvent2 source,
            Matrix4 matrix
    ) {

        try {

            DocumentBuilderFactory dbf =
                    DocumentBuilderFactory.newInstance();

            DocumentBuilder db =
                    dbf.newDocumentBuilder();

            Document doc = db.newDocument();
            Element root = doc.createElement(strings[130]);
            doc.appendChild(root);

            if (source instanceof Balance balance) {
                balance.forEachCell(item ->
                        root.appendChild(
                                doc.createElement(item.label())
                        )
                );
            }

            for (GroupItem2 item :
                    Balance.childrenOf(source)) {

                root.appendChild(
                        doc.createElement(item.key())
                );
            }

            Transformer transformer =
                    TransformerFactory.newInstance()
                            .newTransformer();

            transformer.setOutputProperty(strings[61], strings[96]);
            transformer.setOutputProperty(strings[90], blankText);

            return true;

        } catch (
                ParserConfigurationException |
                TransformerException e
        ) {

            AppLog.logger.debug(AppLog.stackTrace(e));

            return false;
        }
    }

    /**
     * Returns the charset used for the reader and writer helpers.
     *
     * @return charset instance
     */
    private static Charset charset() {

        return Charset.forName(strings[46]);
    }

    /**
     * Opens a buffered writer using the provided file path.
     *
     * @param path target file path
     * @return buffered writer instance
     * @throws IOException if IO fails
     */
    public static BufferedWriter openWriter(Path path) throws IOException {

        File file = resolveFile(path);

        Charset cs = charset();

        return new BufferedWriter(new FileWriter(file, cs));
    }

    /**
     * Resolves a file path through {@link #ioFileType}.
     *
     * @param path path to resolve
     * @return resolved {@link File}
     */
    private static File resolveFile(Path path) {

        return ioFileType.resolve(path, true)
                .toFile();
    }

    /**
     * Opens a buffered reader using the provided file path.
     *
     * @param path source file path
     * @return buffered reader instance
     * @throws IOException if IO fails
     */
    public static BufferedReader openReader(Path path) throws IOException {

        File file = resolveFile(path);

        Charset cs = charset();

        return new BufferedReader(new FileReader(file, cs));
    }

    /**
     * Reads all lines of the given path.
     *
     * @param path file path
     * @return list of lines
     * @throws IOException if IO fails
     */
    public static List<String> readLines(Path path) throws IOException {

        Charset cs = charset();

        return Files.readAllLines(path, cs);
    }

    /**
     * Writes every group of the map through {@link FileGroupWriter}.
     *
     * @param path output directory
     * @param grouped grouped data
     * @return {@code true} if all exports succeeded
     */
    public static boolean writeFilesByKey(Path path, Map<String, List<GroupItem2>> grouped) {

        for (Map.Entry<String, List<GroupItem2>> entry :
                grouped.entrySet()) {

            String key = entry.getKey();

            List<GroupItem2> items =
                    entry.getValue();

            AppLog.logger.info(strings[18], key);

            if (!FileGroupWriter.writeGroup(
                    path,
                    key,
                    items,
                    ConflictMode.standard
            )) {

                AppLog.logger.error(strings[91], key);

                return false;
            }
        }

        return true;
    }

    // ---------- MANIPULATION ----------

    /**
     * Formats the value with the default locale and precision
     * and stores it in the map.
     *
     * @param action map key
     * @param value value to format
     * @param target destination map
     */
    public static void putFormatted(
            Action2 action,
            Object value,
            Map<Action2, String> target
    ) {

        target.put(action, formatValue(
                value,
                frenchLocale,
                defaultPrecision
        ));
    }

    /**
     * Routes object formatting based on runtime type.
     *
     * @param value input value
     * @param locale locale for formatting
     * @param precision decimal precision
     * @return formatted string representation
     */
    public static String formatValue(
            Object value,
            Locale locale,
            int precision
    ) {

        if (value == null) return null;

        String out;

        if (value instanceof Measure<?> q) {

            out = formatQuantity(q, locale, precision);

        } else if (value instanceof Color c) {

            out = ColorUtils.hex(c);

        } else if (value instanceof Number num) {

            out = ColorUtils.isWhole(num)
                    ? num.toString()
                    : NumberFormats.formatNumber(
                    num,
                    precision,
                    1,
                    locale
            );

        } else if (value instanceof Attribute a) {

            out = a.toString();

        } else if (value instanceof String s) {

            return s;

        } else if (
                value instanceof Boolean ||
                        value instanceof Path ||
                        value.getClass().isEnum()
        ) {

            return value.toString();

        } else {

            AppLog.logger.error(strings[53], value);

            out = value.toString();
        }

        return CollectionUtils.nullToEmpty(out);
    }

    /**
     * Formats a {@link Measure} in the display unit of its kind.
     *
     * @param quantity quantity instance
     * @param locale locale format
     * @param precision decimal precision
     * @return formatted string
     */
    private static String formatQuantity(
            Measure<?> quantity,
            Locale locale,
            int precision
    ) {

        return switch (quantity.kind()) {

            case LENGTH ->
                    quantity.in(Unit.METRE)
                            .format(precision, locale);

            case SURFACE ->
                    quantity.in(AreaUnit.METRE2)
                            .format(precision, locale);

            case VOLUME ->
                    quantity.in(VolumeUnit.METRE3)
                            .format(precision, locale);

            case TIME ->
                    quantity.in(DurationUnit.SECONDS)
                            .format(precision, locale);

            case ANGLE ->
                    quantity.in(AngleUnit.RADIAN)
                            .format(precision, locale);

            default ->
                    quantity.format(precision, locale);
        };
    }

    // ---------- IMPORT ----------

    /**
     * Groups the children of the instance by key.
     *
     * @param instance parent instance
     * @return grouped map
     */
    public static Map<String, List<GroupItem2>> groupByName(
            ChangeEvent2 instance
    ) {

        List<GroupItem2> children =
                Balance.childrenOf(instance);

        return groupByName(children);
    }

    /**
     * Groups provided items by key.
     *
     * @param items object list
     * @return grouped map
     */
    public static Map<String, List<GroupItem2>> groupByName(
            List<GroupItem2> items
    ) {
        Map<String, List<GroupItem2>> result =
                new HashMap<>();

        if (items == null) return result;

        for (GroupItem2 item : items) {

            String name = item.key();

            List<GroupItem2> bucket =
                    result.get(name);

            if (bucket == null) {

                bucket = new ArrayList<>();

                result.put(name, bucket);
            }

            bucket.add(item);
        }

        return result;
    }

    // ---------- REPORT ----------

    /**
     * Writes a textual report of the instance tree.
     *
     * @param file destination file
     * @param instance root of tree structure
     * @param colors colors passed to the tree traversal
     * @param matrix transformation matrix
     * @return {@code true} if the file was written
     */
    public static boolean writeReport(
            File file,
            ChangeEvent2 instance,
            ArrayList<Color> colors,
            Matrix4 matrix
    ) {

        List<String> lines = new ArrayList<>();
        Application app = Application.current();
        String name = app.name();
        String tollerance = app.version();

        lines.add(strings[10] + name + strings[106] + tollerance + blankText);
        lines.add(blankText);

        DateFormat formatter =
                new SimpleDateFormat(strings[88]);

        Date currentDate = new Date();
        String formattedDate = formatter.format(currentDate);

        lines.add(formattedDate);
        lines.add(strings[93]);
        lines.add(strings[76]);
        lines.add(strings[85]);
        lines.add(strings[26]);
        lines.add(strings[25]);
        lines.add(blankText + instance.label());

        instance.collect(
                lines,
                0,
                instance,
                colors,
                matrix
        );

        lines.add(strings[67]);
        lines.add(strings[41]);
        lines.add(blankText);

        String data = String.join(newlineText, lines);

        try (BufferedWriter writer =
                     new BufferedWriter(new FileWriter(file))) {

            writer.write(data);

            return true;

        } catch (IOException e) {

            Logger logger = AppLog.logger;
            String text = AppLog.stackTrace(e);
            logger.error(strings[13] + text);

            return false;
        }
    }

    /**
     * Writes the report with a color list holding a single {@code null} entry.
     *
     * @param file destination file
     * @param instance instance root
     * @param matrix transformation matrix
     * @return {@code true} if the file was written
     */
    public static boolean writeReportDefault(
            File file,
            ChangeEvent2 instance,
            Matrix4 matrix
    ) {

        ArrayList<Color> colors =
                new ArrayList<>(64);

        colors.add(null);

        return writeReport(
                file,
                instance,
                colors,
                matrix
        );
    }

    public static void writeReportVoid(
            File file,
            ChangeEvent2 root,
            Matrix4 rootCoordinate,
            boolean AB
    ) {

        writeFullReport(
                file,
                root,
                rootCoordinate,
                AB
        );
    }

    /**
     * Writes the full report of the instance tree and, when the tree holds
     * {@link Unit2} nodes with at least two points, a second file with one
     * line per segment next to it.
     *
     * @param file destination file
     * @param instance root instance
     * @param coordinate coordinate matrix
     * @param AB export mode flag
     * @return {@code true} if all write operations succeeded
     */
    public static boolean writeFullReport(
            File file,
            ChangeEvent2 instance,
            Matrix4 coordinate,
            boolean AB
    ) {

        SimpleDateFormat formatter =
                new SimpleDateFormat(strings[124]);

        List<String> lines = new ArrayList<>();
        String fileName = AppPaths2.defaultPath();
        AppPaths2 paths = AppPaths2.current();

        if (
                paths != null
        ) {

            fileName = paths.base() + blankText + paths.tail();
        }

        lines.add(strings[40]);

        String tollerance = Application.current().name();

        lines.add(strings[32] + tollerance);
        lines.add(strings[84]);
        lines.add(strings[44]);

        String formattedDate = formatter.format(new Date());

        lines.add(strings[21] + formattedDate);

        lines.add(strings[66] + fileName);

        lines.add(strings[70]);
        lines.add(strings[51]);

        instance.collect(
                lines,
                0,
                instance,
                coordinate,
                strings[83],
                AB
        );

        boolean unitSucc = false;

        String data = String.join(newlineText, lines);

        try (BufferedWriter writer =
                     new BufferedWriter(new FileWriter(file))) {

            writer.write(data);

            unitSucc = true;

        } catch (IOException e) {

            Logger logger = AppLog.logger;
            String text = AppLog.stackTrace(e);
            logger.error(strings[121] + text);
        }

        boolean extruseSUucc = true;

        Balance pp = null;

        List<Unit2> list =
                new ArrayList<>();

        if (instance instanceof Unit2 unit) {

            pp = unit.getBalance();

            list.add(unit);

        } else if (instance instanceof Balance balance) {

            balance.forEachLinear(context ->
            {
                if (context instanceof Unit2) {

                    list.add((Unit2) context);
                }
            });

            pp = balance;
        }

        if (
                CollectionUtils.isEmpty(list) ||
                        pp == null
        ) {

            return unitSucc && extruseSUucc;
        }

        boolean valid = false;
        List<String> extrusioList = new ArrayList<>();

        extrusioList.add(strings[131]);
        extrusioList.add(strings[15] + Application.current().name());
        extrusioList.add(strings[12]);
        extrusioList.add(strings[9]);

        formattedDate = formatter.format(new Date());

        extrusioList.add(strings[6] + formattedDate);
        extrusioList.add(strings[60] + fileName);
        extrusioList.add(strings[20]);

        for (Unit2 uc : list) {

            if (
                    !uc.isEnabled()
            ) {
                continue;
            }

            List<?> points = uc.points(false);

            if (
                    CollectionUtils.isEmpty(points)
            ) {
                continue;
            }

            if (
                    points.size() < 2
            ) {
                continue;
            }

            valid = true;

            String unitSystem =
                    uc.getBalance()
                            .unitSystem()
                            .formatWith(pp.unitSystem());

            String label =
                    uc.label().replaceAll(
                            " ",
                            emptyText
                    );

            String row = strings[112] + label + tabText + strings[92] + blankText + unitSystem + blankText;

            String note = stripNewlines(uc.getNote());

            if (
                    !CollectionUtils.isBlank(note)
            ) {

                String halfChecksum =
                        note.replace(blankText, emptyText);

                row = row + tabText + strings[103] + blankText + halfChecksum + blankText;
            }

            extrusioList.add(row);

            int sz =
                    points.size() +
                            (uc.isClosed() ? 1 : 0);

            for (int i = 0; i < sz - 1; i++) {

                Point32 from = new Point32((Tuple3f) points.get(i));

                Point32 to = new Point32((Tuple3f) points.get((i + 1) % points.size()));

                String fromFormatted =
                        formatPoint(
                                from,
                                uc.converter(),
                                coordinate,
                                null
                        );

                String toFormatted =
                        formatPoint(
                                to,
                                uc.converter(),
                                coordinate,
                                null
                        );

                String weightRect =
                        formatScaled(
                                2.0F * uc.size(false),
                                coordinate
                        );

                extrusioList.add(
                        strings[101] +
                                tabText +
                                strings[45] +
                                fromFormatted +
                                tabText +
                                strings[55] +
                                toFormatted +
                                tabText +
                                strings[109] +
                                blankText +
                                weightRect + blankText
                );
            }
        }

        if (
                valid
        ) {

            File file1 = new File(AppPaths.parentDir(file.getAbsolutePath()) + strings[132]);
            String text = String.join(newlineText, extrusioList);

            try (BufferedWriter writer =
                         new BufferedWriter(new FileWriter(file1))) {

                writer.write(text);

            } catch (IOException e) {

                Logger logger = AppLog.logger;
                String text1 = AppLog.stackTrace(e);
                logger.error(strings[57] + text1);

                extruseSUucc = false;
            }
        }

        return unitSucc && extruseSUucc;
    }

    // ---------- STRING FORMAT ----------

    /**
     * Formats a name for export, falling back to the placeholder of the
     * given index; spaces are removed.
     *
     * @param value raw string
     * @param count placeholder index
     * @param instance contextual object
     * @param AB whether the balance prefix is added
     * @return formatted string
     */
    public static String formatText(
            String value,
            int count,
            ChangeEvent2 instance,
            boolean AB
    ) {

        String out;

        if (!CollectionUtils.isBlank(value)) {

            out = value;

        } else {

            out = GroupItem2.placeholder(count);
        }

        out = blankText + CollectionUtils.normalize(out);

        if (
                AB == true &&
                        instance instanceof Balance
        ) {

            out =
                    ((Balance) instance)
                            .prefixFor(instance, AB)
                            + out;
        }

        out = out.replaceAll(" ", emptyText);

        return out;
    }

    /**
     * Removes newline characters from text.
     *
     * @param value input value
     * @return sanitized string
     */
    public static String stripNewlines(String value) {

        return value != null
                ? CollectionUtils.normalize(
                value.replace(newlineText, emptyText)
        )
                : emptyText;
    }

    /**
     * Formats a {@link Point32} after applying the matrix, with
     * coordinates scaled by 1000 and an optional note.
     *
     * @param point source point
     * @param ucs coordinate system
     * @param matrix coordinate matrix
     * @param note descriptive label
     * @return formatted representation
     */
    public static String formatPoint(
            Point32 point,
            CoordinateConverter ucs,
            Matrix4 matrix,
            String note
    ) {

        Point32 transformed = PointUtils.apply(
                new Point32(point),
                matrix
        );

        float x = (float) transformed.x * 1000f;
        float y = (float) transformed.y * 1000f;
        float z = (float) transformed.z * 1000f;

        String f1 = String.format(Locale.US, strings[125], x);
        String f2 = String.format(Locale.US, strings[125], y);
        String f3 = String.format(Locale.US, strings[125], z);

        String extra = CollectionUtils.isBlank(note)
                ? blankText
                : strings[30] + note;

        String result =
                strings[119]
                        + f1
                        + strings[108]
                        + f2
                        + strings[115]
                        + f3
                        + strings[100]
                        + extra;

        if (Diagnostics.current() != null) {

            Guards.note(blankText);
        }

        return result;
    }

    /**
     * Formats a {@link Transform3} combined with the matrix and
     * the coordinate system's matrix.
     *
     * @param transform transformation object
     * @param matrix coordinate transform
     * @param ucs coordinate system
     * @return formatted string
     */
    public static String formatVector(
            Transform3 transform,
            Matrix4 matrix,
            CoordinateConverter ucs
    ) {

        Matrix4 m1 = MatrixUtils.combine(new Object[]{matrix, transform});
        Matrix4 m2 = MatrixUtils.combine(new Matrix4[]{ucs.matrix(false), m1});

        return PointUtils.format(new Transform3(m2), true, false);
    }

    /**
     * Formats a normalized angle value.
     *
     * @param value raw angle value
     * @return formatted string
     */
    public static String formatDouble(double value) {

        value = Angles.normalize(value);

        return String.format(Locale.US, strings[113], value) + strings[1];
    }

    /**
     * Scales and formats numeric values using transformation scale factor.
     *
     * @param value input numeric
     * @param matrix scaling matrix
     * @return formatted value
     */
    public static String formatScaled(double value, Matrix4 matrix) {

        double scale = (matrix != null)
                ? matrix.getScale()
                : 1.0;

        value = scale * value * 1000.0;

        return String.format(Locale.US, strings[125], value)
                + strings[98];
    }

    // ---------- -------------- ----------

    /**
     * Maps a unit code to its label.
     *
     * @param code unit code
     * @return unit label
     */
    public static String unitForCode(String code) {

        String upper = code.toUpperCase();

        if (upper.equals(strings[56])) {
            return strings[8];
        }

        if (upper.equals(strings[8])) {
            return strings[86];
        }

        return strings[31];
    }

    /**
     * Tells whether the import cache is the MSZ or VSZ format.
     *
     * @param format format to check
     * @return {@code true} for MSZ or VSZ
     */
    public static boolean isMszOrVsz(ImportCache format) {

        return ImportFormat.MSZ.equals(format) || ImportFormat.VSZ.equals(format);
    }

    /**
     * Tells whether one of the MSZ, MSZ2 or VSZ formats accepts the source.
     *
     * @param v source to check
     * @return {@code true} if accepted
     */
    public static boolean acceptsMszOrVsz(ImportSource v) {

        return ImportFormat.MSZ.accepts(v) || ImportFormat.MSZ2.accepts(v) || ImportFormat.VSZ.accepts(v);
    }

    // ---------- -------------- ----------

    /**
     * Writes a data file for every group of the map.
     *
     * <p>Calls {@link #writeDataFile(Path, String, List)} for each entry.</p>
     *
     * @param base base directory
     * @param grouped grouped data
     * @return success flag
     */
    public static boolean writeDataFiles(
            Path base,
            Map<String, List<GroupItem2>> grouped
    ) {

        for (Map.Entry<String, List<GroupItem2>> e :
                grouped.entrySet()) {

            if (!writeDataFile(
                    base,
                    e.getKey(),
                    e.getValue()
            )) {

                return false;
            }
        }

        return true;
    }

    /**
     * Writes a text file for every group of the map.
     *
     * <p>Calls {@link #writeTextFile(Path, String, List)} for each entry.</p>
     *
     * @param base base directory
     * @param grouped grouped data
     * @return success flag
     */
    public static boolean writeTextFiles(
            Path base,
            Map<String, List<GroupItem2>> grouped
    ) {

        for (Map.Entry<String, List<GroupItem2>> e :
                grouped.entrySet()) {

            if (!writeTextFile(
                    base,
                    e.getKey(),
                    e.getValue()
            )) {

                return false;
            }
        }

        return true;
    }

    /**
     * Prepares the target inside the output directory and passes the
     * folder to {@link Streams#run}.
     *
     * @param output output directory
     * @param folder source folder
     * @return {@code true} if the run returned 0
     */
    public static boolean compressFolder(
            File output,
            Path folder
    ) {

        Path zip =
                output.toPath()
                        .resolve(strings[64]);

        if (
                CollectionUtils.isEmpty(folder) ||
                        !folder.toFile().exists()
        ) {

            Logger logger = AppLog.logger;
            String value = String.valueOf(folder);
            logger.error(strings[5] + value);

            return false;
        }

        if (!AppPaths.prepare(zip, true)) {

            return false;
        }

        return Streams.run(
                folder.toString(),
                output.toString(),
                zip.toString()
        ) == 0;
    }

    /**
     * Writes the data file of a group.
     *
     * @param base base directory
     * @param key data key
     * @param items associated items
     * @return {@code true} if write succeeded
     */
    public static boolean writeDataFile(
            Path base,
            String key,
            List<GroupItem2> items
    ) {

        if (items.isEmpty()) return true;

        GroupItem2 first = items.get(0);

        if (!first.writesDataFile()) return true;

        File out =
                base.resolve(dataFileType.named(key, true))
                        .toFile();

        try (BufferedWriter w =
                     new BufferedWriter(new FileWriter(out))) {

            w.write(
                    ReportBanner.defaults.prefix() +
                            strings[4] +
                            DateFormatter.timestamp() +
                            newlineText
            );

            w.write(
                    ReportBanner.defaults.prefix() +
                            CollectionUtils.join(
                                    tabText,
                                    first.headerParts()
                            ) +
                            strings[89]
            );

            for (GroupItem2 item : items) {

                item.writeAsText(w);
            }

            return true;

        } catch (IOException e) {

            Logger logger = AppLog.logger;
            String text = AppLog.stackTrace(e);
            logger.error(strings[120] + text);

            return false;
        }
    }

    /**
     * Writes the text file of a group.
     *
     * @param base base directory
     * @param key data key
     * @param items associated items
     * @return {@code true} if write succeeded
     */
    public static boolean writeTextFile(
            Path base,
            String key,
            List<GroupItem2> items
    ) {

        if (items.isEmpty()) return true;

        GroupItem2 first = items.get(0);

        if (!first.writesTextFile()) return true;

        File out =
                base.resolve(textFileType.named(key, true))
                        .toFile();

        try (BufferedWriter w =
                     new BufferedWriter(new FileWriter(out))) {

            w.write(
                    ReportFooter.defaults.prefix() +
                            ReportFooter.defaults.format(
                                    strings[65],
                                    DateFormatter.timestamp()
                            ) +
                            newlineText
            );

            w.write(spaceText + newlineText);

            for (GroupItem2 item : items) {

                item.writeAsCsv(w);
            }

            return true;

        } catch (IOException e) {

            Logger logger = AppLog.logger;
            String text = AppLog.stackTrace(e);
            logger.error(strings[69] + text);

            return false;
        }
    }

    /**
     * Writes the children of the instance through an {@link ElementWriter}.
     *
     * @param file destination file
     * @param instance source object
     * @param matrix transformation matrix
     * @return {@code true} if write succeeded
     */
    public static boolean writeObjectFile(
            File file,
            ChangeEvent2 instance,
            Matrix4 matrix
    ) {

        try (ElementWriter writer =
                     new ElementWriter(file)) {

            List<GroupItem2> items =
                    Balance.childrenOf(instance);

            if (items != null) {

                for (GroupItem2 item : items) {

                    item.writeElement(
                            writer,
                            matrix
                    );
                }
            }

            return true;

        } catch (IOException e) {

            AppLog.logger.debug(AppLog.stackTrace(e));

            return false;
        }
    }

    /**
     * Alias for {@link #writeFullReport(File, ChangeEvent2, Matrix4, boolean)}.
     *
     * @param file destination file
     * @param instance root instance
     * @param coordinate coordinate matrix
     * @param AB export mode flag
     * @return result of full report generation
     */
    public static boolean writeReportWithFlag(
            File file,
            ChangeEvent2 instance,
            Matrix4 coordinate,
            boolean AB
    ) {

        return writeFullReport(
                file,
                instance,
                coordinate,
                AB
        );
    }

    /**
     * Performs no write.
     *
     * @param file target file (ignored)
     * @param instance parent change event (ignored)
     * @param matrix matrix context (ignored)
     * @return always {@code false}
     */
    public static boolean writeDisabled(
            File file,
            ChangeEvent2 instance,
            Matrix4 matrix
    ) {

        return false;
    }
}
