package unnamed;

import java.math.BigInteger;
import java.util.function.Supplier;

/**
 * Values packed at a bit depth below their word size, lowest bits first; the bits left over at
 * the end of one buffer start the first value of the next.
 */
class ChannelConfig extends Channel
{
	private final int bitDepth;
	private final Supplier<Number> reader;
	private final int wordBits;
	private final double bias;
	private final double scale;
	private BigInteger pending = BigInteger.ZERO;
	int remainderBits;

	ChannelConfig(int bitDepth, Supplier<Number> reader, int count, int wordBits, ChannelConfig previous, double bias, double scale)
	{
		super(null, count);
		this.bitDepth = bitDepth;
		this.reader = reader;
		this.wordBits = wordBits;
		this.bias = bias;
		this.scale = scale;
		if (previous != null)
		{
			pending = previous.pending;
			remainderBits = previous.remainderBits;
		}
	}

	@Override
	public Number next()
	{
		while (remainderBits < bitDepth)
		{
			pending = pending.or(new BigInteger(reader.get().toString()).shiftLeft(remainderBits));
			remainderBits += wordBits;
		}
		long raw = pending.and(BigInteger.ONE.shiftLeft(bitDepth).subtract(BigInteger.ONE)).longValue();
		pending = pending.shiftRight(bitDepth);
		remainderBits -= bitDepth;
		return bias + raw * scale;
	}
}
