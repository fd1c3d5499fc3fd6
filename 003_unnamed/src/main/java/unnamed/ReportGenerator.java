package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import pointcloud.BaseDir;
import pointcloud.FileRef;
import pointcloud.ResourceContent;
import pointcloud.ResourceLoader;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Objects;

public class ReportGenerator {
   public static final String appDir;
   public static final String outputFileName;
   @NotNull
   protected final App owner;
   public static final Messages marker;
   public Path sourceDir;
   public Path assetDir;
   public Path imageFile;
   public String name;
   public Path outputPath;
   public Path packageDir;
   public Path thumbPath;
   private Path workDir;
   private Path cacheDir;
   public String productName;
   public String productVersion;
   private static final String[] templates;

   public Path buildThumbPath() {
      return this.cacheDir.resolve(this.imageFile);
   }

   public Path buildPackagePath() {
      String[] strings = templates;
      return Path.of(strings[5], strings[7], strings[18], strings[16]);
   }

   public Path buildOutputPath() {
      String[] strings = templates;
      return Path.of(strings[8], strings[7], strings[18], strings[15]);
   }

   public ReportGenerator(@NotNull App owner) {
      String[] strings = templates;
      this.sourceDir = Paths.get(strings[4]);
      this.assetDir = Paths.get(strings[27]);
      this.imageFile = Paths.get(strings[30]);
      this.owner = Objects.requireNonNull(owner);
      this.workDir = this.owner.getDirectory().resolve(strings[17]);
      this.cacheDir = this.workDir.resolve(strings[20]);
      this.initPaths();
   }

   private void initPaths() {
      this.name = marker.toString();
      this.outputPath = this.buildOutputPath();
      this.packageDir = this.buildPackagePath();
      this.thumbPath = this.buildThumbPath();
      this.productName = this.owner.getProductName();
      this.productVersion = this.owner.getProductVersion();
   }

   protected boolean build() {
      return this.generate(false);
   }

   protected boolean generate(boolean quiet) {
      String title = this.owner.getTitle();
      ErrorReporter task = Tasks.create(templates[12] + title);
      Path templatePath = Paths.get(appDir);
      FileRef templateRef = FileRef.of(BaseDir.APP_PACKAGE, templatePath);
      ResourceContent content = ResourceLoader.NativeLoader.load(templateRef);
      String html = content.readText();
      if (html == null) {
         AppLog.LOGGER.error(templates[22] + templatePath);
         return false;
      }

      html = this.embedImage(task, html, this.outputPath, 0, new Dimension(0, 70));
      html = html.replace(templates[14], this.productName + templates[13] + this.productVersion);
      if (!quiet && (this.productName.isEmpty() || this.productVersion.isEmpty())) {
         task.warn(templates[11]);
      }

      String date = this.owner.formatDate(new SimpleDateFormat(templates[10]));
      String capitalizedDate = date.isEmpty() ? date : date.substring(0, 1).toUpperCase() + date.substring(1);
      if (!quiet && (this.name.isEmpty() || capitalizedDate.isEmpty())) {
         task.warn(templates[29]);
      }

      html = html.replace(templates[26], this.name + templates[0] + capitalizedDate);
      html = this.embedImage(task, this.embedImage(task, html, this.packageDir, 3, new Dimension(0, 70)), this.thumbPath, 4,
            new Dimension(1200, 728));
      if (html.contains("") || html.contains("")) {
         task.fail(templates[23]);
         return false;
      }

      Path outputFile = this.workDir.resolve(outputFileName);
      try (PrintStream stream = new PrintStream(new FileOutputStream(outputFile.toFile()), false, templates[1])) {
         stream.print(html);
      } catch (Exception e) {
         AppLog.LOGGER.error(AppLog.stackTrace(e));
         task.error(templates[24] + outputFile);
         return false;
      }

      task.accept(100.0F, null);
      task.finish();
      if (!quiet) {
         this.finishTask();
      }
      return true;
   }

   private void finishTask() {
      Application application = Application.getInstance();
      if (application != null) {
         application.refresh();
      }
   }

