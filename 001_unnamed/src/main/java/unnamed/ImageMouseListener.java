package unnamed;

import geometry.Point3;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * Turns the panorama in the scan import dialog: a click on its image sets the rotation around Z to the click's
 * column (the whole width is one turn) and moves the position marker there.
 */
public class ImageMouseListener extends MouseAdapter {

	private final ScanImportDialog dialog;
	private final BufferedImage image;

	public ImageMouseListener(ScanImportDialog dialog, BufferedImage image) {
		this.dialog = dialog;
		this.image = image;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		double x = event.getX() * (double) image.getWidth() / event.getComponent().getWidth();
		double y = event.getY() * (double) image.getHeight() / event.getComponent().getHeight();
		dialog.rotation = 2.0 * Math.PI * x / image.getWidth();
		if (dialog.imageOverlay != null)
			dialog.imageOverlay.setPosition(new Point3((float) x, (float) y));
		event.getComponent().repaint();
		dialog.validateInput();
	}
}
