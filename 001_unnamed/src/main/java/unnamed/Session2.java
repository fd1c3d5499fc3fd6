package unnamed;

/** Where a project's files are kept: this machine's store ({@link #DEFAULT}) or a remote one. */
public interface Session2 {

	/** The files kept on this machine, by the project's groups. */
	Session2 DEFAULT = new Session2() {
		@Override
		public boolean isRemote() {
			return false;
		}

		@Override
		public StorageKind getProvider() {
			return StorageKind.GROUP;
		}
	};

	boolean isRemote();

	StorageKind getProvider();
}
