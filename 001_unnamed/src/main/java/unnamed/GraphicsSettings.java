/*
 * Holds a group of graphics settings (quality, detail, antialiasing and two distance limits),
 * moves them between config files and the global options in GameOptions and LimitSettings, and
 * caps what may be used according to the JVM's maximum heap. loadStream is the entry point: it
 * snapshots the current globals, overlays key/value lines from a stream onto the static
 * pendingSettings, lowers the static caps through adjustForMemory, then applies the result unless
 * the static lock is set. Getters clamp stored values to those caps at read time, so the stored
 * fields themselves keep what the file asked for. detectSettings and apply convert between an
 * instance and the global flags.
 */
package unnamed;

import annotations.NotNull;

import app.opencl.Engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.Logger;

public class GraphicsSettings {
   public static final String qualityKey;
   private static final String detailKey;
   private static final String shadowKey;
   private static final String renderKey;
   private static final String resolutionKey;
   private static final String scaleKey;
   private static final String textureKey;
   public static final DetailLevel2 defaultQuality;
   /**
    * Stored as parsed; getQuality clamps it to maxQuality only when read.
    */
   @NotNull private DetailLevel2 quality;
   public static DetailLevel2 maxQuality;
   private DetailLevel detail;
   public static DetailLevel maxDetail;
   private static DetailLevel defaultDetail;
   /**
    * Captured from the static defaultDetail when the object is built, so later changes to
    * defaultDetail are handled by the clamp in getDefaultDetail instead.
    */
   private DetailLevel initialDetail;
   private static boolean enabledFlag;
   private static boolean secondaryEnabledFlag;

   {
      // Runs before each constructor body; constructors then overwrite quality and detail through
      // setAll or copyFrom.
      quality = defaultQuality;
      detail = DetailLevel.VERY_LOW;
      initialDetail = defaultDetail;
   }

   public DetailLevel2 getQuality() {
      // Returns maxQuality whenever quality.isAbove(maxQuality) holds. For example, a stored value
      // above MEDIUM comes back as MEDIUM after adjustForMemory has lowered maxQuality to MEDIUM.
      return quality.isAbove(maxQuality) ? maxQuality : quality;
   }

   public DetailLevel getDetail() {
      return detail.isAbove(maxDetail) ? maxDetail : detail;
   }

   public DetailLevel getDefaultDetail() {
      return initialDetail.isAbove(defaultDetail) ? defaultDetail : initialDetail;
   }

   public static boolean isEnabled() {
      return enabledFlag;
   }

   public static boolean isSecondaryEnabled() {
      return secondaryEnabledFlag;
   }

   public int nearDistance;
   public int farDistance;
   public boolean antialiasing;

   /**
    * Global values taken before a load with loadGlobalsFirst set; writeReport prints only the
    * fields that differ from it.
    */
   private static GraphicsSettings savedSettings;
   /**
    * The instance that stream lines are parsed into and that apply refreshes; it is null until
    * loadStream has run.
    */
   private static GraphicsSettings pendingSettings;
   /**
    * When set, apply leaves the globals untouched unless SettingsDialog.isDebugDisabled() is true.
    */
   private static final AtomicBoolean locked;
   private static final String[] strings;

   static {
      // The table must be filled first, since every key constant below is read from it.
      strings = decodeStrings();
      qualityKey = strings[22];
      renderKey = strings[17];
      scaleKey = strings[5];
      shadowKey = strings[15];
      resolutionKey = strings[1];
      detailKey = strings[18];
      textureKey = strings[12];
      defaultQuality = DetailLevel2.MEDIUM;
      maxQuality = DetailLevel2.HIGH;
      maxDetail = DetailLevel.MEDIUM;
      defaultDetail = DetailLevel.MEDIUM;
      enabledFlag = true;
      secondaryEnabledFlag = true;
      locked = new AtomicBoolean(false);
   }

   public GraphicsSettings() {
      this.nearDistance = LimitSettings.getLimit(false);
      this.farDistance = LimitSettings.getLimit(true);
      this.antialiasing = false;
      // detectSettings uses the five-argument constructor, not this one, so there is no recursion.
      this.copyFrom(detectSettings());
   }

