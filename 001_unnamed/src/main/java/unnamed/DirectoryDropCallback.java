package unnamed;

import java.io.File;

/** Takes a folder dropped on the resize window's input panel. */
class DirectoryDropCallback implements DropSupport.Listener {
	private final ImageResizerFrame owner;

	DirectoryDropCallback(ImageResizerFrame owner) {
		this.owner = owner;
	}

	@Override
	public void filesDropped(File[] files) {
		owner.onFilesDropped(files);
	}
}
