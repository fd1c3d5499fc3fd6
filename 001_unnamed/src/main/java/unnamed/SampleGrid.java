/*
 * Stores a block of samples as one double row per channel of a SeriesSet, each row holding width
 * samples, indexed [channel][sample]. A sample is read by index or by channel name, streamed
 * channel by channel to a RecordSink, or turned into a Point32. That point comes either from three
 * coordinate channels or from a length channel and a direction built from two others.
 */
package unnamed;

import geometry.Point32;

// Sample values per channel
public class SampleGrid
{
    final SeriesSet source;
    final double[][] values;
    public final int width;
    public int position;

    public SampleGrid(SeriesSet source, int width)
    {
        this.source = source;
        this.width = width;
        values = new double[source.channels.size()][width];
    }

    public Number getValueByName(int i, String name)
    {
        // An unknown name gives index -1 and an ArrayIndexOutOfBoundsException.
        return values[source.channels.indexOf(name)][i];
    }

    public Number getValue(int i, int channelIndex)
    {
        return values[channelIndex][i];
    }

    // Writes sample i into buff, either directly from three channels or as a scaled direction
    public void applyTo(int i, int[] channels, boolean cartesian, Point32 buff)
    {
        if(cartesian)
        {
            buff.set(
                getValue(i, channels[0]).doubleValue(),
                getValue(i, channels[1]).doubleValue(),
                getValue(i, channels[2]).doubleValue()
            );
        }
        else
        {
            final double x = getValue(i, channels[0]).doubleValue();

            // The second and third channels set the direction in buff, overwriting its old
            // contents.
            MatrixFactory.setDirection(
                getValue(i, channels[1]).doubleValue(),
                getValue(i, channels[2]).doubleValue(),
                buff
            );
            // The first channel's value multiplies the direction, so a value of 5 scales each
            // coordinate by 5.
            buff.scale(x);
        }
    }

    // Passes each channel's value at sample x to the sink
    public void fillRow(int x, RecordSink sink)
    {
        for(int i = 0; i < source.channels.size(); i++)
        {
            // Names and values go out in channel-list order, one put per channel.
            sink.put(source.channels.get(i), getValue(x, i));
        }
    }
}
