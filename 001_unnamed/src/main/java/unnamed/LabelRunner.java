/*
 * Shows the progress dialog with a fixed message and activates it, but only if the dialog is not
 * already visible.
 */
package unnamed;

class LabelRunner implements Runnable {
	
	private static final String label;
	
	static {
		char[] t = "".toCharArray();
		int i = 0;
		if (t.length > 0)
		do {
			final char u = (char)(t[i]);
			// Each character is XORed with 110 combined with a mask chosen by index mod 7, so the
			// masks repeat every seven characters.
			t[i] = (char)(u ^ (110 ^ ((i % 7 == 0) ? 127 : ((i % 7 == 1) ? 6 : ((i % 7 == 2) ? 70 :
					((i % 7 == 3) ? 51 : ((i % 7 == 4) ? 7 : ((i % 7 == 5) ? 117 : 104))))))));
			i++;
		} while (i < t.length);
		
		label = new String(t).intern();
	}
	
	final MainWindow4 view;
	
	LabelRunner(final MainWindow4 view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (!view.progressDialog.isVisible()) {
			view.progressDialog.setVisible(true);
			view.progressDialog.setMessage(label);
			view.progressDialog.setActive(true);
		}
	}
}
