package unnamed;

/** A query of a {@link SearchPanel}: its conditions, or null when the search was cleared. */
public class SearchEvent {
    private final PropertyMap data;

    public SearchEvent(PropertyMap data) {
        this.data = data;
    }

    public PropertyMap getData() {
        return data;
    }
}
