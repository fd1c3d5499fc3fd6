package app.stitch;

import annotations.NotNull;
import annotations.Nullable;
import core.AppOptions;
import java.io.StringWriter;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import unnamed.AppPaths;
import unnamed.BaseScan;
import unnamed.Environment;
import unnamed.FileSlot;
import unnamed.ImageFormat;
import unnamed.Messages;
import unnamed.Notice;
import unnamed.ProgressTask;
import unnamed.Settings;
import unnamed.SilentNotice;
import unnamed.Streams;

public class StitchTask {

    private static final String[] stringTable;
    private static final Boolean legacyLayout;
    private static final Path stitcherRoot;

    // Decodes the string table; every chunk is decoded at least once.
    static {
        String[] table = new String[35];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0007';
        int pos = -1;
        int key = 10;
        boolean lastPart = false;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0004';
            pos = -1;
            key = 1;
            lastPart = true;
        }
        stringTable = table;
        legacyLayout = true;
        stitcherRoot = Paths.get(stringTable[15], stringTable[13], stringTable[18], stringTable[30], stringTable[1]);
    }

    public static Path getStitcherPath() {
        int flag = FeatureUtils.getFlag();
        if (Environment.isBundled()) {
            Path p;
            if (isLegacyLayout()) {
                p = Paths.get(stringTable[34], stringTable[19], stringTable[16], 
                        stringTable[23], stringTable[6]);
                if (flag == 0) p = Paths.get(stringTable[0], stringTable[21], stringTable[4], 
                        stringTable[12], stringTable[27]);
            } else {
                p = Paths.get(stringTable[0], stringTable[21], stringTable[4], 
                        stringTable[12], stringTable[27]);
            }
            return stitcherRoot.resolve(p);
        } else {
            return Paths.get(Settings.getInstance().getStitcherLocation());
        }
    }
    
    private static boolean isLegacyLayout() {
        return legacyLayout;
    }
    
    // --- Fields -------------------------------------------------------------------------------
    
    @NotNull public final Path inputFolder;
    @NotNull public final Path outputFolder;
    @NotNull public final OutputMode mode;
    public boolean exposureFix = true;
    public int featureCount = 16;
    public int blockSize = 8;
    public int offset = 0;
    public int threads = 1;
    public int levels = 2;
    public float threshold = 0.5f;
    public boolean feather = true;
    public int rows = 1;
    public int columns = 1;
    @NotNull public String extraArgs = "";
    
    @NotNull public final Notice progress;

    // --- Constructors -------------------------------------------------------------------------
    
    public StitchTask(@NotNull Path inputFolder, 
            @NotNull Path outputFolder, 
            @Nullable OutputMode mode,
            @Nullable Notice progress) {
        this.inputFolder = Objects.requireNonNull(inputFolder);
        this.outputFolder = Objects.requireNonNull(outputFolder);
        this.mode = mode != null ? mode : OutputMode.FOLDER;
        this.progress = progress != null ? progress : SilentNotice.INSTANCE;
    }
    public StitchTask(@NotNull Path inputFolder, 
            @NotNull Path outputFolder, 
            @Nullable OutputMode mode) {
        this(inputFolder, outputFolder, mode, null);
    }
    public StitchTask(@NotNull Path inputFolder, 
            @NotNull Path outputFolder) {
        this(inputFolder, outputFolder, null);
    }

    // --- Functions ----------------------------------------------------------------------------
    
    public int runStitch() {
        if (!validate()) {
            progress.error(stringTable[10]);
            return -1;
        }

        List<String> args = new ArrayList<>();

        args.add(getStitcherPath().toString());
        args.add(inputFolder.toString());
        args.add(outputFolder.toString());
        args.add(mode.name().toLowerCase());
        if (!isLegacyLayout()) {
            args.add(stringTable[14]);
            args.add(Boolean.toString(exposureFix));
            args.add(stringTable[22]);
            args.add(Integer.toString(featureCount));
            args.add(stringTable[25]);
            args.add(Integer.toString(blockSize));
            args.add(stringTable[31]);
            args.add(Integer.toString(offset));
            args.add(stringTable[8]);
            args.add(Integer.toString(threads));
            args.add(stringTable[17]);
            args.add(Integer.toString(levels));
            args.add(stringTable[24]);
            args.add(Float.toString(threshold));
            args.add(stringTable[2]);
            args.add(Boolean.toString(feather));
            if (rows != 1) {
                args.add(stringTable[26]);
                args.add(Integer.toString(rows));
            }
            if (columns != 1) {
                args.add(stringTable[29]);
                args.add(Integer.toString(columns));
            }
            if (!extraArgs.isEmpty()) {
                args.add(stringTable[33]);
                args.add(extraArgs);
            }
        }
        StringWriter sw = new StringWriter(1000);
        int err = Streams.run(sw, getStitcherPath().getParent().toFile(), args.toArray(new String[] { }));
        progress.log(sw.toString());
        progress.log(stringTable[3] + err);
        progress.finish();
        return err;
    }
    
    public boolean validate() {
        Path stitcherPath = getStitcherPath();
        if (!stitcherPath.toFile().exists()) {
            progress.error(stitcherPath + stringTable[7]);
            return false;
        } else if (!inputFolder.toFile().exists()) {
            progress.error(inputFolder + stringTable[11]);
            return false;
        } else if (!outputFolder.toFile().exists()) {
            progress.error(outputFolder + stringTable[11]);
            return false;
        } else if (mode == null) {
            return false;
        } else if (featureCount < 1) {
            return false;
        } else if (blockSize < 1) {
            return false;
        } else if (offset < 0.0f) {
            return false;
        } else if (levels < 1) {
            return false;
        } else if (threshold < 0.05f) {
            return false;
        } else if (threads < 1) {
            return false;
        }
        return true;
    }

    public static boolean stitchProject(@NotNull BaseScan scan) {
        ProgressTask task = AppOptions.getInstance().startTask(
                Messages.get(stringTable[5]) + stringTable[32] + scan.getName());
        
        task.setDetail(Messages.get(stringTable[9]));
        boolean ok = stitchProject(scan, task);
        task.finish();
        return ok;
    }
    
    @SneakyThrows
    public static boolean stitchProject(@NotNull BaseScan scan, @Nullable ProgressTask progress) {
        Path outputTarget;
        if (scan.isInvalid()) {
            progress.error(stringTable[20]);
            return false;
        }
        
        try {
            outputTarget = AppPaths.uniqueOutputPath(scan.getOutputFolder(), 100.0f);
        } catch (FileAlreadyExistsException ex) {
            progress.fail(ex);
            return false;
        }
        Path input = scan.getFolder();
        if (!scan.isUhd()) {
            String segment = scan.getNaming().nameFor(FileSlot.BASE_NAME);
            input = input.resolve(ImageFormat.JPG.fileName(segment, false));
        }
        OutputMode mode;
        tryMore: {
            if (scan.isUhd()) {
                mode = OutputMode.STITCHED_UHD_FOLDER;
                break tryMore;
            }
            mode = OutputMode.SINGLE_IMAGE;
            break tryMore;
        } StitchTask stitcher = new StitchTask(input, outputTarget, mode, progress);
        stitcher.exposureFix = true;
        if (stitcher.runStitch()!= 0) {
            progress.error(stringTable[28]);
            return false;
        }
        return true;
    }
}
