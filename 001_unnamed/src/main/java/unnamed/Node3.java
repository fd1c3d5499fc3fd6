package unnamed;

/** A participant of a timed event: it stands for the entry {@link #getTag()} names. */
public class Node3 {

	private final Tag tag;

	public Node3(Tag tag) {
		this.tag = tag;
	}

	public Tag getTag() {
		return tag;
	}
}
