/*
 * Adapts three functions into a property. Reading applies the getter. The editable state comes
 * from the editable function, or is ENABLED when that function is null. setValue calls the setter
 * only when one exists and that state is ENABLED. The name serves as the string form.
 */
package properties;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A property whose value, setting and editable state are functions of its provider.
 */
public class PropertyRW<P extends IRvPropertyProvider, V> implements IProperty, ISettable<P, Object>
{
	private final TypeField m_type;
	private final String m_name;
	private final Function<P, V> m_getter;
	private final BiConsumer<P, V> m_setter;
	private final Function<P, IProperty.EditableState> m_editable;

	public PropertyRW(TypeField type, String name, Function<P, V> getter, BiConsumer<P, V> setter, Function<P, IProperty.EditableState> editable)
	{
		m_type = type;
		m_name = name;
		m_getter = getter;
		m_setter = setter;
		m_editable = editable;
	}

	@Override
	public TypeField getTypeField()
	{
		return m_type;
	}

	public V getValue(P provider)
	{
		return m_getter.apply(provider);
	}

	public IProperty.EditableState isEditable(P provider)
	{
		return m_editable == null ? IProperty.EditableState.ENABLED : m_editable.apply(provider);
	}

	/** Sets value when the property has a setter and is enabled on provider */
	@Override
	@SuppressWarnings("unchecked")
	public boolean setValue(P provider, Object value, boolean bInformWorld)
	{
		if (m_setter == null || isEditable(provider) != IProperty.EditableState.ENABLED)
			return false;
		// The cast to V is unchecked: through erasure a value of the wrong type passes here and
		// fails only where the setter uses it.
		m_setter.accept(provider, (V) value);
		return true;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
