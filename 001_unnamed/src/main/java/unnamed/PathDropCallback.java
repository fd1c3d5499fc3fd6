package unnamed;

import java.io.File;

/** Takes a folder dropped on the resize window's input path field. */
class PathDropCallback implements DropSupport.Listener {
	private final ImageResizerFrame owner;

	PathDropCallback(ImageResizerFrame owner) {
		this.owner = owner;
	}

	@Override
	public void filesDropped(File[] files) {
		owner.onFilesDropped(files);
	}
}
