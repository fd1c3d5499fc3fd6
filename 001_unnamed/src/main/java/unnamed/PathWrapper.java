/*
 * Wraps another Path and forwards each Path operation to it unchanged, except toFile, which passes
 * the delegate's File through IoFactory.wrapFile. Paths returned by resolve, getParent, normalize
 * and the other derived-path methods come straight from the delegate. They are therefore not
 * wrapped, and their own toFile calls skip IoFactory. The three constructors differ only in how
 * the delegate is obtained: given directly, built from a URI, or parsed from a string.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Iterator;

class PathWrapper implements Path {

    /**
     * Target of every forwarded call, assigned only by a constructor.
     */
    private Path delegate;

    PathWrapper(Path delegate) {
        this.delegate = delegate;
    }

    /**
     * Paths.get(URI) picks the file system provider from the URI's scheme. It throws
     * IllegalArgumentException or FileSystemNotFoundException when the URI cannot be mapped to a
     * path.
     */
    PathWrapper(URI uri) {
        this(Paths.get(uri));
    }

    /**
     * Parsed by the default file system; a string it cannot parse throws InvalidPathException.
     */
    PathWrapper(String first) {
        this(Paths.get(first));
    }

    @Override
    public FileSystem getFileSystem() {
        return delegate.getFileSystem();
    }

    @Override
    public boolean isAbsolute() {
        return delegate.isAbsolute();
    }

    @Override
    public Path getRoot() {
        return delegate.getRoot();
    }

    @Override
    public Path getFileName() {
        return delegate.getFileName();
    }

    @Override
    public Path getParent() {
        return delegate.getParent();
    }

    @Override
    public int getNameCount() {
        return delegate.getNameCount();
    }

    @Override
    public Path getName(int index) {
        return delegate.getName(index);
    }

    @Override
    public Path subpath(int beginIndex, int endIndex) {
        return delegate.subpath(beginIndex, endIndex);
    }

    @Override
    public boolean startsWith(Path other) {
        return delegate.startsWith(other);
    }

    @Override
    public boolean startsWith(String other) {
        return delegate.startsWith(other);
    }

    @Override
    public boolean endsWith(Path other) {
        return delegate.endsWith(other);
    }

    @Override
    public boolean endsWith(String other) {
        return delegate.endsWith(other);
    }

    @Override
    public Path normalize() {
        return delegate.normalize();
    }

    @Override
    public Path resolve(Path other) {
        return delegate.resolve(other);
    }

    @Override
    public Path resolve(String other) {
        return delegate.resolve(other);
    }

    @Override
    public Path resolveSibling(Path other) {
        return delegate.resolveSibling(other);
    }

    @Override
    public Path resolveSibling(String other) {
        return delegate.resolveSibling(other);
    }

    @Override
    public Path relativize(Path other) {
        return delegate.relativize(other);
    }

    @Override
    public URI toUri() {
        return delegate.toUri();
    }

    @Override
    public Path toAbsolutePath() {
        return delegate.toAbsolutePath();
    }

    @Override
    public Path toRealPath(LinkOption... options) throws IOException {
        return delegate.toRealPath(options);
    }

    @Override
    public File toFile() {
        // The one method whose result differs from the delegate's: callers get whatever
        // IoFactory.wrapFile returns for the delegate's File.
        return IoFactory.wrapFile(delegate.toFile());
    }

    @Override
    public WatchKey register(WatchService watcher, WatchEvent.Kind<?>[] events, WatchEvent.Modifier... modifiers) throws IOException {
        return delegate.register(watcher, events, modifiers);
    }

    @Override
    public WatchKey register(WatchService watcher, WatchEvent.Kind<?>... events) throws IOException {
        return delegate.register(watcher, events);
    }

    @Override
    public Iterator<Path> iterator() {
        // Iterates over the delegate's name elements, which are the delegate's own Path objects
        // rather than wrappers.
        return delegate.iterator();
    }

    @Override
    public int compareTo(Path other) {
        return delegate.compareTo(other);
    }
}
