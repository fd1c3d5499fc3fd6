package properties;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The panel of properties of a kind of element: a header (with its toggles, such as the button
 * that shows the element in the views), body fields and a footer.
 */
public abstract class PM_Base
{
	protected static final RvConstraints.Mig s_migHeader = new RvConstraints.Mig("fillx, wrap 1, ins 0, gapy 4", "[grow,fill]", "top");
	protected static final RvConstraints.Mig s_migToggle = new RvConstraints.Mig("ins 0", "[]", "[]");
	protected static final int s_sizeToggleIcon = 24;

	public abstract PM_FieldSection getHeaderFields(IRvPropertyProvider provider);

	public abstract List<IFieldDescriptor> getBodyFields(IRvPropertyProvider provider);

	/** The last field, null for none */
	public abstract IFieldDescriptor getFooterFields(IRvPropertyProvider provider);

	/** The button that shows the element in the views */
	public abstract PM_FieldDescriptor getLocalizeDescriptor(IRvPropertyProvider provider, IProperty.EditableState bEnabled);

	/** The toggles at the top of the header */
	protected List<IFieldDescriptor> getHeaderToggleFields(IRvPropertyProvider provider)
	{
		List<IFieldDescriptor> toggles = new ArrayList<>();
		toggles.add(getLocalizeDescriptor(provider, IProperty.EditableState.ENABLED));
		return toggles;
	}

	/** The panel of the properties of provider: header, body, then footer */
	public JComponent createPanel(IRvPropertyProvider provider)
	{
		List<IFieldDescriptor> fields = new ArrayList<>();
		fields.add(getHeaderFields(provider));
		fields.addAll(getBodyFields(provider));
		fields.add(getFooterFields(provider));
		return PM_Helper.createPropertyPanel(fields.toArray(new IFieldDescriptor[fields.size()]));
	}
}
