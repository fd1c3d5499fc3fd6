package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/** Opens web pages in the user's browser. */
public final class Browser {

	private Browser() {
	}

	/** @return the address of the page; its spaces escaped when asked */
	public static URI buildUrl(String address, boolean escape) {
		return URI.create(escape ? address.replace(" ", "%20") : address);
	}

	/** Shows the page in the browser, where the desktop has one. */
	public static void open(URI address) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(address);
			else
				AppLog.logger.warn("No browser to show " + address);
		} catch (IOException e) {
			AppLog.logger.error(AppLog.describe(e));
		}
	}
}
