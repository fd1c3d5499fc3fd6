package unnamed;

/**
 * A box item that a scene node makes: its sizes, its rotation about each axis, its offset, the accessory it hangs on,
 * whether it is mirrored, and the options it was configured with.
 */
public class Builder2 extends AudioSettings {

	private double width, height, depth;
	private double rotationX, rotationY, rotationZ;
	private double offsetX, offsetY, offsetZ;
	private Accessory host;
	private boolean mirrored;
	private boolean[] options = new boolean[0];

	public Builder2(Application bus, App app) {
	}

	public void configure(boolean... options) {
		this.options = options.clone();
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}

	public void setRotationX(double rotationX) {
		this.rotationX = rotationX;
	}

	public void setRotationY(double rotationY) {
		this.rotationY = rotationY;
	}

	public void setRotationZ(double rotationZ) {
		this.rotationZ = rotationZ;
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

	public void setHost(Accessory host) {
		this.host = host;
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}
}
