package unnamed;

import java.util.List;

/** The entities that an action of the session, such as a removal, works on. */
public class EventTargeter {

    private final List<Object> targets;

    public EventTargeter(Object... targets) {
        this.targets = List.of(targets);
    }

    public List<Object> getTargets() {
        return targets;
    }
}
