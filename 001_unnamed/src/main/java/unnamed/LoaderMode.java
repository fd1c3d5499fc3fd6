package unnamed;

/** How the groups of a scene get their geometry: from the model file's primitives (RVM). */
public enum LoaderMode {
	RVM
}
