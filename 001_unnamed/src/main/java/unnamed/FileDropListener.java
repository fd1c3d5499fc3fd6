package unnamed;

import java.io.File;

/** Adds the files dropped on the conversion window to its list. */
class FileDropListener implements DropSupport.Listener {
	private final MainFrame5 owner;

	FileDropListener(MainFrame5 owner) {
		this.owner = owner;
	}

	@Override
	public void filesDropped(File[] files) {
		owner.addFiles(files);
	}
}
