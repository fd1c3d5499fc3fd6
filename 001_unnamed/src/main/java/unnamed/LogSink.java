package unnamed;

/** Receives formatted log messages. */
@FunctionalInterface
interface LogSink {
	LogSink NOP = message -> {
	};

	void accept(String message);
}
