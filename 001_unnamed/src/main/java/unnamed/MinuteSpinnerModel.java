/*
 * A number spinner model for minutes, kept within 0 to 59.
 */
package unnamed;

import javax.swing.SpinnerNumberModel;

/** Minutes of the day, 0 to 59. */
class MinuteSpinnerModel extends SpinnerNumberModel
{
	final DateTimePickerDialog owner;

	MinuteSpinnerModel(DateTimePickerDialog owner, int value)
	{
		// Starting values outside that range make it throw.
		super(value, 0, 59, 1);
		this.owner = owner;
	}
}
