package unnamed;

/** Faults found in a scan folder by the folder validation. */
enum ErrorCode {
	LocFileNotFound, LocFileEmpty, IMGFolderNotFound, MissingImages, NoColoredImages, EmptyImages;

	int index() {
		return ordinal();
	}
}
