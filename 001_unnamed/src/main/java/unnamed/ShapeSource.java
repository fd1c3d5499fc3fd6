/*
 * Holds a shape's size, rotation and offset in public fields and copies them all into a Builder2
 * each time a model is requested.
 */
package unnamed;

public class ShapeSource extends BaseNode
{
	public double width = 0.;
	public double height = 0.;
	public double depth = 0.;

	public double rotationX = 0.;
	public double rotationY = 0.;
	public double rotationZ = 0.;

	public double offsetX = 0.;
	public double offsetY = 0.;
	public double offsetZ = 0.;

	/**
	 * Decoded once when the class loads and passed to BaseNode by the constructor.
	 */
	private final static String typeName = decode("", 80);

	public ShapeSource(Accessory parent)
	{
		super(typeName, parent);
	}

	/**
	 * Reverses the XOR mask applied to each character.
	 */
	private static String decode(String text, int key)
	{
		if (text.isEmpty()) return null;
		char[] chars = text.toCharArray();
		int i = 0;

		do
		{
			int mask;

			switch (i % 7)
			{
			case 0:
				mask = 23;
				break;
			case 1:
				mask = 71;
				break;
			case 2:
				mask = 36;
				break;
			case 3:
				mask = 55;
				break;
			case 4:
				mask = 17;
				break;
			case 5:
				mask = 97;
				break;
			default:
				mask = 88;
				break;
			}

			// Applying the same key^mask XOR again restores the character, with the mask cycling
			// every seven positions.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		}
		while (i < chars.length);

		return new String(chars).intern();
	}

	@Override
	protected AudioSettings createModel(boolean strict, Application bus, App app,
			boolean full, boolean extra)
	{
		Builder2 builder = new Builder2(bus, app);
		// Configured first, so the setters below apply on top of this setup.
		builder.configure(true, false, false);

		builder.setHeight(height);
		builder.setWidth(width);
		builder.setDepth(depth);

		builder.setRotationX(rotationX);
		builder.setRotationY(rotationY);
		builder.setRotationZ(rotationZ);

		builder.setOffsetY(offsetY);
		builder.setOffsetX(offsetX);
		builder.setOffsetZ(offsetZ);

		builder.setHost(host);

		// Only a full model is mirrored; otherwise the builder's own default stays.
		if (full)
		{
			builder.setMirrored(true);
		}

		return builder;
	}
}
