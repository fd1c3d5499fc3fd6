package properties;

/**
 * A property that sets its value on a provider itself.
 */
public interface ISettable<P, V>
{
	/** @return whether the value was set */
	boolean setValue(P provider, V value, boolean bInformWorld);
}
