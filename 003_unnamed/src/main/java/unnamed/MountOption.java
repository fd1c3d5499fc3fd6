package unnamed;

/** How an {@link ArchiveFileSystem} mounts its archive: AUTO_MOUNT, when it is made. */
public enum MountOption {
	AUTO_MOUNT
}
