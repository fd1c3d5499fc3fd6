package unnamed;

import geometry.Matrix4;
import geometry.Point33;
import geometry.Vector32;

import java.io.DataOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TimeFormat {
    private static final String EMPTY = "";
    private static final String NEWLINE = "\n";

    private static String[] stringCache;
    private static final String[] strings;

    // décodage des chaînes de caractères
    static {
        String[] cipherParts = new String[35];
        int strIter = 0;
        String key = "";
        int keyLen = key.length();
        char partLen = '\u0002';
        int k = -1;
        TimeFormat.setStringCache(null);
        decode:
        while (true) {
            int xorKey = 15;
            k++;
            if (key.isEmpty()) { strings = cipherParts; break; }
            String encKeyPart = key.substring(k, k + partLen);
            int mode = -1;
            while (true) {
                char[] chars = encKeyPart.toCharArray();
                int len = chars.length;
                int j = 0;
                boolean checkEnd = len > 1;
                while (true) {
                    if (checkEnd) {
                        if (len <= j) {
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int target = j;
                    while (true) {
                        int mask;
                        switch (j % 7) {
                            case 0:
                                mask = 34;
                                break;
                            case 1:
                                mask = 27;
                                break;
                            case 2:
                                mask = 26;
                                break;
                            case 3:
                                mask = 89;
                                break;
                            case 4:
                                mask = 16;
                                break;
                            case 5:
                                mask = 21;
                                break;
                            default:
                                mask = 94;
                                break;
                        }
                        chars[target] = (char) (chars[target] ^ (xorKey ^ mask));
                        j++;
                        if (xorKey != 0) {
                            checkEnd = true;
                            break;
                        }
                        target = xorKey;
                    }
                }
                String decoded = new String(chars).intern();
                switch (mode) {
                    case 0:
                        cipherParts[strIter++] = decoded;
                        if ((k += partLen) < keyLen) {
                            partLen = key.charAt(k);
                            break;
                        }
                        strings = cipherParts;
                        break decode;
                    default:
                        cipherParts[strIter++] = decoded;
                        if ((k += partLen) < keyLen) {
                            partLen = key.charAt(k);
                            continue decode;
                        }
                        key = "";
                        keyLen = key.length();
                        partLen = '\u0003';
                        k = -1;
                        break;
                }
                xorKey = 85;
                k++;
                encKeyPart = key.substring(k, k + partLen);
                mode = 0;
            }
        }
    }


    public static float truncate3(double val) {
        int temp = (int) (1000 * val);

        return temp / 1000.0F;
    }

    public static CoordinateFields addTransformRow(JPanel panel, String name, String prefix, Matrix4 transformation, AtomicInteger lineNumber) {
        return addTransformRow(panel, name, prefix, transformation, lineNumber, true);
    }

    public static CoordinateFields addTransformRow(JPanel panel, String name, String prefix, Matrix4 transformation, AtomicInteger lineNumber, boolean displayDifference) {
        CoordinateFields result = new CoordinateFields();

        result.label = new JLabel(name + "");

        result.prefix = prefix;
        result.displayDifference = displayDifference;
        panel.add(result.label, strings[15] + lineNumber.get() + strings[5]);
        result.transformation = transformation;
        result.xField = new JTextField();
        result.xField.setColumns(10);
        result.xField.setText(transformation != null ? truncate3(transformation.m03) + "" : "");
        panel.add(result.xField, strings[1] + (lineNumber.get()) + strings[26]);


        if (displayDifference == true && transformation != null) {
            float textFieldData = Float.parseFloat(result.xField.getText());
            result.xDiffLabel = new JLabel();
            result.xDiffLabel.setText(prefix + strings[9] + (textFieldData - transformation.m03 >= 0 ? strings[0] : EMPTY) + truncate3(textFieldData - transformation.m03) + "");
            panel.add(result.xDiffLabel, strings[6] + (lineNumber.get() + 1) + strings[7]);
        }

        result.yField = new JTextField();
        result.yField.setColumns(10);
        result.yField.setText(transformation != null ? truncate3(transformation.m13) + "" : "");
        panel.add(result.yField, strings[30] + (lineNumber.get()) + strings[7]);


        if (displayDifference == true && transformation != null) {
            float textFieldData = Float.parseFloat(result.yField.getText());
            result.yDiffLabel = new JLabel();
            result.yDiffLabel.setText(prefix + strings[17] + (textFieldData - transformation.m13 >= 0 ? strings[20] : EMPTY) + truncate3(textFieldData - transformation.m13) + "");
            panel.add(result.yDiffLabel, strings[32] + (lineNumber.get() + 1) + strings[7]);
        }

        result.zField = new JTextField();
        result.zField.setColumns(10);
        result.zField.setText(transformation != null ? truncate3(transformation.m23) + "" : "");
        panel.add(result.zField, strings[24] + (lineNumber.get()) + strings[7]);


        if (displayDifference == true && transformation != null) {
            float textFieldData = Float.parseFloat(result.zField.getText());
            result.zDiffLabel = new JLabel();
            result.zDiffLabel.setText(prefix + strings[22] + (textFieldData - transformation.m23 >= 0 ? strings[20] : EMPTY) + truncate3(textFieldData - transformation.m23) + "");
            panel.add(result.zDiffLabel, strings[14] + (lineNumber.get() + 1) + strings[7]);
        }

        lineNumber.set(lineNumber.get() + 2);

        return result;
    }

    public static ActionButtonSet addCheckRow(final JPanel panel, String name, final int lineNumber) {
        return addCheckRow(panel, name, lineNumber, "", "", "", true, true);
    }


    public static ActionButtonSet addCheckRow(final JPanel panel, String name, final int lineNumber, String textValueX, String textValueY, String textValueZ, boolean usageValue1, boolean usageValue2) {
        final ActionButtonSet result = new ActionButtonSet();

        result.name = name;

        result.activeBox = new JCheckBox(name, false);
        result.activeBox.setSelected(usageValue1);

        result.offsetBox = new JCheckBox(strings[18], false);
        result.offsetBox.setSelected(usageValue2);

        final JLabel result_label = new JLabel(strings[29]);
        result_label.setEnabled(false);

        result.xField = new JTextField(textValueX);
        result.xField.setColumns(10);
        result.xField.setEnabled(false);

        result.yField = new JTextField(textValueY);
        result.yField.setColumns(10);
        result.yField.setEnabled(false);

        result.zField = new JTextField(textValueZ);
        result.zField.setColumns(10);
        result.zField.setEnabled(false);

        result.offsetBox.addActionListener(event -> {
            JCheckBox checkBoxChangeHor = (JCheckBox) event.getSource();
            result_label.setEnabled(checkBoxChangeHor.isSelected());
            result.xField.setEnabled(checkBoxChangeHor.isSelected());
            result.yField.setEnabled(checkBoxChangeHor.isSelected());
            result.zField.setEnabled(checkBoxChangeHor.isSelected());
        });

        result.activeBox.addActionListener(event -> {
            boolean selected = ((JCheckBox) event.getSource()).isSelected();
            result.offsetBox.setEnabled(selected);
            result.offsetBox.setSelected(false);

            if (!selected) {
                result_label.setEnabled(selected);
                result.xField.setEnabled(selected);
                result.yField.setEnabled(selected);
                result.zField.setEnabled(selected);
            }
        });

        panel.add(result.activeBox, strings[3] + lineNumber + strings[7]);

        if (usageValue2 == true) {
            panel.add(result.offsetBox, strings[6] + lineNumber + strings[7]);
            panel.add(result_label, strings[32] + lineNumber + strings[7]);
            panel.add(result.xField, strings[14] + lineNumber + strings[7]);
            panel.add(result.yField, strings[10] + lineNumber + strings[7]);
            panel.add(result.zField, strings[16] + lineNumber + strings[7]);
        }

        return result;
    }

    public static void storeRow(final ActionButtonSet rowInfo, Offsets offset) {
        if (rowInfo == null || offset == null)
            return;

        offset.set(rowInfo.name, (rowInfo.activeBox.isSelected()), (rowInfo.offsetBox.isSelected()), Float.parseFloat(rowInfo.xField.getText()), Float.parseFloat(rowInfo.yField.getText()), (Float.parseFloat(rowInfo.zField.getText())));
    }

    public static void applyRow(final Offsets offset, final ActionButtonSet rowInfo) {
        rowInfo.activeBox.setSelected(offset.active);

        rowInfo.offsetBox.setSelected(offset.offsetEnabled);
        rowInfo.xField.setText("" + offset.x);
        rowInfo.yField.setText("" + offset.y);
        rowInfo.zField.setText("" + offset.z);

        rowInfo.offsetBox.setEnabled(false);
        rowInfo.xField.setEnabled(false);
        rowInfo.yField.setEnabled(false);
        rowInfo.zField.setEnabled(false);

        if (offset.active == true) {
            rowInfo.offsetBox.setEnabled(true);

            if (offset.offsetEnabled == true) {
                rowInfo.xField.setEnabled(true);
                rowInfo.yField.setEnabled(true);
                rowInfo.zField.setEnabled(true);
            }
        }
    }

    public static String formatDuration(long milliCount) {
        String[] chunknames = getStringCache();

        long days = (long) (milliCount / LengthUnit2.toMillis(1, LengthUnit2.DAY));
        milliCount = (long) (milliCount % LengthUnit2.toMillis(1, LengthUnit2.DAY));

        long hours = (long) (milliCount / LengthUnit2.toMillis(1, LengthUnit2.HOURS));
        milliCount = (long) (milliCount % LengthUnit2.toMillis(1, LengthUnit2.HOURS));

        long minutes = (long) (milliCount / LengthUnit2.toMillis(1, LengthUnit2.MINUTES));
        milliCount = (long) (milliCount % LengthUnit2.toMillis(1, LengthUnit2.MINUTES));

        long seconds = (long) (milliCount / LengthUnit2.toMillis(1, LengthUnit2.SECONDS));
        milliCount = (long) (milliCount % LengthUnit2.toMillis(1, LengthUnit2.SECONDS));

        long millis = (long) (milliCount / LengthUnit2.toMillis(1, LengthUnit2.MILLISECONDS));
        milliCount = (long) (milliCount % LengthUnit2.toMillis(1, LengthUnit2.MILLISECONDS));

        String daysText = days != 0 ? days + strings[19] : EMPTY;
        String hoursText = hours != 0 ? hours + strings[23] : EMPTY;
        String minutesText = minutes != 0 ? minutes + strings[21] : EMPTY;
        String secondsText = seconds != 0 ? seconds + strings[12] : EMPTY;
        String millisText = millis != 0 ? millis + strings[28] : EMPTY;

        String resultText = daysText + hoursText + minutesText + secondsText + millisText;

        return resultText;
    }

    public static LengthUnit2 largestUnit(long millis) {
        LengthUnit2 biggestUnit = LengthUnit2.SECONDS;

        long days = (long) (millis / LengthUnit2.toMillis(1, LengthUnit2.DAY));
        millis = (long) (millis % LengthUnit2.toMillis(1, LengthUnit2.DAY));

        if (days != 0) {
            biggestUnit = LengthUnit2.DAY;

            return biggestUnit;
        }

        long hours = (long) (millis / LengthUnit2.toMillis(1, LengthUnit2.HOURS));
        millis = (long) (millis % LengthUnit2.toMillis(1, LengthUnit2.HOURS));

        if (hours != 0) {
            biggestUnit = LengthUnit2.HOURS;

            return biggestUnit;
        }

        long minutes = (long) (millis / LengthUnit2.toMillis(1, LengthUnit2.MINUTES));
        millis = (long) (millis % LengthUnit2.toMillis(1, LengthUnit2.MINUTES));

        if (minutes != 0) {
            biggestUnit = LengthUnit2.MINUTES;

            return biggestUnit;
        }

        long seconds = (long) (millis / LengthUnit2.toMillis(1, LengthUnit2.SECONDS));
        millis = (long) (millis % LengthUnit2.toMillis(1, LengthUnit2.SECONDS));

        if (seconds != 0) {
            biggestUnit = LengthUnit2.SECONDS;

            return biggestUnit;
        }

        long milliseconds = (long) (millis / LengthUnit2.toMillis(1, LengthUnit2.MILLISECONDS));
        millis = (long) (millis % LengthUnit2.toMillis(1, LengthUnit2.MILLISECONDS));

        if (milliseconds != 0) {
            biggestUnit = LengthUnit2.MILLISECONDS;

            return biggestUnit;
        }

        return biggestUnit;
    }


    public static void parseDate(String dateTimeString, Calendar result) {
        SimpleDateFormat fmt = new SimpleDateFormat(strings[4], Locale.FRANCE);

        Date resultDate = new Date();
        try {
            resultDate = fmt.parse(dateTimeString);
        } catch (ParseException e) {
            fmt = new SimpleDateFormat(strings[31], Locale.FRANCE);

            try {
                resultDate = fmt.parse(dateTimeString);
            } catch (ParseException e2) {
                String temp = dateTimeString.split(" ")[1];
                String[] fields = temp.split(strings[2]);

                String year = fields[2];

                result.set(Integer.parseInt(strings[8] + year), Integer.parseInt(fields[1]) - 1, Integer.parseInt(fields[0]));

                int currentMonth = result.get(Calendar.MONTH) + 1;
                int currentHour = result.get(Calendar.HOUR_OF_DAY);
                int currentYear = result.get(Calendar.YEAR);
                int currentDay = result.get(Calendar.DAY_OF_MONTH);

                return;
            }

        }

        result.setTime(resultDate);
    }

    public static String formatDateTime(Calendar time) {
        String formatedDateString = "";

        int currentMonth = time.get(Calendar.MONTH) + 1;
        int currentYear = time.get(Calendar.YEAR);
        int currentDay = time.get(Calendar.DAY_OF_MONTH);

        int currentHour = time.get(Calendar.HOUR_OF_DAY);
        int currentMinute = time.get(Calendar.MINUTE);
        String formatedDate = formatedDateString += (currentDay >= 10 ? EMPTY : EMPTY) + (currentDay + EMPTY) + (currentMonth >= 10 ? EMPTY : EMPTY) + currentMonth + EMPTY + currentYear;

        String hours = (currentHour < 10 ? strings[25] : EMPTY + " ") + (currentHour + EMPTY);
        String min = (currentMinute >= 10 ? EMPTY : EMPTY) + (currentMinute + EMPTY);

        return formatedDate + hours + min;
    }

    public static boolean writeSortedMap(DataOutputStream file, HashMap<String, Integer> channelIndexes) {
        String[] cache = getStringCache();
        TreeMap<Integer, String> sortedMapWriter = new TreeMap<Integer, String>();

        Iterator<Map.Entry<String, Integer>> entries = channelIndexes.entrySet().iterator();
        boolean checkNext = cache == null;
        while (true) {
            if (checkNext) {
                if (!entries.hasNext()) {
                    try {
                        String line = "";
                        Iterator<Map.Entry<Integer, String>> sortedEntries = sortedMapWriter.entrySet().iterator();
                        boolean checkSorted = cache == null;
                        while (true) {
                            if (checkSorted) {
                                if (!sortedEntries.hasNext()) {
                                    file.writeBytes(line + NEWLINE);
                                    return true;
                                }
                            }
                            Map.Entry<Integer, String> sortedPair = sortedEntries.next();
                            int index = sortedPair.getKey();
                            line = line + sortedPair.getValue();
                            line = line + EMPTY;
                            checkSorted = true;
                        }
                    } catch (Exception e) {
                        AppLog.logger.debug(AppLog.stackTrace(e));
                    }
                    return true;
                }
            }

            Map.Entry<String, Integer> pair = entries.next();
            sortedMapWriter.put(pair.getValue(), pair.getKey());
            checkNext = true;
        }
    }

    public static boolean writeHeader(DataOutputStream file) {
        try {
            String line = "";
            line = line + strings[33];
            line = line + EMPTY;
            line = line + strings[13];
            line = line + EMPTY;
            line = line + strings[27];
            line = line + EMPTY;
            line = line + strings[34];
            line = line + EMPTY;
            line = line + strings[11];
            line = line + EMPTY;
            line = line + NEWLINE;
            file.writeBytes(line);
            return true;
        } catch (Exception e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
            return true;
        }
    }

    /**
     * Transformation définie par le point de départ, de direction normée initiale, un rayon d'arc et la position arrivée le long de cet arc
     */
    @Deprecated
    public static Matrix4 arcTransform(double x, double y, double xLimit, double yLimit, double speed, double distance) {
        float xStart = (float) x;
        String[] cache = getStringCache();
        float yStart = (float) y;
        float xEnd = (float) xLimit;
        float yEnd = (float) yLimit;
        float radius = (float) speed;

        float xAxisDiff = xEnd - xStart;
        float yAxisDiff = yEnd - yStart;

        // calcul de la longueur de la diagonale
        float diagonalLength = (float) Math.sqrt(xAxisDiff * xAxisDiff + yAxisDiff * yAxisDiff);

        // calcul de la distance limitant le parcours de l'arc et du
        // segment
        float leftOrthoLimiter = (diagonalLength - yAxisDiff) / radius;

        // calcul du repère associé
        Matrix4 result = new Matrix4();
        result.setIdentity();

        float directionX;
        float directionY;

        // recherche de la position par rapport au passage sur l'arc ou
        // à la suite
        if (distance <= leftOrthoLimiter) {
            float footLength = (float) Math.sqrt(diagonalLength * diagonalLength - (yAxisDiff + distance * radius) * (yAxisDiff + distance * radius));
            directionX = (yAxisDiff * (xAxisDiff - footLength) + (float) distance * radius * xAxisDiff) / (diagonalLength * diagonalLength);
            directionY = (directionX * yAxisDiff + footLength) / xAxisDiff;
            if (cache != null) {
                directionX = xAxisDiff / diagonalLength;
                directionY = yAxisDiff / diagonalLength;
            }
        } else {
            directionX = xAxisDiff / diagonalLength;
            directionY = yAxisDiff / diagonalLength;
        }

        result.m00 = (directionY);
        result.m01 = (-directionX);
        result.m10 = (directionX);
        result.m11 = (directionY);

        float translationX = xEnd * (1.0f - directionY) + yEnd * directionX;
        float translationY = yEnd * (1.0f - directionY) - xEnd * directionX;

        result.m03 = translationX;
        result.m13 = translationY;
        return result;
    }

    @Deprecated
    /**
     *
     * @param start  Point du départ
     * @param end Point d'arriver
     * @param ori Direction initiale
     * @param dest direction finale
     * @param distRatio La longueur de l'arc est étalonner par son rayon
     * @param distance distance sur la courbe divisée par la longueur de l'arc
     * @param curved  true si l'arc est en sens hintraire
     * @return la matrice de transformation pour tracer la courbe
     */
    public static Matrix4 computeTransform(Point33 start, Point33 end, Vector32 ori, Vector32 dest, double distRatio, double distance, boolean curved) {
        Vector32 i = ori;
        Vector32 i2 = dest;
        Vector32 j = GeometryUtil.cross(i, i2);

        Matrix4 baseChanger = new Matrix4();
        baseChanger.setIdentity();
        baseChanger.m00 = i.x;
        baseChanger.m01 = i.y;
        String[] cache = getStringCache();
        baseChanger.m02 = i.z;

        baseChanger.m10 = i2.x;
        baseChanger.m11 = i2.y;
        baseChanger.m12 = i2.z;

        baseChanger.m20 = j.x;
        baseChanger.m21 = j.y;
        baseChanger.m22 = j.z;

        Matrix4 reverseBaseChanger = new Matrix4(baseChanger);
        reverseBaseChanger.invert();

        double xEndCoord = baseChanger.m00 * end.x + baseChanger.m01 * end.y + baseChanger.m02 * end.z;
        double yEndCoord = baseChanger.m10 * end.x + baseChanger.m11 * end.y + baseChanger.m12 * end.z;

        double xStartCoord = baseChanger.m00 * start.x + baseChanger.m01 * start.y + baseChanger.m02 * start.z;
        double yStartCoord = baseChanger.m10 * start.x + baseChanger.m11 * start.y + baseChanger.m12 * start.z;

        Matrix4 transformation = arcTransform(xStartCoord, yStartCoord, xEndCoord, yEndCoord, distRatio, (curved) == true ? 1 - distance : distance);

        if (curved == true) {
            Matrix4 complement = arcTransform(xStartCoord, yStartCoord, xEndCoord, yEndCoord, distRatio, 1);
            Matrix4 complementInv = new Matrix4(complement);
            complementInv.invert();
            transformation.mul(complementInv);
        }

        Matrix4 result = new Matrix4();
        result.setIdentity();
        result.mul(reverseBaseChanger);
        result.mul(transformation);
        result.mul(baseChanger);
        if (cache != null) {
            Diagnostics.setIntCache(new int[4]);
        }
        return result;
    }

    public static void setStringCache(String[] cache) {
        TimeFormat.stringCache = cache;
    }

    public static String[] getStringCache() {
        return stringCache;
    }

}
