package unnamed;

/** A task whose properties ({@link TaskProperty}, {@link TaskLinkedProperty}) name it as their owner. */
public abstract class BaseTask {
}
