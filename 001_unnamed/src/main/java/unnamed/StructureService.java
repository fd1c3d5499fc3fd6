package unnamed;

/**
 * Computes and resets the structure of a project's documents: the groups of the objects of their scene file
 * ({@link TaskRunner}), and the section states of their groups.
 */
public class StructureService {

	/**
	 * Builds the groups of the objects of the document's file under its group, then reads its section states again.
	 *
	 * @return whether the file held objects
	 */
	public boolean build(ProjectDocument document, ErrorReporter progress) {
		Group group = document.getActiveGroup();
		TaskContext context = new TaskContext(AppContext3.getCurrent(), document.getPath().toFile());
		context.setAppearance(group.getAppearance());
		context.setTarget(group);
		context.setCreateGroups(true);
		boolean built = TaskRunner.runWith(context) != null;
		progress.info(context.getLog().getText());
		document.reloadSections();
		return built;
	}

	/** Forgets the document's group and section states. */
	public void reset(ProjectDocument document, ErrorReporter progress) {
		document.reset();
		progress.info(String.valueOf(document));
	}
}
