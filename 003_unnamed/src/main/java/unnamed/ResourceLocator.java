package unnamed;

import annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceLocator {
	private static String basePath;

	public static String getBasePath() {
		return basePath;
	}

	public static void setBasePath(String basePath) {
		ResourceLocator.basePath = basePath;
	}

	public static URL getDefaultUrl() {
		Application instance = Application.getInstance();
		if (instance == null) {
			return resolveUrl(strings[25]);
		}
		return instance.isAlternateIconSet() ? resolveUrl(strings[28]) : resolveUrl(strings[1]);
	}

	public static Icon getDefaultIcon() {
		return new ImageIcon(getDefaultUrl());
	}

	public static URL getUrlForMode(boolean toggle) {
		Application instance = Application.getInstance();
		if (instance != null && instance.isAlternateIconSet()) {
			return toggle ? resolveUrl(strings[9]) : resolveUrl(strings[24]);
		}
		return toggle ? resolveUrl(strings[6]) : resolveUrl(strings[19]);
	}

	public static Icon getIconForMode(boolean mode) {
		return new ImageIcon(getUrlForMode(mode));
	}

	public static URL getFallbackUrl() {
		return resolveUrl(strings[7]);
	}

	public static Icon getFallbackIcon() {
		return new ImageIcon(getFallbackUrl());
	}

	private static final String[] strings;

	private static final String tempPrefix, userPrefix, rootPath, classpathPrefix, fallbackPath, directoryPrefix,
			manifestPath, archivePrefix, separatorSuffix;

	public static final String getSeparatorSuffix() {
		return separatorSuffix;
	}

	/**
	 * @return the file name of the running program's executable
	 */
	public static String getExecutableName() {
		return ProcessHandle.current().info().command().map(c -> Paths.get(c).getFileName().toString()).orElse("");
	}

	public static Class<ResourceLocator> getThisClass() {
		return ResourceLocator.class;
	}

	public static URL getUrlForPaths(String path1, String path2) {
		return resolveUrl(path1 + path2);
	}

	@Nullable
	public static URL findResourceUrl(String path) {
		URL returnValue = null;
		if (path != null) {
			if (BuildInfo.isDevelopment() && path.contains(strings[21])) {
				AppLog.logger.error(strings[16] + path);
			}
			if (path.startsWith("")) {
				path = path.substring(1);
			}
			returnValue = getThisClass().getClassLoader().getResource(path);
		}
		return returnValue;
	}

	@Nullable
	public static URL resolveUrl(String pathOrUrl) {
		if (pathOrUrl == null) {
			return null;
		}
		Path path = Paths.get(pathOrUrl);
		if (path.toFile().exists()) {
			try {
				return path.toUri().toURL();
			} catch (MalformedURLException ex) {
				AppLog.logException(ex, strings[35]);
			}
		}
		return findResourceUrl(basePath + pathOrUrl);
	}


	@Nullable
	public static URL pathToUrl(Path path) {
		return resolveUrl(AppPaths.asString(path));
	}

	@Nullable
	public static URL resolvePathUrl(Path path) {
		return findResourceUrl(AppPaths.asString(path));
	}

	@Deprecated
	public static URL getUrlWithWarnings(String originalPathOrUrl) {
		return getUrlWithFallback(originalPathOrUrl, true);
	}

	@Deprecated
	public static URL getUrlWithFallback(String originalPathOrUrl, boolean logWarnings) {
		int depthFlag = getDepthFlag();
		URL returnValue = resolveUrl(originalPathOrUrl);
		boolean resolved = false;
		if (returnValue != null) {
			returnValue = verifyFileNameCase(basePath, originalPathOrUrl, returnValue, logWarnings);
			resolved = depthFlag != 0;
		}
		if (!resolved) {
			try {
				if (originalPathOrUrl != null) {
					returnValue = new File(originalPathOrUrl).toURI().toURL();
				}
			} catch (MalformedURLException e) {
				AppLog.logger.debug(AppLog.describe(e));
			}
			if (returnValue != null) {
				if (!strings[5].equals(returnValue.getProtocol())) {
					resolved = true;
				}
				else {
					returnValue = verifyFileNameCase(basePath, originalPathOrUrl, returnValue, true);
					resolved = depthFlag != 0;
				}
			}
		}
		
		if (!resolved) {
			returnValue = findBaseResourceUrl();
			if (logWarnings) {
				if (originalPathOrUrl != null) {
					AppLog.logger.error(strings[27] + basePath + originalPathOrUrl);
				}
				if (originalPathOrUrl == null || depthFlag == 0) {
					AppLog.logger.error(strings[2] + basePath);
				}
			}
			// report where the unresolved lookup came from
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			for (int index = 0; index < stackTrace.length; index++) {
				String traceItem = stackTrace[index].toString();
				int indexOf = traceItem.indexOf("");
				if (indexOf > -1) {
					traceItem = traceItem.substring(indexOf, traceItem.length());
				}
				if (AppLog.logger != null) {
					AppLog.logger.log(AppLog.traceLevel, strings[3] + traceItem);
				}
				if (AppLog.logger == null || depthFlag == 0) {
					System.err.println(strings[13] + traceItem);
				}
			}
		}
		
		if (Diagnostics.getInstance() != null) {
			setDepth(depthFlag + 1);
		}
		return returnValue;
	}

	@Deprecated
	private static URL verifyFileNameCase(String basePath, String originalPathOrUrl, URL returnValue, boolean toggle) {
		try {
			File f = new File(returnValue.getFile());
			File f2 = new File(returnValue.getFile()).getCanonicalFile();
			boolean matchingFileName = f.getName().equals(f2.getName());
			if (!matchingFileName) {
				if (toggle) {
					AppLog.logger.error(strings[14] + basePath + originalPathOrUrl + strings[34] + f2.getName());
				}
				returnValue = getThisClass().getClassLoader().getResource(basePath + getSeparatorSuffix());
			}
		} catch (IOException e) {
			if (toggle) {
				AppLog.logger.error(strings[36] + basePath + originalPathOrUrl + strings[30] + e.getMessage());
			}
			returnValue = getThisClass().getClassLoader().getResource(basePath + getSeparatorSuffix());
		}
		return returnValue;
	}

	public static URL findBaseResourceUrl() {
		return getThisClass().getClassLoader().getResource(basePath + strings[29]);
	}

	@Deprecated
	public static URL getCanonicalUrl(String windowsFileUrl) {
		boolean debugOrTrace = getDepth() != 0;
		URL returnValue;
		returnValue = null;
		try {
			if (windowsFileUrl != null) {
				returnValue = new File(windowsFileUrl).toURI().toURL();
			}
		} catch (MalformedURLException e) {
			AppLog.logger.debug(AppLog.describe(e));
		}
		if (returnValue != null) {
			if (!strings[17].equals(returnValue.getProtocol())) {
				return returnValue;
			}
			try {
				File f1 = new File(returnValue.getFile());
				File f2 = new File(returnValue.getFile()).getCanonicalFile();
				boolean matchingFileName = f1.getName().equals(f2.getName());
				if (!matchingFileName) {
					AppLog.logger.error(strings[15] + windowsFileUrl + strings[31] + f2.getName());
					returnValue = resolveUrl(basePath + getSeparatorSuffix());
				}
				return returnValue;
			} catch (IOException e) {
				AppLog.logger.error(strings[0] + windowsFileUrl + strings[33] + e.getMessage());
				returnValue = resolveUrl(basePath + getSeparatorSuffix());
				if (!debugOrTrace) {
					return returnValue;
				}
				Diagnostics.record(new int[1]);
			}
		}
		returnValue = resolveUrl(basePath + getSeparatorSuffix());
		if (windowsFileUrl != null) {
			AppLog.logger.error(strings[23] + basePath + windowsFileUrl);
		}
		return returnValue;
	}

	private static int depth;


	public static void setDepth(int depth) {
		ResourceLocator.depth = depth;
	}


	public static int getDepth() {
		return depth;
	}


	public static int getDepthFlag() { if (getDepth() == 0) { return 123; }
		return 0; }

	static {
		// decode the string table from two packed blocks
		String[] decoded = new String[37];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0018';
		int position = -1;
		int key = 64;
		boolean secondBlock = false;
		setDepth(0);
		while (true) {
			position++;
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 60;
						break;
					case 1:
						mask = 57;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 6;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 9;
						break;
					default:
						mask = 63;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u000e';
			position = -1;
			key = 114;
			secondBlock = true;
		}
		strings = decoded; classpathPrefix = strings[32]; 
		archivePrefix = strings[18]; separatorSuffix = strings[26]; fallbackPath = (strings[8]); manifestPath = 
		strings[12]; directoryPrefix = strings[20]; tempPrefix = strings[22]; userPrefix = (strings[10]); rootPath = 
		strings[4]; basePath = strings[11]; } }
