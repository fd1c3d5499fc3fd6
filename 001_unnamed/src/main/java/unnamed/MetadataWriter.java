package unnamed;

import geometry.Transform;

import imaging.ColorSpace;

import java.awt.Dimension;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.stream.Collectors;

/** The metadata of an item or a file: values by key, written as text one {@code key=value} line each. */
public class MetadataWriter {

	private final PropertyMap values = new PropertyMap();

	/** The format, its version and metadata, and whether the legacy order was read: of a loaded file's manifest. */
	public String format, version, metadata;
	public boolean legacy;

	/** @return the manifest of a load whose log goes to the folder: the kind of the group loaded and its project */
	public static MetadataWriter create(Path folder, DocumentKind kind, App project) {
		MetadataWriter manifest = new MetadataWriter();
		manifest.put("folder", folder);
		manifest.put("kind", kind);
		manifest.put("project", project);
		return manifest;
	}

	public void put(Object key, Object value) {
		values.put(key, value);
	}

	/** Takes over the values of the given metadata (none: nothing). */
	public void load(MetadataWriter other) {
		if (other != null)
			values.putAll(other.values);
	}

	/**
	 * Writes the metadata of a tiled image into {@code file}, one {@code key=value} line per value.
	 *
	 * @return whether the file was written
	 */
	public static boolean write(int jobIndex, Quality quality, Path file, String name, Transform transform,
			Dimension originalSize, Dimension size, int tileCount, int overlap, double offset, int flip, boolean tiled,
			String sizeAttribute, String type, int qualityLevel, int scale, int maxValue, String label, String comment,
			int rotation, String description, Date timestamp, Object source, FileType fileType, String baseName,
			ColorSpace colorSpace, Object extra) {
		MetadataWriter metadata = new MetadataWriter();
		metadata.put("job", jobIndex);
		metadata.put("quality", quality);
		metadata.put("name", name);
		metadata.put("transform", MatrixFactory.toText(transform));
		metadata.put("originalSize", originalSize.width + "x" + originalSize.height);
		metadata.put("size", size.width + "x" + size.height);
		metadata.put("tileCount", tileCount);
		metadata.put("overlap", overlap);
		metadata.put("offset", offset);
		metadata.put("flip", flip);
		metadata.put("tiled", tiled);
		metadata.put("sizeAttribute", sizeAttribute);
		metadata.put("type", type);
		metadata.put("qualityLevel", qualityLevel);
		metadata.put("scale", scale);
		metadata.put("maxValue", maxValue);
		metadata.put("label", label);
		metadata.put("comment", comment);
		metadata.put("rotation", rotation);
		metadata.put("description", description);
		metadata.put("timestamp", timestamp.getTime());
		metadata.put("source", source);
		metadata.put("fileType", fileType);
		metadata.put("baseName", baseName);
		metadata.put("colorSpace", colorSpace);
		metadata.put("extra", extra);
		try {
			Files.writeString(file, metadata.getText());
			return true;
		} catch (IOException e) {
			AppLog.logger.error(file + ": " + e.getMessage());
			return false;
		}
	}

	/** @return the values as text, one {@code key=value} line each in the order they were put */
	public String getText() {
		return values.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
				.collect(Collectors.joining("\n"));
	}
}
