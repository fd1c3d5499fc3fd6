package unnamed;

import java.nio.file.Path;

/** How a shape's part of a scan is exported: where to, in which frame, offsets, and the clipping and filling of it. */
public class ScanSettings {

	public boolean fromShape;
	public Path outputPath;
	public Path basePath;
	public String fileName;
	public boolean clipToShape;
	public boolean mirrored;
	public boolean smoothed;
	public boolean filled;
	public boolean inverted;
	public int passes = 1;

	private Measurement frame;
	private Measurement reference;
	private App referenceApp;
	private double offsetX, offsetY, offsetZ, rotation;

	public void setFrame(Measurement frame) {
		this.frame = frame;
	}

	/** The frame the export's coordinates are given in, in the project. */
	public void setReference(Measurement reference, App app) {
		this.reference = reference;
		this.referenceApp = app;
	}

	public void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(double offsetY) {
		this.offsetY = offsetY;
	}

	public void setOffsetZ(double offsetZ) {
		this.offsetZ = offsetZ;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}
}
