package unnamed;

import imaging.ConvertResult;

import java.util.EnumMap;
import java.util.Map;

/** The image caches of a file, by kind; a kind the file has no image of gives a cache with nothing to load. */
public class CacheSession {

	private final Map<CacheFlag, ConvertResult> caches = new EnumMap<>(CacheFlag.class);

	public void putCache(CacheFlag flag, ConvertResult cache) {
		caches.put(flag, cache);
	}

	public ConvertResult getCache(CacheFlag flag) {
		return caches.computeIfAbsent(flag, f -> new ConvertResult(null));
	}
}
