package unnamed;

/** Kind of a notice: a plain message, or one with an action button. */
enum MessageKind {
	MESSAGE, MESSAGEWITHACTION, SUBSCRIPTIONNOTIFICATION
}
