/*
 * Three fixed presets each hold min, max and step values that the ShapeModel getters and setters
 * read and write. Each constant is one shared instance, so a setter call changes that preset for
 * every code path using it.
 */
package unnamed;

/** The preset brush shapes: radius, softness and spacing. */
public enum QualityPresets implements ShapeModel
{
	SMALL(1, 5, 10), MEDIUM(3, 10, 15), POWERFUL(6, 20, 25);

	/**
	 * Starts as the constant's own name; setName changes only this label, and name() stays the
	 * same.
	 */
	private String label = name();
	private int minValue;
	private int maxValue;
	private int stepSize;

	QualityPresets(int minValue, int maxValue, int stepSize)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.stepSize = stepSize;
	}

	@Override
	public String getName()
	{
		return label;
	}

	@Override
	public void setName(String name)
	{
		label = name;
	}

	@Override
	public int getMinValue()
	{
		return minValue;
	}

	@Override
	public void setMinValue(int minValue)
	{
		this.minValue = minValue;
	}

	@Override
	public int getMaxValue()
	{
		return maxValue;
	}

	@Override
	public void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
	}

	@Override
	public int getStepSize()
	{
		return stepSize;
	}

	@Override
	public void setStepSize(int stepSize)
	{
		this.stepSize = stepSize;
	}

	/**
	 * A preset is its own match.
	 */
	@Override
	public ShapeModel findMatchingPreset()
	{
		return this;
	}
}
