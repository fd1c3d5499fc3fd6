package unnamed;

/**
 * An item of a group of the project, shown by the views and changed as one item.
 */
public class AudioSettings extends Document2 implements ChangeEvent2 {
}
