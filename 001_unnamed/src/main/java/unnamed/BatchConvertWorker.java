package unnamed;

import java.io.File;
import java.util.Objects;

import javax.swing.SwingWorker;

/** Merges (the convert button) or splits the image layers of the chosen folder, in the background. */
class BatchConvertWorker extends SwingWorker<Void, Void>
{
	private final BatchConvertFrame frame;
	private final File folder;
	private final String action;

	BatchConvertWorker(BatchConvertFrame frame, FileChooser chooser, String action)
	{
		this.frame = frame;
		this.folder = chooser.getSelectedFile();
		this.action = action;
	}

	@Override
	protected Void doInBackground()
	{
		if (Objects.equals(action, BatchConvertFrame.strings[12]))
			frame.loader.mergeFolder(folder);
		else
			frame.loader.splitFolder(folder);
		return null;
	}
}
