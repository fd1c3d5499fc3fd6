package unnamed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Saves a group to an archive file ({@link FileType#MSZ2}), as {@link ArchiveLoader} reads it: a folder a group, the
 * top group at the root and each sub-group in a folder named by its number; in each folder an entry of the group's
 * properties ({@link Group#readProperties}) and an entry an item (the name of its kind, then the state
 * a shape writes with {@link AbstractShapeObject#bindOwner}, or another item's name).
 */
public class BalanceSaver {

	static final String HEADER_ENTRY = "header";
	static final String ITEM_ENTRY = "item";

	private final Group balance;
	private final File file;

	/** The other options of a save are taken as the caller gives them: the whole group is saved. */
	public BalanceSaver(Group balance, File file, FileType type, boolean option1, boolean option2, boolean option3,
			boolean option4, boolean option5, DocumentRef root, Object filter, FileOptions options, Group target, Object listener,
			boolean option6, String fileId, String description, Object progress) {
		this.balance = balance;
		this.file = file;
	}

	/** @return whether the file was written; it stays as it was when not */
	public boolean save() {
		Path path = file.toPath().toAbsolutePath();
		Path written = null;
		try {
			written = Files.createTempFile(path.getParent(), path.getFileName().toString(), null);
			try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(written))) {
				write(zip, balance, "");
			}
			Files.move(written, path, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException | UncheckedIOException e) {
			AppLog.logger.error(AppLog.stackTraceOf(e));
			if (written != null) {
				try {
					Files.deleteIfExists(written);
				} catch (IOException ignored) {
				}
			}
			return false;
		}
	}

	private static void write(ZipOutputStream zip, Group group, String folder) throws IOException {
		DataOutputStream out = new DataOutputStream(zip);
		PropertyMap header = new PropertyMap();
		header.putAll(group.getProperties());
		header.put("name", group.getName());
		header.values().removeIf(value -> value == null);
		zip.putNextEntry(new ZipEntry(folder + HEADER_ENTRY));
		out.writeInt(header.size());
		for (Map.Entry<Object, Object> entry : header.entrySet()) {
			out.writeUTF(entry.getKey().toString());
			if (entry.getValue() instanceof Integer number) {
				out.writeChar('I');
				out.writeInt(number);
			} else {
				out.writeChar('S');
				out.writeUTF(entry.getValue().toString());
			}
		}
		out.flush();
		for (int i = 0; i < group.getItems().size(); i++) {
			AudioSettings item = group.getItems().get(i);
			zip.putNextEntry(new ZipEntry(folder + ITEM_ENTRY + i));
			out.writeUTF(item.getClass().getSimpleName());
			if (item instanceof AbstractShapeObject shape)
				shape.bindOwner(new Owner(out));
			else
				out.writeUTF(item.getName() != null ? item.getName() : "");
			out.flush();
		}
		for (int i = 0; i < group.getChildren().size(); i++)
			write(zip, group.getChildren().get(i), folder + i + "/");
	}
}
