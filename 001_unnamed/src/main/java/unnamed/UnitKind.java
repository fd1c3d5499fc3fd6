package unnamed;

/** The kind of quantity a measurement holds; its key names the unit settings observed for that kind. */
public enum UnitKind {
    LENGTH, ANGLE, SURFACE, TIME, VOLUME, NUMBER;

    public String getKey() {
        return "unit." + name().toLowerCase();
    }
}
