package unnamed;

/** Tells whose a shared document is and what share status it shows to this user. */
public interface ShareListener {

	boolean isOwnedBy(NameMapping document);

	ResultCode getShareStatus(NameMapping document);
}
