/*
 * A spinner of whole hours from 0 to 23, stepping by one, tied to its picker dialog.
 */
package unnamed;

import javax.swing.SpinnerNumberModel;

/** Hours of the day, 0 to 23. */
class HourSpinnerModel extends SpinnerNumberModel
{
	final DateTimePickerDialog owner;

	HourSpinnerModel(DateTimePickerDialog owner, int value)
	{
		super(value, 0, 23, 1);
		this.owner = owner;
	}
}
