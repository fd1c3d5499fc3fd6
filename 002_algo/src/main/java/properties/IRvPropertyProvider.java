package properties;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import view.pov.IRvMenuProvider;

/**
 * An element whose properties the property panel shows and edits.
 */
public interface IRvPropertyProvider extends IRvMenuProvider
{
	default Stream<IProperty> getAllPropertiesStream()
	{
		return Stream.empty();
	}

	/** Name of the type of the element, for its panel */
	default String contextDependentType()
	{
		return getClass().getSimpleName();
	}

	Object getValue(IProperty prop);

	default IProperty.EditableState isPropertyEditable(IProperty prop, Object context)
	{
		return IProperty.EditableState.ENABLED;
	}

	/** @return whether the value was set */
	boolean setValue(IProperty prop, Object value, boolean bInformWorld);

	/** Kind of field that shows the element in a panel, null for none */
	default TypeField getTypeField()
	{
		return null;
	}

	/**
	 * A property of the providers of type P: its value given by getter, set by setter (null: read
	 * only), editable as editable says (null: always)
	 */
	static <P extends IRvPropertyProvider, V> PropertyRW<P, V> createSimpleReadWrite(TypeField type, String name, Function<P, V> getter,
			BiConsumer<P, V> setter, Function<P, IProperty.EditableState> editable)
	{
		return new PropertyRW<>(type, name, getter, setter, editable);
	}
}
