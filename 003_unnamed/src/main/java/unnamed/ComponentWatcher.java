package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/** Refreshes the tool tip and enabled state of a binding's component whenever the component is shown. */
class ComponentWatcher extends ComponentAdapter implements AncestorListener {

    private final ComponentBinding<?> binding;

    ComponentWatcher(ComponentBinding<?> binding) {
        this.binding = binding;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        binding.refresh(null);
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        binding.refresh(null);
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }
}
