/*
 * Counts the bytes that pass through a DataInputStream: the constructor wraps the source in a
 * private filter whose read and skip overrides add to a running total, which getCount reports.
 */
package io;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A data input stream that counts the bytes read from it.
 */
public class CountingDataInputStream extends DataInputStream
{
	private static class Counter extends FilterInputStream
	{
		long m_count;

		Counter(InputStream in)
		{
			super(in);
		}

		@Override
		public int read() throws IOException
		{
			int b = super.read();
			if (b >= 0)
				m_count++;
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			int n = super.read(b, off, len);
			// read returns -1 at end of stream, so only positive counts are added.
			if (n > 0)
				m_count += n;
			return n;
		}

		@Override
		public long skip(long n) throws IOException
		{
			long skipped = super.skip(n);
			m_count += skipped;
			return skipped;
		}
	}

	public CountingDataInputStream(InputStream in)
	{
		super(new Counter(in));
	}

	/** Number of bytes read so far */
	public long getCount()
	{
		// The cast holds because the constructor always sets in to a Counter.
		return ((Counter) in).m_count;
	}
}
