package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Lists of menu entries and their copies. */
public interface Lists {

    /** A new list holding the given values, which later changes of {@code values} leave alone. */
    static <T> List<T> copy(final Collection<? extends T> values) {
        return new ArrayList<>(values);
    }
}
