package annotations;

/** Marker: the method never returns null. */
public @interface NeverNull {}
