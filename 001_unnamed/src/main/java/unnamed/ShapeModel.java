package unnamed;

/** A brush shape: radius (min), softness (max) and spacing (step), under a name. */
public interface ShapeModel
{
	String getName();

	void setName(String name);

	int getMinValue();

	void setMinValue(int minValue);

	int getMaxValue();

	void setMaxValue(int maxValue);

	int getStepSize();

	void setStepSize(int stepSize);

	/** @return the preset with the same values, or this shape when none has them. */
	ShapeModel findMatchingPreset();
}
