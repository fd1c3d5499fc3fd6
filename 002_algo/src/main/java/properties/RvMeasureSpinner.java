package properties;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner of a measure, shown and stepped with a number of decimals.
 */
public class RvMeasureSpinner extends JSpinner
{
	public RvMeasureSpinner(int decimals)
	{
		super(new SpinnerNumberModel(0.0, -Double.MAX_VALUE, Double.MAX_VALUE, Math.pow(10, -decimals)));
		setEditor(new JSpinner.NumberEditor(this, decimals > 0 ? "0." + "#".repeat(decimals) : "0"));
	}
}
