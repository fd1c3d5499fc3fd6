package app.stitch;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/** Turns Java images into OpenCV matrices. */
public final class MatConverter
{
	/** @return the image as an 8-bit BGR matrix. */
	public static Mat toMat(BufferedImage image)
	{
		BufferedImage bgr = image;
		if (image.getType() != BufferedImage.TYPE_3BYTE_BGR)
		{
			bgr = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
			bgr.getGraphics().drawImage(image, 0, 0, null);
		}
		Mat mat = new Mat(bgr.getHeight(), bgr.getWidth(), CvType.CV_8UC3);
		mat.put(0, 0, ((DataBufferByte) bgr.getRaster().getDataBuffer()).getData());
		return mat;
	}
}