   public String embedImage(ErrorReporter task, String html, Object source, int index, @Nullable Dimension maxSize) {
      if (source instanceof Path) {
         File file = ((Path)source).toFile();
         String fileName = file.getName();
         Dimension size;
         if (file.exists()) {
            BufferedImage picture = ImageUtils.readImage(file.toPath());
            if (maxSize != null) {
               picture = ImageUtils.scale(picture, maxSize);
            }

            File cachedFile = this.cacheDir.resolve(fileName).toFile();
            ImageUtils.write(picture, cachedFile, ImageFormat.fromFile(cachedFile));
            task.info(String.format(templates[25], file, cachedFile.toString()));
            size = new Dimension(picture.getWidth(), picture.getHeight());
         } else {
            task.warn(templates[28] + file);
            size = new Dimension(70, 70);
         }

         html = html.replace(String.format(templates[2], index), fileName);
         if (index == 4) {
            html = html.replace(templates[21], Integer.toString(size.width)).replace(templates[9], Integer.toString(size.height));
         }
      }

      return html;
   }

   public Path getOutputPath() {
      return this.workDir.resolve(outputFileName);
   }

   public Path getCacheDir() {
      return this.cacheDir;
   }

   // Decodes the string table and sets up the static fields that depend on it.
   static {
      String[] decoded = new String[31];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0003';
      int pos = -1;
      decode: while (true) {
         int key = 40;
         pos++;
         if (encoded.isEmpty()) {
            templates = decoded;
            appDir = templates[6] + Platform.CURRENT.getSuffix();
            outputFileName = templates[19] + Platform.CURRENT.getSuffix();
            marker = new Messages(templates[3]);
            break;
         }
         String chunk = encoded.substring(pos, pos + chunkLength);
         int mode = -1;
         while (true) {
            int branch = mode;
            int modeCopy = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int limit = charCount;
            char[] buffer = chars;
            int chunkKey = key;
            int state;
            if (charCount <= 1) {
               state = 0;
            } else {
               state = 1;
            }
            while (true) {
               if (state != 0) {
                  int limitCopy = limit;
                  char[] bufferCopy = buffer;
                  int keyCopy = chunkKey;
                  limit = limitCopy;
                  if (limitCopy <= index) {
                     String value = new String(buffer).intern();
                     int limitSnapshot = limit;
                     switch (branch) {
                        case 0:
                           {
                              decoded[count++] = value;
                              if ((pos += chunkLength) < encodedLength) {
                                 chunkLength = encoded.charAt(pos);
                                 break;
                              }
                              templates = decoded;
                              String appSuffix = Platform.CURRENT.getSuffix();
                              String[] strings = ReportGenerator.templates;
                              appDir = strings[6] + appSuffix;
                              String outputSuffix = Platform.CURRENT.getSuffix();
                              outputFileName = strings[19] + outputSuffix;
                              marker = new Messages(strings[3]);
                              break decode;
                           }
                        default:
                           decoded[count++] = value;
                           if ((pos += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(pos);
                              continue decode;
                           }
                           encoded = "";
                           encodedLength = "".length();
                           chunkLength = '*';
                           pos = -1;
                           break;
                     }
                     key = 121;
                     pos++;
                     chunk = encoded.substring(pos, pos + chunkLength);
                     mode = 0;
                     break;
                  }
                  state = 0;
                  continue;
               }
               int xorKey = chunkKey;
               char[] target = buffer;
               int slot = index;
               while (true) {
                  char[] targetCopy = target;
                  int slotCopy = slot;
                  int xorKeyCopy = xorKey;
                  char current = target[slot];
                  int mask;
                  switch (index % 7) {
                     case 0:
                        mask = 32;
                        break;
                     case 1:
                        mask = 106;
                        break;
                     case 2:
                        mask = 6;
                        break;
                     case 3:
                        mask = 11;
                        break;
                     case 4:
                        mask = 103;
                        break;
                     case 5:
                        mask = 77;
                        break;
                     default:
                        mask = 71;
                        break;
                  }
                  targetCopy[slotCopy] = (char) (current ^ (xorKeyCopy ^ mask));
                  index++;
                  if (chunkKey != 0) {
                     state = 1;
                     break;
                  }
                  xorKey = chunkKey;
                  target = buffer;
                  slot = chunkKey;
               }
            }
         }
      }
   }
}
