package imaging;

/** How an image slot is converted: from the cache, or read again from its source. */
public enum ConvertOption {
	NONE, RELOAD
}
