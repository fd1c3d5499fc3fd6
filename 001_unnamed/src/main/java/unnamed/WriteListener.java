package unnamed;

/** Told of what a task writes; a task run without one writes silently. */
public interface WriteListener {
}
