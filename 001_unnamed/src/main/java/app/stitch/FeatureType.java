package app.stitch;

/** The kind of image features the alignment finds and matches. */
public enum FeatureType {
	SIFT
}
