/*
 * Pairs visible and enabled flags with a supplier that yields a configuration key on demand.
 */
package unnamed;

import java.util.function.Supplier;

public class SuppliedItem
{
	public boolean visible;
	public boolean enabled;
	private final Supplier<? extends ConfigKey> supplier;
	
	public SuppliedItem(Supplier<? extends ConfigKey> supplier, boolean visible, boolean enabled)
	{
		this.supplier = supplier;
		this.visible = visible;
		this.enabled = enabled;
	}
	
	/**
	 * The supplier is called on every call and its result is not stored here.
	 */
	public ConfigKey getValue()
	{
		return supplier.get();
	}
}
