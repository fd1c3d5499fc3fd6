package unnamed;

import java.awt.event.ActionListener;

/** Actions of the change notices. */
final class ItemTaskFactory {
	private ItemTaskFactory() {
	}

	/** Acknowledges the change of {@code document} (it is left as it is), then runs {@code done}. */
	static ActionListener createListener(NameMapping document, AppContext3 context, Runnable done) {
		return e -> {
			context.getDocuments().apply(document, ItemOperation.IGNORE);
			done.run();
		};
	}
}
