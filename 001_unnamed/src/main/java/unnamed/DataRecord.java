/*
 * Holds one record's values, one slot per channel of a SeriesSet, in the order of the set's
 * channel list. Values are read by position, or by name resolved with indexOf on that list.
 * toString lists each channel name and its value after the set's name.
 */
package unnamed;

// Recorded data keyed by name
public class DataRecord
{
    final Number[] values;
    final SeriesSet source;

    public DataRecord(SeriesSet source)
    {
        this.source = source;
        // The array is sized once, so channels added to the set later have no slot.
        values = new Number[source.channels.size()];
    }

    public Number getValueByName(String name)
    {
        // A name not in the channel list gives index -1 and an ArrayIndexOutOfBoundsException.
        return values[source.channels.indexOf(name)];
    }

    public Number getValue(int i)
    {
        return values[i];
    }

    // Lists every channel name with its value
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(source.name);
        sb.append(strings[0]);

        for(int i = 0; i < source.channelCount(); i++)
        {
            // The separator goes only between entries, never before the first.
            if(i > 0) sb.append(strings[1]);
            sb.append(source.channels.get(i));
            sb.append(strings[2]);
            sb.append(values[i]);
        }
        sb.append(strings[3]);
        return sb.toString();
    }

    private static final String[] strings;
    static
    {
        // Builds the four text pieces used by toString, decoded the same way as the other tables
        // with their own seeds and keys.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = 2;
        int pos = -1;
        int seed = 66;
        boolean lastPart = false;
        // Each segment is xor-decoded; the length of the next segment is stored in the data
        while(true)
        {
            pos++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int n = 0;
            do
            {
                int key;
                switch(n % 7)
                {
                    case 0: key = 48; break;
                    case 1: key = 22; break;
                    case 2: key = 76; break;
                    case 3: key = 104; break;
                    case 4: key = 49; break;
                    case 5: key = 127; break;
                    default: key = 51; break;
                }
                chars[n] = (char) (chars[n] ^ (seed ^ key));
                n++;
            }
            while(n < chars.length);
            decoded[count++] = new String(chars).intern();
            if((pos += segmentLength) < dataLength)
            {
                segmentLength = data.charAt(pos);
                continue;
            }
            if(lastPart) break;
            data = "";
            dataLength = data.length();
            segmentLength = 3;
            pos = -1;
            seed = 13;
            lastPart = true;
        }
        strings = decoded;
    }
}
