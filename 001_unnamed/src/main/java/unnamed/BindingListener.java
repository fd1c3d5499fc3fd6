package unnamed;

import java.util.EventListener;

public interface BindingListener extends EventListener {
    /**
     * @param binding the binding
     */
    public void onChange(ItemBinding binding);
}