   public GraphicsSettings(DetailLevel2 quality, DetailLevel detail, boolean antialiasing, int nearDistance, int farDistance) {
      this.nearDistance = LimitSettings.getLimit(false);
      this.farDistance = LimitSettings.getLimit(true);
      this.antialiasing = false;
      // The defaults assigned just above are all replaced here; they only matter if setAll is
      // changed.
      this.setAll(quality, detail, antialiasing, nearDistance, farDistance);
   }

   public GraphicsSettings(GraphicsSettings toCopy) {
      this.nearDistance = LimitSettings.getLimit(false);
      this.farDistance = LimitSettings.getLimit(true);
      this.antialiasing = false;
      this.copyFrom(toCopy);
   }

   public final void setAll(DetailLevel2 quality, DetailLevel detail, boolean antialiasing, int nearDistance, int farDistance) {
      this.quality = quality;
      this.detail = detail;
      this.antialiasing = antialiasing;
      this.nearDistance = nearDistance;
      this.farDistance = farDistance;
   }

   public final void copyFrom(GraphicsSettings toCopy) {
      this.setAll(toCopy.quality, toCopy.detail, toCopy.antialiasing, toCopy.nearDistance, toCopy.farDistance);
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof GraphicsSettings)) {
         return false;
      } else {
         GraphicsSettings other = (GraphicsSettings)o;
         return this.detail == other.detail && this.quality == other.quality && this.antialiasing == other.antialiasing && this.nearDistance == other.nearDistance && this.farDistance == other.farDistance;
      }
   }

   @Override
   public int hashCode() {
      return super.hashCode();
   }

   /**
    * Writes the pending values to the globals without refreshing, then reads the globals back, so
    * the result is what the globals actually hold; if apply was blocked by the lock, that is just
    * the current state.
    */
   public static GraphicsSettings getPendingSnapshot() {
      if (pendingSettings != null) {
         pendingSettings.apply(false);
      }

      return detectSettings();
   }

   public static GraphicsSettings getSavedSnapshot() {
      if (savedSettings != null) {
         savedSettings.apply(false);
      }

      return detectSettings();
   }

   public static void load() {
      loadFromPath((Path)null);
   }

   /**
    * A null path or a missing file does nothing; a FileNotFoundException is logged with the
    * directory, and any other IOException is logged as an error.
    */
   public static void loadFromPath(Path extraConfigPath) {
      if (extraConfigPath != null) {
         Path extraFile = extraConfigPath.resolve(strings[8]);
         if (extraFile.toFile().exists()) {
            try (InputStream in = Files.newInputStream(extraFile)) {
               loadStream(in, true);
            } catch (FileNotFoundException e) {
               AppLog.log(strings[4] + extraConfigPath.toString() + strings[23]);
            } catch (IOException e) {
               AppLog.error(AppLog.describe(e));
            }
         }
      }

   }

   public static void loadStream(InputStream in, boolean loadGlobalsFirst) {
      if (loadGlobalsFirst) {
         // Taken before any line is read, so writeReport can compare against the state from before
         // this load.
         savedSettings = detectSettings();
      }

      // Starts from the current globals, so keys missing from the stream keep their present
      // values.
      pendingSettings = detectSettings();
      readLines(in);
      // Caps are lowered before apply because apply writes through getQuality and getDetail, which
      // clamp to them.
      adjustForMemory();
      if (!isLocked()) {
         pendingSettings.apply(false);
      }

   }

   /**
    * Returns false for a null stream. A NumberFormatException from an integer value stops the
    * loop, so lines after the bad one are skipped while earlier lines stay applied.
    */
   protected static boolean readLines(InputStream in) {
      boolean readBeforeCheck = SettingsDialog.isDebugDisabled();
      if (in == null) {
         return false;
      } else {
         try (Scanner scanner = new Scanner(in)) {
            // with this flag set the first line, if there is one, is read before the loop
            if (readBeforeCheck && scanner.hasNextLine()) {
               pendingSettings.parseLine(scanner.nextLine());
            }

            while (scanner.hasNextLine()) {
               pendingSettings.parseLine(scanner.nextLine());
            }

            return true;
         } catch (NumberFormatException e) {
            AppLog.error(AppLog.describe(e));
            return false;
         }
      }
   }

   /**
    * The four checks are independent: memory below several thresholds runs each matching block in
    * order, and later assignments to maxQuality and maxDetail replace earlier ones.
    */
   protected static void adjustForMemory() {
      float maxMem = getMaxMemoryGb();
      float highThreshold = MemoryThreshold.HIGH.getGigabytes();
      Logger logger = AppLog.logger;
      String formattedMem = new DecimalFormat(strings[0]).format(maxMem);
      // Converts the GiB figure back to bytes, e.g. 2.0 becomes 2147483648; precision is limited
      // by the float.
      long maxBytes = (long)(maxMem * 1024.0F * 1024.0F * 1024.0F);
      logger.info(strings[2] + formattedMem + strings[25] + maxBytes + strings[13]);
      if (maxMem < highThreshold) {
         Logger highLogger = AppLog.logger;
         String thresholdText = String.format(strings[27], MemoryThreshold.HIGH.getGigabytes());
         highLogger.info(strings[34] + thresholdText + strings[28]);
         maxQuality = DetailLevel2.HIGH;
         AppLog.logger.info(strings[30]);
         defaultDetail = DetailLevel.VERY_LOW;
      }

      if (maxMem < MemoryThreshold.MEDIUM.getGigabytes()) {
         AppLog.logger.info(strings[32]);
         maxQuality = DetailLevel2.MEDIUM;
         AppLog.logger.info(strings[19]);
         enabledFlag = false;
         AppLog.logger.info(strings[3]);
         secondaryEnabledFlag = false;
      }

      if (maxMem < MemoryThreshold.LOW.getGigabytes()) {
         AppLog.logger.info(strings[9]);
         maxDetail = DetailLevel.LOW;
      }

      if (maxMem < MemoryThreshold.VERYLOW.getGigabytes()) {
         AppLog.logger.info(strings[26]);
         maxDetail = DetailLevel.VERY_LOW;
      }

      // Set from the HIGH threshold alone, regardless of the lower checks.
      GameOptions.useAltLimits = maxMem >= highThreshold;
   }

   public static float getMaxMemoryGb() {
      // The divisor is 2^30, so the result is in GiB; a 2147483648-byte heap gives 2.0.
      return (float)Runtime.getRuntime().maxMemory() / 1.07374182E9F;
   }

   public static int getProcessorCount() {
      return Runtime.getRuntime().availableProcessors();
   }

   public static float getViewScale() {
      return Engine.getInstance().getViewScale();
   }

   public static long getFreeMemory() {
      return Engine.getInstance().getFreeMemory();
   }

   public static long getTotalMemory() {
      return Engine.getInstance().getTotalMemory();
   }

   /**
    * Detail is VERY_LOW unless vSyncOn, fancyGraphics and tooltips are all set; it becomes MEDIUM
    * only if showHud is also set and debug is not disabled, otherwise LOW.
    */
   public static GraphicsSettings detectSettings() {
      DetailLevel2 qualityLevel = GameOptions.getDetail();
      boolean debugDisabled = SettingsDialog.isDebugDisabled();

      DetailLevel detailLevel = DetailLevel.VERY_LOW;
      if (GameOptions.vSyncOn && GameOptions.fancyGraphics && GameOptions.tooltips) {
         if (GameOptions.showHud && !debugDisabled) {
            detailLevel = DetailLevel.MEDIUM;
         } else {
            detailLevel = DetailLevel.LOW;
         }
      }

      int near = LimitSettings.getLimit(false);
      int far = LimitSettings.getLimit(true);
      boolean antialiasing = GameOptions.antiAlias;
      return new GraphicsSettings(qualityLevel, detailLevel, antialiasing, near, far);
   }

   public void apply(boolean refreshSnapshot) {
      boolean debugDisabled = SettingsDialog.isDebugDisabled();
      boolean lockedNow = isLocked();
      if (lockedNow) {
         AppLog.logger.warn(strings[29]);
      }

      // When locked, the globals are still written if debug is disabled; the warning is logged
      // either way.
      if (!lockedNow || debugDisabled) {
         DetailLevel detailLevel = this.getDetail();
         // Detail is spread over four flags: LOW or above sets tooltips and fancyGraphics, MEDIUM
         // or above also sets vSyncOn and showHud.
         GameOptions.tooltips = GameOptions.fancyGraphics = detailLevel.isAtLeast(DetailLevel.LOW);
         GameOptions.vSyncOn = GameOptions.showHud = detailLevel.isAtLeast(DetailLevel.MEDIUM);
         GameOptions.setDetail(this.getQuality());
         LimitSettings.setLimit(false, this.nearDistance);
         LimitSettings.setLimit(true, this.farDistance);
      }

      if (refreshSnapshot) {
         // Requires pendingSettings to be non-null, which only holds after loadStream has run.
         pendingSettings.copyFrom(detectSettings());
      }

   }

   /**
    * A line must split into exactly two parts or it is ignored. The key is trimmed and upper-cased
    * before matching, while the value is used as it is.
    */
   void parseLine(String line) {
      String[] parts = line.split(strings[21]);
      if (parts.length == 2) {
         String value = parts[1];
         String key = parts[0].trim().toUpperCase();
         int firstSetting;
         // The hash code picks a candidate and equals confirms it, so a different key with the
         // same hash is ignored; any unmatched key returns without a change.
         switch(key.hashCode()) {
         case -1935514846:
            if (!key.equals(strings[14])) {
               return;
            }
            firstSetting = 4;
            break;
         case -724945116:
            if (!key.equals(strings[11])) {
               return;
            }
            firstSetting = 2;
            break;
         case -667302909:
            if (!key.equals(strings[31])) {
               return;
            }
            firstSetting = 0;
            break;
         case -571351436:
            if (!key.equals(strings[20])) {
               return;
            }
            firstSetting = 1;
            break;
         case 644820730:
            if (!key.equals(strings[16])) {
               return;
            }
            firstSetting = 3;
            break;
         default:
            return;
         }

         switch(firstSetting) {
         case 0:
            // Integer.parseInt throws NumberFormatException on bad text; readLines catches it.
            this.nearDistance = Integer.parseInt(value);
            break;
         case 1:
            this.farDistance = Integer.parseInt(value);
            break;
         case 2:
            // An unrecognised name falls back to the supplied default instead of throwing.
            this.quality = CollectionUtils.parseEnum(DetailLevel2.class, value, defaultQuality);
            break;
         case 3:
            this.detail = CollectionUtils.parseEnum(DetailLevel.class, value, DetailLevel.VERY_LOW);
            break;
         default:
            // Boolean.parseBoolean yields false for anything other than a case-insensitive "true".
            this.antialiasing = Boolean.parseBoolean(value);
         }
      }

   }

   public void writeReport(@NotNull PrintWriter bw) {
      String dateTime = (new SimpleDateFormat()).format(new Date());
      bw.println(strings[6] + dateTime);
      // True when there is no saved baseline, in which case every field is printed.
      boolean hasOldSettings = savedSettings == null;
      if (hasOldSettings || savedSettings.quality != this.quality) {
         bw.println(strings[7] + this.quality.name());
      }

      if (hasOldSettings || savedSettings.detail != this.detail) {
         bw.println(strings[10] + this.detail);
      }

      if (hasOldSettings || savedSettings.antialiasing != this.antialiasing) {
         bw.println(strings[24] + this.antialiasing);
      }

      bw.println("");
      if (hasOldSettings || savedSettings.nearDistance != this.nearDistance) {
         bw.println(strings[33] + this.nearDistance);
      }

      if (hasOldSettings || savedSettings.farDistance != this.farDistance) {
         bw.println(strings[35] + this.farDistance);
      }

   }

   public static boolean isLocked() {
      return locked.get();
   }

   public static void unlock() {
      locked.set(false);
   }

   public static void lock() {
      locked.set(true);
   }

   // decodes the string table, stored as two blocks of length-prefixed parts
   private static String[] decodeStrings() {
      String[] decoded = new String[36];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int partLength = 3;
      int position = -1;
      int key = 65;
      boolean lastBlock = false;

      while(true) {
         position++;
         if (data.isEmpty()) return decoded;
         char[] chars = data.substring(position, position + partLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 8;
               break;
            case 1:
               mask = 9;
               break;
            case 2:
               mask = 84;
               break;
            case 3:
               mask = 11;
               break;
            case 4:
               mask = 20;
               break;
            case 5:
               mask = 29;
               break;
            default:
               mask = 61;
               break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while(index < chars.length);

         decoded[count++] = (new String(chars)).intern();
         position += partLength;
         if (position < dataLength) {
            partLength = data.charAt(position);
         } else if (lastBlock) {
            return decoded;
         } else {
            data = "";
            dataLength = "".length();
            partLength = 21;
            position = -1;
            key = 90;
            lastBlock = true;
         }
      }
   }
}
