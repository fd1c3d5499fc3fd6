package unnamed;

import java.io.File;

/** Takes an index file dropped on the record dump window's options panel and loads it. */
class PanelDropListener implements DropSupport.Listener {
	private final ExportFrame2 owner;

	PanelDropListener(ExportFrame2 owner) {
		this.owner = owner;
	}

	@Override
	public void filesDropped(File[] files) {
		owner.applyDroppedFile(files, owner.inputField);
		owner.validateInput(owner.inputField, owner.inputStatusLabel);
	}
}
