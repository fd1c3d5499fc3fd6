package unnamed;

import java.lang.StackWalker.Option;

/**
 * Opens the editor window whose main method hands it to the event queue: the {@link TransformEditor}, or the
 * {@link ObjectEditor} on the open session's default layer.
 */
class EditorLauncher implements Runnable {

	private final Class<?> editor = StackWalker.getInstance(Option.RETAIN_CLASS_REFERENCE).getCallerClass();

	@Override
	public void run() {
		try {
			if (editor == ObjectEditor.class) {
				MainFrame main = MainFrame.getInstance();
				if (main == null) {
					AppLog.logger.error("ObjectEditor: no session is open");
					return;
				}
				new ObjectEditor(main.getController(), null).setVisible(true);
			} else {
				new TransformEditor().setVisible(true);
			}
		} catch (Exception e) {
			AppLog.logger.error(AppLog.stackTraceOf(e));
		}
	}
}
