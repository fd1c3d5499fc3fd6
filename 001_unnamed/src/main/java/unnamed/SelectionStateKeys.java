package unnamed;

import java.util.Locale;

/** The keys that name the selection states in appearance descriptions. */
final class SelectionStateKeys
{
	static String toKey(ColorRole state)
	{
		return state == null ? "" : state.name().toLowerCase(Locale.ROOT);
	}
}
