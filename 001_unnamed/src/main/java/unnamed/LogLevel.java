package unnamed;

/** The level of a task's log message; its key is the log4j level name. */
public enum LogLevel {
    INFO, WARN, ERROR;

    public String getKey() {
        return name();
    }

    /** The level as a message kind, as the log of a check reads it. */
    public String getValue() {
        return getKey();
    }
}
