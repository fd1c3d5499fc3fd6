package unnamed;

/**
 * The type of a value: how it is bound to an SQL parameter and how it is read.
 */
public enum ValueType {
    INT, STRING, SCALAR_GENERIC
}
