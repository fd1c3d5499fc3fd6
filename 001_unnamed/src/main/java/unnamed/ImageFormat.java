package unnamed;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * The image file formats the program writes. PNG and JPG are each other's conversion target: PNG to JPG
 * is the forward way, JPG to PNG the reverse.
 */
public enum ImageFormat {

    PNG("png"), JPG("jpg"), UNKNOWN("");

    private final String name;

    ImageFormat(String name) {
        this.name = name;
    }

    /** The format name that ImageIO knows. */
    public String getName() {
        return name;
    }

    public String getFormatName() {
        return name;
    }

    /** The file name extension, with its dot. */
    public String getExtension() {
        return "." + name;
    }

    /** The file name of an image called {@code base}, with this format's extension when {@code withExtension}. */
    public String outputName(String base, boolean withExtension) {
        return withExtension ? base + getExtension() : base;
    }

    /** The format of a file name's extension (jpeg counts as jpg), else {@link #UNKNOWN}. */
    public static ImageFormat fromPath(String path) {
        String extension = FilenameUtils.getExtension(path).toLowerCase();
        return extension.equals("png") ? PNG : extension.equals("jpg") || extension.equals("jpeg") ? JPG : UNKNOWN;
    }

    public static ImageFormat fromFile(File file) {
        return fromPath(file.getName());
    }

    public static ImageFormat forFile(File file) {
        return fromFile(file);
    }

    public boolean isForward() {
        return this == PNG;
    }

    public ImageFormat forwardTarget() {
        return JPG;
    }

    public ImageFormat reverseTarget() {
        return PNG;
    }

    /** The file beside {@code source} with this format's extension, in place of its own when {@code replace}. */
    public File targetFile(File source, boolean replace) {
        String name = replace ? FilenameUtils.removeExtension(source.getName()) : source.getName();
        return new File(source.getAbsoluteFile().getParentFile(), name + getExtension());
    }
}
