package unnamed;

/** The kinds of notice the sharing of a document gives. */
public enum NoticeType {
	ASK_FOR_VALIDATION, VALIDATION, REFUSAL
}
