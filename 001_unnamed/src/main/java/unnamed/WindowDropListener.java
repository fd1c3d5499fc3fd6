package unnamed;

import java.io.File;

/** Takes an index file dropped on the record dump window's input or options panel and loads it. */
class WindowDropListener implements DropSupport.Listener {
	private final ExportFrame2 owner;

	WindowDropListener(ExportFrame2 owner) {
		this.owner = owner;
	}

	@Override
	public void filesDropped(File[] files) {
		owner.applyDroppedFile(files, owner.inputField);
		owner.validateInput(owner.inputField, owner.inputStatusLabel);
	}
}
