package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.logging.log4j.Logger;

public class BrowserSupport {

	public static final String label;
	private AppContext host = null;
	private static String cachedKey;
	private static String token;
	private static BrowserStatus status;
	public PropertyMap store;
	private static final String[] strings;

	public static BrowserStatus getStatus() {
		return status;
	}

	public BrowserSupport(AppContext appRegistry) {
		this.host = appRegistry;
		this.store = new PropertyMap();
	}

	public static boolean isAvailable(ConfigKey configKey) {
		if (configKey == null)
			return false;
		if (configKey.isActive())
			return true;
		if (Batch.lookup(configKey, false) != null)
			return true;
		return false;
	}

	private boolean sendDiagnostics() {
		AppInfo productInfo = AppContext4.getInstance().lookup(AppInfo.class);
		String target = productInfo.getReportTarget();
		String firstParameter = BrowserSupport.strings[0];
		try {
			String report = "";
			report += BrowserSupport.strings[7] + productInfo.getProductName() + BrowserSupport.strings[13];
			report += "\n";
			report += BrowserSupport.strings[20] + BuildInfo.getBuildSummary() + BrowserSupport.strings[11]
					+ BuildInfo.getBuildDate() + "\n";
			report += "\n";
			report += BrowserSupport.strings[3];
			report += BrowserSupport.strings[23] + productInfo.getEdition() + "\n";
			report += BrowserSupport.strings[15] + productInfo.getVersion() + "\n";
			report += BrowserSupport.strings[21] + productInfo.getPlatformName(false) + "\n";
			report += BrowserSupport.strings[18] + productInfo.getLicenseType() + "\n";
			report += BrowserSupport.strings[24] + productInfo.getInstallLocation() + "\n";
			report += BrowserSupport.strings[17] + productInfo.getBuildNumber() + "\n";
			report += BrowserSupport.strings[12] + productInfo.getProductName() + BrowserSupport.strings[19]
					+ String.valueOf(productInfo.getRevision()) + "\n";
			report += BrowserSupport.strings[10] + productInfo.getOsName() + BrowserSupport.strings[5]
					+ productInfo.getOsVersion() + "\n";
			report += BrowserSupport.strings[14] + this.host.getFileName() + "\n";
			report += BrowserSupport.strings[8] + status.getCode() + "\n";
			report += BrowserSupport.strings[9];
			report += "\n";
			report += BrowserSupport.strings[16];
			BrowserSupport.openUrl(target, firstParameter, report += "\n");
			return true;
		} catch (Exception exception) {
			Logger logger = AppLog.logger;
			String prefix = BrowserSupport.strings[22];
			String message = exception.getMessage();
			logger.error(prefix + message);
			return false;
		}
	}

	public static boolean openUrl(String target, String firstParameter, String secondParameter)
			throws IOException, URISyntaxException {
		String address = String.format((BrowserSupport.strings[6]), target,
				BrowserSupport.encodeParam(firstParameter), BrowserSupport.encodeParam(secondParameter));
		Desktop desktop = null;
		desktop = !Desktop.isDesktopSupported() ? null : Desktop.getDesktop();
		if (desktop == null || !desktop.isSupported(Desktop.Action.BROWSE))
			return false;
		Desktop.getDesktop().browse(new URI(address));
		return true;
	}

	private static final String encodeParam(String urlString) {
		try {
			return URLEncoder.encode(urlString, (BrowserSupport.strings[4])).replace("",
					(BrowserSupport.strings[1]));
		} catch (UnsupportedEncodingException exception) {
			throw new RuntimeException(exception);
		}
	}

	static {
		// Decodes two blocks of length-prefixed segments into the string table.
		String[] table = new String[25];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = ')';
		int position = -1;
		int key = 50;
		boolean lastBlock = false;
		while (true) {
			position += 1;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 109;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 3;
					break;
				case 3:
					mask = 83;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 121;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '\u000f';
			position = -1;
			key = 113;
			lastBlock = true;
		}
		strings = table;
		label = BrowserSupport.strings[2];
		cachedKey = "";
		token = "";
		status = BrowserStatus.UNDEFINED;
	}
}
