package unnamed;

/** Where a shared document or a transfer stands: sent and waiting, refused, validated, failed, or not known. */
public enum ItemState {
	PENDING, ONGOING, REFUSED, VALIDATED, ERROR, UDEFINED
}
