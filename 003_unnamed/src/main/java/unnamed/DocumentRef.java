package unnamed;

/** A reference to the group that a document or a node of a loaded tree stands for. */
public class DocumentRef {

	private final Group balance;

	public DocumentRef(Group balance) {
		this.balance = balance;
	}

	public Group getBalance() {
		return balance;
	}
}
