package annotations;

/** Marker: the value may be null. */
public @interface Nullable {}
