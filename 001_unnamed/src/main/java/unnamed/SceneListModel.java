package unnamed;

import java.nio.file.Path;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/** The folders of the stations that the scan import dialog offers to put the scan into. */
public class SceneListModel extends DefaultComboBoxModel<Path> {

	private static final long serialVersionUID = 1L;

	public SceneListModel(ScanImportDialog dialog, List<Path> paths) {
		super(paths.toArray(new Path[0]));
	}
}
