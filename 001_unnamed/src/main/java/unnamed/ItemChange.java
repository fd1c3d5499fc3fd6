package unnamed;

/** What happened to a shared document, as the change notices tell it. */
enum ItemChange {
	CREATION, SHARE, SHARE_WITH_VALIDATION, MODIFICATION, DELETION, VALIDATION, REFUSAL, REFUSAL_IS_SENT,
	ASK_FOR_VALIDATION, FINALIZE_REFUSAL, FINALIZE_VALIDATION
}
