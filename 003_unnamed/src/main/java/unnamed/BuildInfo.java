/*
 * Holds build details in static fields that the getters return. A static initializer fills a
 * string table and the default label, paths, build date and summary. Either readManifest, which
 * reads one jar manifest section, or readVersion, which reads version and build-number properties,
 * then overwrites the build date and summary, and the last call wins. Only readManifest sets the
 * manifest text, and isDevelopment tests that field.
 */
package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Provides the build summary {@link String}.
 *
 */
public class BuildInfo {
  public static final String label;
  public static final String baseDirName;
  public static final boolean enabled = true;
  public static final Path dataPath;
  private static final String subDirName;
  private static final String[] strings;

  // Decodes the packed string table: two blocks of length-prefixed chunks, each XOR-masked.
  static {
    String[] decoded = new String[33];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 36;
    int pos = -1;
    // XOR key of the first block; the second block uses 84
    int key = 9;
    boolean secondBlock = false;
    // Each char is XORed with the block key XORed with mask[index % 7], so the mask repeats every
    // seven chars within a chunk.
    int[] mask = {110, 65, 67, 118, 92, 82, 1};
    while (true) {
      // pos starts at -1 and is advanced here, so after a chunk it steps past the length char that
      // was just read.
      pos++;
      if (packed.isEmpty()) break;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
        index++;
      } while (index < chars.length);
      decoded[count++] = (new String(chars)).intern();
      // After a chunk, pos lands on the char holding the next chunk's length. When pos runs past
      // the block, the first block switches to the second, and the second ends the loop.
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      secondBlock = true;
      packed = "";
      packedLength = "".length();
      chunkLength = 7;
      pos = -1;
      key = 84;
    }
    strings = decoded;
    label = strings[23];
    subDirName = strings[2];
    // baseDirName appends the name of ExportUtil.NAME_COLUMN to a table entry, and dataPath nests
    // that name under another entry.
    baseDirName = strings[29] + ExportUtil.NAME_COLUMN.getName();
    dataPath = Paths.get(strings[3], baseDirName);
    // These are defaults that readManifest or readVersion overwrite.
    buildDate = strings[30];
    buildSummary = strings[28];
  }

  /**
   * Used both as the getProperty default and as the value treated as absent.
   */
  private static final String emptyText = "";
  private static String buildDate;
  private static String buildSummary;
  /**
   * Stays null until readManifest finds its section.
   */
  private static String manifestText;

  public static String getManifestText() {
    return manifestText;
  }

  /**
   * @return true when the build information doesn't come from a jar's manifest, as in a development run
   */
  public static boolean isDevelopment() {
    return manifestText == null;
  }

  public static String getLabel() {
    // Reads slot 19, while the label field holds slot 23.
    return strings[19];
  }

  public static String getEmptyText() {
    return emptyText;
  }

  public static String getBuildDate() {
    return buildDate;
  }

  public static String getBuildSummary() {
    return buildSummary;
  }

  /**
   * Prevent instances.
   */
  private BuildInfo() {
  }

  public static void readManifest(Manifest manifest) {
    System.out.println(strings[0]);
    // When this is null, the date and secondary attributes also set the primary and extra values.
    // Otherwise each attribute sets only its own value.
    String[] adaptTypeArgs = LicenceSettings.getArgs();
    String primaryValue = strings[5];
    String secondaryValue = "";
    String extraValue = null;
    Map<String, Attributes> entries = manifest.getEntries();
    Attributes attributes = entries.get(strings[21]);
    if (attributes != null) {
      List<String> attributeList = new ArrayList<>(attributes.size());
      Set<Entry<Object, Object>> entrySet = attributes.entrySet();
      // With overlapping writes, the final values depend on the order that entrySet yields.
      for (Entry<Object, Object> entry : entrySet) {
        String key = entry.getKey().toString();
        String value = entry.getValue().toString();
        attributeList.add(key + strings[1] + value);
        if (key.equals(strings[11])) {
          buildDate = value;
          if (adaptTypeArgs == null) {
            secondaryValue = value;
            primaryValue = value;
            extraValue = value;
          }
        } else if (key.equals(strings[6])) {
          primaryValue = value;
          if (adaptTypeArgs == null) {
            extraValue = value;
          }
        } else if (key.equals(strings[27])) {
          extraValue = value;
        } else if (key.equals(strings[25])) {
          secondaryValue = value;
          if (adaptTypeArgs == null) {
            primaryValue = value;
            extraValue = value;
          }
        }
      }
      // Sorting makes the manifest text independent of attribute iteration order.
      attributeList.sort((left, right) -> left.compareTo(right));
      manifestText = String.join("\n", attributeList);
      buildSummary = String.format(strings[20], primaryValue, secondaryValue);
    }
    // extraValue is set only inside the section loop, so the suffix is added only when the section
    // exists and an attribute supplied a value other than emptyText.
    if (extraValue != null && !extraValue.equals(emptyText)) {
      buildSummary = String.format(strings[7], buildSummary, extraValue);
    }
  }

  /**
   * The extra properties are not read.
   */
  public static void readAll(Properties extra, Properties version, Properties buildNumberProp) {
    readVersion(version, buildNumberProp);
  }

  public static void readVersion(Properties version, Properties buildNumberProp) {
    // Integer.parseInt throws NumberFormatException on a non-numeric value, leaving the summary
    // and date unchanged.
    int major = Integer.parseInt(version.getProperty(strings[4], emptyText));
    int minor = Integer.parseInt(version.getProperty(strings[9], emptyText));
    int patch = Integer.parseInt(version.getProperty(strings[8], emptyText));
    int buildNumber = Integer.parseInt(buildNumberProp.getProperty(strings[18], emptyText));
    String snapshotName = version.getProperty(strings[14], emptyText);
    buildSummary = String.format(strings[22], major, minor, patch, buildNumber);
    if (snapshotName != null && !snapshotName.equals(emptyText)) {
      buildSummary = String.format(strings[31], buildSummary, snapshotName);
    }
    // The date is the time of this call, formatted with a table pattern, not a value from the
    // properties.
    buildDate = new SimpleDateFormat(strings[32]).format(new Date());
    // The fixed suffix comes last, after any snapshot name.
    buildSummary += strings[13];
  }
}
