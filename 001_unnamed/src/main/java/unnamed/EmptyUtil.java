package unnamed;

import java.util.Collection;

/** Tests for missing or empty texts and lists. */
final class EmptyUtil
{
	static boolean isEmptyText(String text)
	{
		return text == null || text.isEmpty();
	}

	static boolean isEmptyList(Collection<?> list)
	{
		return list == null || list.isEmpty();
	}
}
