package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Path;

import javax.swing.JFrame;

import bibliothek.gui.DockController;
import bibliothek.gui.dock.SplitDockStation;

/** Opens an image file in a viewer dock ({@link DockableViewer}) of a window of its own. */
public final class ViewerWindow {

	private ViewerWindow() {
	}

	/** @return the viewer dock that shows the image, in a window now shown */
	public static DockableViewer open(Path image) {
		JFrame frame = new JFrame(image.getFileName().toString());
		DockController controller = new DockController();
		controller.setRootWindow(frame);
		SplitDockStation station = new SplitDockStation();
		controller.add(station);
		frame.add(station.getComponent());

		DockableViewer viewer = new DockableViewer(AppContext4.getInstance(), 0, "viewer");
		station.drop(viewer);
		viewer.getContent().setFile(new FileTask(image));
		viewer.openView(false);

		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				viewer.onDockClosed();
				controller.kill();
				frame.dispose();
			}
		});
		frame.setSize(800, 600);
		frame.setVisible(true);
		return viewer;
	}
}
