package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A named kind of record: the channels whose values each record holds, in order. */
public class SeriesSet
{
	final String name;
	final List<String> channels;

	public SeriesSet(String name, List<String> channels)
	{
		this.name = name;
		this.channels = new ArrayList<>(channels);
	}

	public int channelCount()
	{
		return channels.size();
	}
}
