/*
 * Mirrors a source tree under a target directory during Files.walkFileTree. Each directory is
 * created before its entries are visited, and each file is copied to the same relative path. A
 * file that cannot be visited rethrows its exception, which ends the walk; copyTree catches that
 * exception.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

class TreeCopier implements FileVisitor<Path> {
    private final Path source;
    private final Path target;
    final PageExporter owner;

    TreeCopier(final PageExporter owner, final Path source, final Path target) {
        this.owner = owner;
        this.source = source;
        this.target = target;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {

        // before visiting entries in a directory we create the matching directory in the target

        final Path newdir = this.target.resolve(this.source.relativize(dir));
        AppPaths.createDirectory(newdir, false);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {

        // Without REPLACE_EXISTING this copy fails if the target file already exists, and the
        // failure ends the walk. COPY_ATTRIBUTES also carries over file attributes such as
        // timestamps.
        Files.copy(file, this.target.resolve(this.source.relativize(file)), StandardCopyOption.COPY_ATTRIBUTES);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException {
        throw exc;
    }

    @Override
    public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) throws IOException {
        return FileVisitResult.CONTINUE;
    }
}
