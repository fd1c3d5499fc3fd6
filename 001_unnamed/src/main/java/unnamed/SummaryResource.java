package unnamed;

/** An item of the scene that a schedule places as one, with one placement for all it sums up. */
public interface SummaryResource extends ChangeEvent2 {
}
