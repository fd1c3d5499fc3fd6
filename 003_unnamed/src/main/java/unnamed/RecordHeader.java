/*
 * Reads one record from a ByteBuffer: a type byte and then a payload of the given record size
 * minus three bytes, and later reports the type, the payload and that same total size.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.file.Path;

class RecordHeader
{
	private int type;
	private final byte[] data;
	private static final String message;


	public RecordHeader(ByteBuffer buffer, short recordSize)
	{
		if (recordSize < 3) throw new IllegalStateException(message);
		// Masking keeps the type in 0..255, but getType casts it back to byte, so a stored 200
		// reads as -56.
		type = buffer.get() & 0xff;
		data = new byte[recordSize - 3];
		buffer.get(getData());
	}

	public static void load(ByteBuffer buffer, Path file)
	{
	}

	public byte[] getData()
	{
		return data;
	}

	public byte getType()
	{
		return (byte) type;
	}

	public short getLength()
	{
		// Adds the three bytes back, so a record built with recordSize 10 (7 payload bytes)
		// reports 10 again.
		return (short) (data.length + 3);
	}

	static
	{
		char[] chars = "".toCharArray();
		int seed = 105;
		int key = seed;
		int i = 0;
		do
		{
			if (chars.length == 0) break;
			chars[i] ^= key ^ (i % 7 == 0 ? 0x4E : (i % 7 == 1 ? 0x67 : (i % 7 == 2 ? 0x39 : (i % 7 == 3 ? 0x49 : (i % 7 == 4 ? 0x35 : (i % 7 == 5 ? 0xF : 0x36))))));
			i++;
		}
		while (i < chars.length);
		message = new String(chars).intern();
	}
}
