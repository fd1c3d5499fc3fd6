package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Makes a value with its supplier once for each thread that asks for it, and keeps all it made.
 */
public class SupplierHolder<T> {

    private final Supplier<T> supplier;
    private final ThreadLocal<T> perThread = new ThreadLocal<>();
    private final List<T> made = new ArrayList<>();

    public SupplierHolder(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    /** The value of the calling thread, made on first use; null when the supplier gives none. */
    public T get() {
        T value = perThread.get();
        if (value == null) {
            value = supplier.get();
            if (value != null) {
                perThread.set(value);
                synchronized (made) {
                    made.add(value);
                }
            }
        }
        return value;
    }

    /** Every value made so far, by any thread. */
    public List<T> getAll() {
        synchronized (made) {
            return new ArrayList<>(made);
        }
    }
}
