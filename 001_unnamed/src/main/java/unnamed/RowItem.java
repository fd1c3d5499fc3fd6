package unnamed;

/** A row of an options form: a value's field ({@link ItemAction}) or a group of rows ({@link GroupOption}). */
public interface RowItem {
}
