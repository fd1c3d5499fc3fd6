package cache;

/**
 * Data of type V found under keys of type K, loaded on demand.
 */
public interface DataSource<K, V>
{
	/** The data of key, loaded now when it is not held yet and bLoad; null when it cannot be had */
	V tryToGetOrLoadData(K key, boolean bLoad);
}
