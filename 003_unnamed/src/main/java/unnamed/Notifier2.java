package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Gives the notices of the program: each shown one is logged and kept until it is dismissed. */
public class Notifier2 {

	private final List<Notice> shown = new ArrayList<>();

	/** @return the notice of the given kind about the document */
	public Notice createNotice(NoticeType type, NameMapping document) {
		return new Notice(type.name() + ": " + document.getName());
	}

	public synchronized void show(Notice notice) {
		shown.add(notice);
		AppLog.logger.info(notice.getText());
	}

	public synchronized void dismiss(Notice notice) {
		shown.remove(notice);
	}

	public synchronized List<Notice> getShown() {
		return new ArrayList<>(shown);
	}
}
