package unnamed;

/**
 * The type of a value: how it is bound to an SQL parameter and how it is read.
 */
public enum ValueType {
    INT, STRING, SCALAR_GENERIC;

    /** @return the class of the values of this type, the unit their measurements are given in */
    public ValueClass getValueClass() {
        return ValueClass.values()[ordinal()];
    }
}
