package annotations;

/** Marker: the value is never null. */
public @interface NotNull {}
