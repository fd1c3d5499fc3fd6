package rv3D;

/** Marker: the value is never null. */
public @interface NotNull {}
