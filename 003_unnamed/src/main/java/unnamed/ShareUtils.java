package unnamed;

import java.awt.event.ActionListener;

/** Helpers of the share actions: the document a group is shared in, and the action that refuses a document. */
public final class ShareUtils {

	private ShareUtils() {
	}

	/** @return the path of the known document that records the group at the given path, or null */
	public static String getSharePath(GroupPath groupPath) {
		Application application = Application.getInstance();
		if (application == null || groupPath == null)
			return null;
		for (NameMapping document : application.getDocuments().getDocuments()) {
			Group group = document.toBalance(false);
			if (group != null && groupPath.toString().equals(group.getPath().toString()))
				return document.getPath().toString();
		}
		return null;
	}

	/** @return the action that marks the document as refused */
	public static ActionListener createRefuseAction(NameMapping document, Application context) {
		return event -> {
			document.setState(ItemState.REFUSED, true);
			context.getDocuments().update(document);
		};
	}
}
