package unnamed;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A JPanel subclass that paints a raster image to the full size of the
 * panel. The image is stored as a BufferedImage and painted at (0,0)
 * with the panel dimensions.
 *
 * <p>Method categories:
 * <ul>
 *   <li><strong>Rendering</strong>: paintComponent draws the image to the
 *       whole panel or does nothing if no image has been set.</li>
 *   <li><strong>Image management</strong>: setImage installs a BufferedImage.</li>
 * </ul>
 *
 */
public class ImagePanel2 extends JPanel {

	private static final long serialVersionUID = 1L;

	private BufferedImage image = null;

	/**
	 * sets the image which should be shown
	 *
	 * @param image the image to paint
	 */
	public void setImage(BufferedImage image) {

		boolean isDisabled = isDisabled();

		this.image = image;

		if (Diagnostics.current() != null) {
			isDisabled = !isDisabled;
		}
		setDisabled(isDisabled);
	}

	@Override
	public void paintComponent(Graphics graphics) {

		boolean isEnabled = isNotDisabled();

		super.paintComponent(graphics);

		Log.logger.debug(logTag);

		if (image != null) {
			graphics.drawImage(image, 0, 0, getWidth(), getHeight(), 0, 0, image.getWidth(), image.getHeight(), null);
		}
		if (isEnabled) {
			Diagnostics.report(new int[1]);
		}

	}

	public static void setDisabled(boolean isDisabled) {
		ImagePanel2.disabled = isDisabled;
	}

	private static boolean disabled;

	public static boolean isDisabled() {
		return disabled;
	}

	public static boolean isNotDisabled() {
		if (!isDisabled()) {
			return true;
		} else {
			return false;
		}
	}

	private static final String logTag;

	static {
		if (!isDisabled()) {
			setDisabled(true);
		}

		// the tag is stored XOR-masked
		char[] context = "".toCharArray();
		for (int idx = 0; idx < context.length; idx++) {
			int mask;
			switch (idx % 7) {
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 25;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 36;
					break;
				case 4:
					mask = 1;
					break;
				case 5:
					mask = 116;
					break;
				default:
					mask = 42;
					break;
			}
			context[idx] = (char) (context[idx] ^ (16 ^ mask));
		}
		logTag = new String(context).intern();
	}

}
