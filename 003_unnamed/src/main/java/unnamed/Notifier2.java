package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the notices of the program: each shown one is logged and kept until it is dismissed; in the main window its
 * panel joins the message panel until the user answers it.
 */
public class Notifier2 {

	private final List<Notice> shown = new ArrayList<>();
	private final Map<Notice, MessageView> views = new HashMap<>();

	/** @return the notice of the given kind about the document */
	public synchronized Notice createNotice(NoticeType type, NameMapping document) {
		Notice notice = new Notice(type.name() + ": " + document.getName());
		AppContext3 context = AppContext3.getInstance();
		if (context != null)
			views.put(notice, ItemActionFactory.create(context, ItemChange.valueOf(type.name()), document));
		return notice;
	}

	public synchronized void show(Notice notice) {
		shown.add(notice);
		AppLog.logger.info(notice.getText());
		MessageView view = views.remove(notice);
		if (view != null)
			AppContext3.getInstance().getWidgetFactory().attach(view);
	}

	public synchronized void dismiss(Notice notice) {
		shown.remove(notice);
	}

	public synchronized List<Notice> getShown() {
		return new ArrayList<>(shown);
	}
}
