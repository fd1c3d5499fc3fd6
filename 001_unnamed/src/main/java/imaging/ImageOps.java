package imaging;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;

/** An image being processed in a given scan mode: scaling and colour conversion. */
public class ImageOps {

	private final BufferedImage image;
	private final ScanMode mode;

	private ImageOps(BufferedImage image, ScanMode mode) {
		this.image = image;
		this.mode = mode;
	}

	public static ImageOps of(BufferedImage image, ScanMode mode) {
		return new ImageOps(image, mode);
	}

	public BufferedImage getImage() {
		return image;
	}

	public BufferedImage toImage() {
		return image;
	}

	public boolean isLoaded() {
		return image != null;
	}

	public int getWidth() {
		return image == null ? 0 : image.getWidth();
	}

	public int getHeight() {
		return image == null ? 0 : image.getHeight();
	}

	/** The image scaled, keeping its proportions, to the given width; a smaller one only grows with {@code enlarge}. */
	public ImageOps resize(int width, boolean enlarge) {
		if (image == null || (image.getWidth() <= width && !enlarge) || image.getWidth() == width)
			return this;
		int height = Math.max(1, (int) Math.round(image.getHeight() * (double) width / image.getWidth()));
		int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
		BufferedImage scaled = new BufferedImage(width, height, type);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return new ImageOps(scaled, mode);
	}

	/** The image in the given colour space; {@link ColorSpace#UNDEFINED} keeps it as it is, the others give sRGB. */
	public static BufferedImage convert(BufferedImage image, ColorSpace space) {
		if (image == null || space == ColorSpace.UNDEFINED)
			return image;
		java.awt.color.ColorSpace srgb = java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_sRGB);
		return new ColorConvertOp(srgb, null).filter(image, null);
	}
}
