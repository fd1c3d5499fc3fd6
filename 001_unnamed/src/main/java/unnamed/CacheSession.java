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

	/** @return the cache of the file's main image */
	public ConvertResult getCache() {
		return getCache(CacheFlag.PRIMARY);
	}

	/** @return whether the file has an image of this kind */
	public boolean hasCache(CacheFlag flag) {
		return caches.containsKey(flag) && caches.get(flag).getPath() != null;
	}

	public ConvertResult getCache(CacheFlag flag) {
		return caches.computeIfAbsent(flag, f -> new ConvertResult(null));
	}
}
