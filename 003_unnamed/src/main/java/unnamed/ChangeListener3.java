package unnamed;

import java.util.EventListener;

/** Listens to the changes of a document model's tree. */
public interface ChangeListener3 extends EventListener {

    void structureChanged(EventData args);

    void nodeMoved(EventData args);

    void nodeRemoved(EventData args);

    void nodeAdded(EventData args);

    void contentsChanged(EventData args);
}
