package annotations;

/** Marker: the member gives a text shown to the user. */
public @interface Displayed {}
