package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.SwingWorker;

/**
 * Imports the files of its tasks ({@link TaskContext}) in the background: each file becomes an item of the group
 * its task names, placed by the task's transform: an OBJ file a group named after it holding its objects and groups
 * ({@link SyncSession}), an MSZ2 archive its groups ({@link ArchiveLoader}), another file an empty group named after
 * it. Reports its progress and runs {@code onDone} when it ends.
 */
public class ImportWorker extends SwingWorker<Integer, Integer> {

	private final Runnable onDone;
	private final List<TaskContext> tasks = new ArrayList<>();
	private ErrorReporter reporter = ErrorReporter.instance;

	public ImportWorker(Object owner, ProgressDialog3 dialog, BiConsumer<Float, String> listener, Runnable onDone) {
		this.onDone = onDone;
	}

	public List<TaskContext> getTasks() {
		return tasks;
	}

	public ErrorReporter getReporter() {
		return reporter;
	}

	public void setReporter(ErrorReporter reporter) {
		this.reporter = reporter;
	}

	@Override
	protected Integer doInBackground() {
		int imported = 0;
		for (int i = 0; i < tasks.size(); i++) {
			if (importFile(tasks.get(i)))
				imported++;
			reporter.accept(100f * (i + 1) / tasks.size());
		}
		return imported;
	}

	/** Imports the task's file into its group. @return whether it was imported */
	static boolean importFile(TaskContext task) {
		if (!task.getFile().isFile() || task.getFileType() == null) {
			task.count(false, task.getFile().getPath());
			return false;
		}
		if (task.getFileType() == FileType.MSZ2) {
			boolean loaded = new ArchiveLoader(task).load() != null;
			task.count(loaded, task.getFile().getPath());
			return loaded;
		}
		if (task.getFileType() == FileType.MSZ) {
			ResourceLoader loader = new ResourceLoader(task.getProject(), null, task.getFile().getName(), new Task());
			loader.settings.scene = task.getRootNode();
			boolean loaded;
			try (Input in = new Input(new java.io.FileInputStream(task.getFile()))) {
				loaded = loader.load(in) != null;
			} catch (Exception e) {
				loader.getReporter().report(e);
				loaded = false;
			}
			task.count(loaded, task.getFile().getPath());
			return loaded;
		}
		Group target = task.getAppearance() != null ? task.getAppearance().getGroup()
				: task.getProject().getProject().getSession().getGroup(DocumentKind.ImportedFiles);
		Group item = null;
		if (task.getFileType() == FileType.OBJ) {
			// the scene file's objects and groups, read as TaskRunner reads them, each node counted by the task
			TaskRunner runner = new TaskRunner(task);
			SyncSession session = runner.prepareTarget();
			if (session != null) {
				item = runner.buildGroup(target, session.getRootNode(), task.getAppearance(), task.getDepth(),
						task.isEditable(), task.isVisible(), task.getMode(), session.projectionTypes, task.isLocked(),
						task.getFilter());
				task.register(runner.getFirst(), runner.getSecond());
			}
		}
		if (item == null) {
			item = new Group();
			target.add(item);
			task.count(true, task.getFile().getPath());
		}
		item.setName(task.getFile().getName());
		item.setCategory(DocumentKind.ImportedFiles);
		item.applyTransform(task.getTransform(), null, false, false, true);
		return true;
	}

	@Override
	protected void done() {
		reporter.finish();
		onDone.run();
	}
}
