/*
 * Joins a base, a path and query parameters into one address, with a null base read as empty and
 * each parameter name and value URL-encoded as UTF-8.
 */
package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Builds a web address from a base, a path and query parameters. */
public final class LinkBuilder
{
	public static String build(String base, String path, Map<String, String> parameters)
	{
		StringBuilder url = new StringBuilder(base == null ? "" : base);
		if (path != null && !path.isEmpty())
		{
			if (url.length() > 0 && url.charAt(url.length() - 1) != '/' && !path.startsWith("/"))
				url.append('/');
			url.append(path);
		}
		// The first parameter follows '?' and each later one follows '&'; without parameters
		// nothing is added.
		char separator = '?';
		if (parameters != null)
			for (Map.Entry<String, String> e : parameters.entrySet())
			{
				url.append(separator).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
				separator = '&';
			}
		return url.toString();
	}
}
