package properties;

/**
 * A caption and a spinner of the measure (a whole number for an INTEGER field).
 */
public class RvMeasurementPropertyEditor extends RvPropertyEditor<Number>
{
	private final RvMeasureSpinner m_spinner;

	public RvMeasurementPropertyEditor(PM_MeasurementDescriptor desc)
	{
		super(desc);
		m_spinner = editor(new RvMeasureSpinner(desc.getType() == TypeField.INTEGER ? 0 : desc.getFeatures().decimals));
		m_spinner.addChangeListener(e -> {
			double v = ((Number) m_spinner.getValue()).doubleValue();
			commit(desc.getType() == TypeField.INTEGER ? (Object) (int) Math.round(v) : (Object) v);
		});
		refresh();
	}

	@Override
	protected void show(Number value)
	{
		m_spinner.setValue(value == null ? 0.0 : value.doubleValue());
	}
}
