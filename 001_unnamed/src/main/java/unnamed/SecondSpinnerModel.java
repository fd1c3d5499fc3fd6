/*
 * Wraps a seconds value stepping by one; construction throws IllegalArgumentException when the
 * value lies outside 0 to 59.
 */
package unnamed;

import javax.swing.SpinnerNumberModel;

/** Seconds of the day, 0 to 59. */
class SecondSpinnerModel extends SpinnerNumberModel
{
	final DateTimePickerDialog owner;

	SecondSpinnerModel(DateTimePickerDialog owner, int value)
	{
		super(value, 0, 59, 1);
		this.owner = owner;
	}
}
