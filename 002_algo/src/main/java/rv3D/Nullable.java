package rv3D;

/** Marker: the value may be null. */
public @interface Nullable {}
