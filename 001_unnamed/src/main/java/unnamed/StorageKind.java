package unnamed;

/** Where a session keeps its files. */
public enum StorageKind
{
	CLOUD, GROUP
}
