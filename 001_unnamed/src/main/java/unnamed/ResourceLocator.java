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

/**
 * Utility methods for locating application resources.
 */
public class ResourceLocator {
    private static final String[] STRINGS;

    /** The classpath prefix for all internal resources. */
    private static String basePath;

    // Decodes the class's string table
    static {
        String[] decoded = new String[37];
        int count = decode(decoded, 0, "", 12, 1);
        decode(decoded, count, "", 3, 59);
        STRINGS = decoded;
        basePath = STRINGS[33];
    }

    /**
     * Decodes the length-prefixed segments of {@code data} into {@code target},
     * starting at {@code index}. The first segment's length is
     * {@code firstLength}; every later one is preceded by its length.
     *
     * @return the index after the last decoded string
     */
    private static int decode(String[] target, int index, String data, int firstLength, int key) {
        int[] mask = {78, 113, 11, 47, 95, 96, 58};
        int length = data.length();
        int segmentLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                chars[i] ^= key ^ mask[i % 7];
                i++;
            } while (i < chars.length);
            target[index++] = new String(chars).intern();
            position += segmentLength;
            if (position >= length) {
                return index;
            }
            segmentLength = data.charAt(position);
        }
    }

    public static String getBasePath() {
        return basePath;
    }

    public static void setBasePath(String basePath) {
        ResourceLocator.basePath = basePath;
    }

    /**
     * Returns a URL pointing at the default application icon.
     *
     * @return the URL pointing to the icon
     */
    public static URL getDefaultUrl() {
        EventBus app = EventBus.getInstance();
        if (app == null) {
            return ResourceLocator.toUrl(STRINGS[14]);
        } else {
            if (app.usesAlternateIcons()) {
                return ResourceLocator.toUrl(STRINGS[34]);
            }
            return ResourceLocator.toUrl(STRINGS[25]);
        }
    }

    /**
     * Convenience function that creates an {@link ImageIcon} from {@link
     * ResourceLocator#getDefaultUrl()}.
     *
     * @return the {@code ImageIcon} for the icon
     */
    public static Icon getDefaultIcon() {
        return new ImageIcon(getDefaultUrl());
    }

    /**
     * Returns a URL pointing at one of two icons, chosen by
     * {@code isDisabled}.
     *
     * @param isDisabled determines which icon URL is retrieved
     * @return the URL pointing to the icon
     */
    public static URL getVariantUrl(boolean isDisabled) {
        EventBus app = EventBus.getInstance();
        if (app == null || !app.usesAlternateIcons()) {
            return isDisabled ? ResourceLocator.toUrl(STRINGS[18]) : ResourceLocator.toUrl(STRINGS[7]);
        }
        return isDisabled ? ResourceLocator.toUrl(STRINGS[15]) : ResourceLocator.toUrl(STRINGS[32]);
    }

    /**
     * Convenience function that creates an {@link ImageIcon} from {@link
     * ResourceLocator#getVariantUrl(boolean)}.
     *
     * @param isDisabled determines which icon is retrieved.
     * @return the {@code ImageIcon} for the icon
     */
    public static Icon getVariantIcon(boolean isDisabled) {
        return new ImageIcon(getVariantUrl(isDisabled));
    }

    /**
     * Returns a URL to a fallback icon.
     *
     * @return the URL for the fallback icon
     */
    public static URL getFallbackUrl() {
        return ResourceLocator.toUrl(STRINGS[36]);
    }

    /**
     * Returns an icon instance for the fallback icon located
     * at URL {@link ResourceLocator#getFallbackUrl()}
     *
     * @return the {@code ImageIcon} for the icon
     */
    public static Icon getFallbackIcon() {
        return new ImageIcon(getFallbackUrl());
    }

    public static final String getPathSuffix() {
        return STRINGS[0];
    }

    /**
     * Gets the class whose class loader is used to load resources.
     *
     * @return the resource class
     */
    public static Class<ResourceLocator> getResourceClass() {
        return ResourceLocator.class;
    }

    /**
     * Generates a URL resource calling another searching method and
     * concatenates a prefix.
     *
     * @param prefix   a location prefix
     * @param resource the name of the object to be found
     * @return the URL that specifies the location of given resource
     */
    public static URL joinUrl(String prefix, String resource) {
        return ResourceLocator.toUrl(prefix + resource);
    }

    /**
     * Finds a resource in the classpath.
     *
     * @param resource the name of the object to be found
     * @return the URL that specifies the location of given resource
     */
    @Nullable
    public static URL findResource(String resource) {
        if (resource == null) {
            return null;
        }
        if (Flags2.isDebug()) {
            if (resource.contains(STRINGS[21])) {
                AppLog.logger.error(STRINGS[22] + resource);
            }
        }
        if (resource.startsWith("")) {
            resource = resource.substring(1);
        }
        URL res = getResourceClass().getClassLoader().getResource(resource);
        return res;
    }

    /**
     * Obtains a resource URL from a given string. It tries to get it as
     * a file resource path. If it is not possible, it tries to get a classpath
     * resource below the base path calling another method.
     *
     * @param resource a string specifying file resource path or a classpath
     *                 location of another resource
     * @return the URL that points to a qualified resource path of given argument
     */
    @Nullable
    public static URL toUrl(String resource) {
        if (resource == null) {
            return null;
        }
        // First try it as a file system path
        Path res = Paths.get(resource);
        if (res.toFile().exists()) try {
            return res.toUri().toURL();
        } catch (MalformedURLException e) {
            AppLog.logError(e, STRINGS[10]);
        }
        return findResource(basePath + resource);
    }

    @Nullable
    public static URL toUrl(Path resource) {
        return toUrl(AppPaths.toPathString(resource));
    }


    @Nullable
    public static URL findResource(Path resource) {
        return findResource(AppPaths.toPathString(resource));
    }

    /**
     * Obtains a resource URL from a given string, logging errors.
     *
     * @param resource a string specifying file resource path or a classpath
     *                 location of another resource
     * @return the URL that specifies the resource
     * @see #resolveUrl(String, boolean)
     */
    @Deprecated
    public static URL lookupUrl(String resource) {
        return resolveUrl(resource, true);
    }

    /**
     * Obtains a resource URL from a given string. It tries to get it as
     * a file resource path or a classpath resource, and then as a plain file.
     * If it cannot obtain any, it uses the base resource url, logs messages
     * when {@code showErrors} is {@code true} and logs the current stack trace.
     *
     * @param resource   a string specifying file resource path or a classpath
     *                   location of another resource
     * @param showErrors a boolean to determine whether errors are logged
     * @return the URL that specifies the resource
     */
    @Deprecated
    public static URL resolveUrl(String resource, boolean showErrors) {
        int count = getCounter();
        URL result = null;
        result = toUrl(resource);
        resolve:
        {
            if (result != null) {
                result = verifyUrlCase(basePath, resource, result, showErrors);
                if (count == 0) {
                    break resolve;
                }
            }
            try {
                if (resource != null) {
                    File file = new File(resource);
                    result = file.toURI().toURL();
                }
            } catch (MalformedURLException e) {
                AppLog.logger.debug(AppLog.stackTraceOf(e));
            }
            if (result != null) {
                if (!STRINGS[17].equals(result.getProtocol())) {
                    break resolve;
                }
                result = verifyUrlCase(basePath, resource, result, true);
                if (count == 0) {
                    break resolve;
                }
            }
            result = getBaseUrl();
            if (showErrors) {
                if (resource != null) {
                    AppLog.logger.error(STRINGS[6] + basePath + resource);
                }
                if (resource == null || count != 0) {
                    AppLog.logger.error(STRINGS[19] + basePath);
                }
            }
            for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
                String cs = ste.toString();
                String prefix = "";
                if (cs.indexOf(prefix) > -1) {
                    cs = cs.substring(cs.indexOf(prefix), cs.length());
                }
                if (AppLog.logger != null) {
                    AppLog.logger.log(AppLog.traceLevel, STRINGS[28] + cs);
                }
                if (AppLog.logger == null || count != 0) {
                    System.err.println(STRINGS[29] + cs);
                }
            }
        }
        if (Diagnostics.current() != null) {
            setCounter(count + 1);
        }
        return result;
    }

    private static int counter = 0;

    public static void setCounter(int counter) {
        ResourceLocator.counter = counter;
    }

    public static int getCounter() {
        return counter;
    }

    public static int getCheckValue() {
        return getCounter() == 0 ? 1 * (100 + 20) + 3 : 0;
    }

    /**
     * Checks that the file name in {@code resourceUrl} matches the canonical
     * file name. If it does not, or the check fails, the classpath resource at
     * {@code basePath} plus the path suffix is returned instead.
     *
     * @param basePath    the classpath prefix
     * @param resource    resource path to verify the case for.
     * @param resourceUrl URL to the resource to verify the case for.
     * @param showErrors  if it should log the errors
     * @return the checked url or the fallback url.
     */
    @Deprecated
    private static URL verifyUrlCase(String basePath, String resource, URL resourceUrl, boolean showErrors) {
        // get the file path information and actual path information
        try {

            File file = new File(resourceUrl.getFile());
            File test = new File(resourceUrl.getFile());
            File actual = test.getCanonicalFile();

            // see if the names from the file itself match what we have, fall
            // back if not
            if (!file.getName().equals(actual.getName())) {
                if (showErrors) {
                    AppLog.logger.error(STRINGS[30] + basePath + resource + STRINGS[20] + actual.getName());
                }
                return getResourceClass().getClassLoader().getResource(basePath + getPathSuffix());
            }
        } catch (IOException e) {
            if (showErrors) {
                AppLog.logger.error(STRINGS[24] + basePath + resource + STRINGS[35] + e.getMessage());
            }

            return getResourceClass().getClassLoader().getResource(basePath + getPathSuffix());
        }
        return resourceUrl;
    }

    /**
     * Gets the classpath resource at the base path plus a fixed suffix.
     *
     * @return the URL reference to the base resource.
     */
    public static URL getBaseUrl() {
        return getResourceClass().getClassLoader().getResource(basePath + STRINGS[5]);
    }

    /**
     * Tries to get a file specified by {@code resource} from the file
     * system. If it is not possible or the file name does not match, it
     * returns the resource at the base path plus the path suffix.
     *
     * @param resource a string, possibly a file system path
     * @return a {@code URL} for the resource
     */
    @Deprecated
    public static URL findFileUrl(String resource) {
        URL result = null;
        int checkValue = getCheckValue();
        try {
            if (resource != null) {
                File file = new File(resource);
                result = file.toURI().toURL();
            }
        } catch (MalformedURLException e) {
            AppLog.logger.debug(AppLog.stackTraceOf(e));
        }
        if (result != null) {
            if (!STRINGS[1].equals(result.getProtocol())) {
                // not a file, result stays the way it is
                return result;
            }
            try {
                File file = new File(result.getFile());
                File test = new File(result.getFile());
                File actual = test.getCanonicalFile();

                // see if the names from the file itself match what we have,
                // fall back if not
                if (!file.getName().equals(actual.getName())) {
                    AppLog.logger.error(STRINGS[2] + resource + STRINGS[12] + actual.getName());
                    result = toUrl(basePath + getPathSuffix());
                }
                return result;
            } catch (IOException e) {
                AppLog.logger.error(STRINGS[31] + resource + STRINGS[4] + e.getMessage());
                result = toUrl(basePath + getPathSuffix());
                if (checkValue != 0) {
                    return result;
                }
                Diagnostics.report(new int[1]);
            }
        }
        result = toUrl(basePath + getPathSuffix());
        if (resource != null) {
            AppLog.logger.error(STRINGS[23] + basePath + resource);
        }
        return result;
    }
}
