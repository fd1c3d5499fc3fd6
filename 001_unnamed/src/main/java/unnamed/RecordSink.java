package unnamed;

/** Receives the values of one record, channel by channel. */
@FunctionalInterface
public interface RecordSink {
    void put(String channel, Number value);
}
