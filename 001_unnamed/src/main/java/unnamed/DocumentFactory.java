package unnamed;

/** Hands the groups of another project to the import area. */
final class DocumentFactory {
	private DocumentFactory() {
	}

	/** Logs the group taken from the session and shows the area again. */
	static void load(ImportDialog dialog, Group group, AppContext session, AppContext3 context) {
		AppLog.logger.info(group.getName() + " <- " + session.getWorkDir());
		dialog.refreshTable();
	}
}
