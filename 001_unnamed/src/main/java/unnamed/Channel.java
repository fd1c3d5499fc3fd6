package unnamed;

import java.util.function.Supplier;

/** The values of one field of a binary record buffer, read one after the other. */
public class Channel
{
	private final Supplier<Number> source;
	final int count;

	public Channel(Supplier<Number> source, int count)
	{
		this.source = source;
		this.count = count;
	}

	/** @return the next value of the buffer. */
	public Number next()
	{
		return source.get();
	}
}
