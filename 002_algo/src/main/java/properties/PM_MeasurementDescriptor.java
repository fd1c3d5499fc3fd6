package properties;

import unnamed.Messages;

import util.components.TextFeatures;

/**
 * A field that shows a measure (length, angle, count...) in a spinner.
 */
public class PM_MeasurementDescriptor extends PM_FieldDescriptor
{
	public PM_MeasurementDescriptor(Messages caption, IProperty property, IRvPropertyProvider provider, RvConstraints.Mig constraints)
	{
		super(caption, property, provider, constraints);
	}

	public TextFeatures getFeatures()
	{
		return PM_Helper.getDefaultMeasureFeatures();
	}
}
