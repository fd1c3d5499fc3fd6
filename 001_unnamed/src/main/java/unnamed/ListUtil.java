package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** List helpers. */
public class ListUtil {

	/** A new modifiable list of the items. */
	@SafeVarargs
	public static <T> List<T> toList(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}
}
