/*
 * Copies every file under a source folder whose extension matches a configured one, together with
 * the companion files that an ImageItem scan links to it, into a folder named after the source
 * inside the target. The path list from findFiles drives copyTree, and the files that scan and
 * copy without error make up the list of relative names. PathUtil writes that list into the new
 * folder at the end. main takes the two folders from the command line and exits with copyTree's
 * return code.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

public class FileTreeCopier {
    private final Path source;
    private final Path target;
    /**
     * Messages and the file extension used by copyTree and findFiles, filled once by the static
     * block below.
     */
    private static final String[] STRINGS;

    // Decodes the message table, which is stored in two packed parts.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0010';
        int offset = -1;
        int key = 62;
        boolean secondPart = false;
        while (true) {
            offset++;
            if (packed.isEmpty()) break;
            // Each chunk's length comes from the char just before it in the packed string, and
            // every char is XORed with key ^ mask, where mask cycles with pos % 7.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            boolean decodeFirst = chars.length <= 1;
            for (int pos = 0; decodeFirst || pos < chars.length; pos++) {
                decodeFirst = false;
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // The second part reuses the same loop with its own packed string, first chunk length
            // and key.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '$';
            offset = -1;
            key = 53;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    public FileTreeCopier(Path source, Path target) {
        this.source = source;
        this.target = target;
    }

    public int copyTree() {
        String fileName = source.getFileName().toString();
        // The output root is the target plus the source's last name: source /s/photos and target
        // /t give /t/photos.
        Path targetFolder = PathUtil.createDirectories(target.resolve(fileName));

        var found = findFiles(p -> FilenameUtils.isExtension(p.toString(), STRINGS[5]), source);
        List<String> newNames = new ArrayList<>(found.size());

        System.out.println(String.format(STRINGS[6], source.toString(), target.toString()));

        // The size is read once, because the loop never changes the found list.
        for (int i = 0, foundSize = found.size(); i < foundSize; i++) {
            System.out.printf(STRINGS[0], i, found.size());

            Path psFile = found.get(i);
            Path psFileAbsolute = psFile.toAbsolutePath();
            // findFiles walks source, so every found path starts with source and relativize gives
            // its path below it.
            Path psFileRelative = source.relativize(psFile);

            var scan = new ImageItem(psFileAbsolute, null, true);
            var result = scan.getResult();

            // A file whose scan fails or yields nothing is skipped: nothing is copied and its name
            // is not recorded.
            if (scan.isFailed() || result == null)
                continue;

            Path[] filesToCopy = new Path[] {
                    result.getFile(ImageSlot.primary()),
                    result.getFile(ImageSlot.FIRST_AUX),
                    result.getFile(ImageSlot.SECOND_AUX),
                    result.getFile(ImageSlot.THIRD_AUX),
                    result.getFile(ImageSlot.FOURTH_AUX),
            };

            // Mirrors the primary file's folder under the output root: with source /s and primary
            // /s/x/y/p, this is <root>/x/y.
            Path targetFolderForThisPackage = PathUtil.createDirectories(
                targetFolder.resolve(
                        source.relativize(
                                result.getFile(ImageSlot.primary())
                                  .getParent()
                        ).toString()
            ));

            List<Path> toDelete = new ArrayList<>(filesToCopy.length);
            toDelete.addAll(Arrays.asList(filesToCopy));

            PathUtil.copy(psFileAbsolute, Paths.get(targetFolder + "" + psFileRelative));

            for (Path file : toDelete) {
                // Only slot files that exist on disk are copied; missing ones are passed over
                // without a message.
                if (!file.toFile().exists()) continue;

                // Relativizing a path against its own parent leaves just its file name, for
                // example c.png for /a/b/c.png.
                Path relative = file.getParent().relativize(file);
                PathUtil.copy(file, Paths.get(targetFolderForThisPackage + "" + relative));
            }

            newNames.add(psFileRelative.toString().replace("", ""));
        }

        System.out.println(String.format(STRINGS[1], found.size(), found.size()));
        System.out.println(STRINGS[8]);

        PathUtil.writeNames(targetFolder, newNames);

        System.out.println(STRINGS[4]);

        // The shown code never returns anything other than 0, so main exits with 0 whenever
        // copyTree returns.
        return 0;
    }

    public List<Path> findFiles(Predicate<Path> pathPredicate, Path folder){
        // Files.walk also returns folders and the start folder itself, so the predicate alone
        // decides what is kept; try-with-resources closes the walk.
        try (Stream<Path> walk = Files.walk(folder)) {
            AppLog.logger.info(MessageFormat.format(STRINGS[7], folder));
            return walk.filter(pathPredicate).collect(Collectors.toList());
        } catch (IOException e) {
            AppLog.logger.error(MessageFormat.format(STRINGS[2], folder));
            AppLog.logger.error(AppLog.stackTraceOf(e));
            // An IOException gives an empty list, so copyTree then copies nothing but still writes
            // an empty name list.
            return new ArrayList<>();
        }
    }


    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println(STRINGS[3]);
            System.exit(-1);
            return;
        }

        FileTreeCopier treeCopier = new FileTreeCopier(
                Paths.get(args[0]).toAbsolutePath(),
                Paths.get(args[1]).toAbsolutePath()
        );

        var code = treeCopier.copyTree();
        System.exit(code);
    }
}
