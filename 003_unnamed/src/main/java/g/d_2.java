package g;

/** Marker on a parameter (001 CommandHandler, 003 MainFrame). */
public @interface d_2 {}
