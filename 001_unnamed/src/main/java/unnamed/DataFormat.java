/*
 * Reads one XML element's attributes into a decoding description (value kind, integer range, bit
 * width, scale, bias and an optional constant from the element text), then turns raw byte buffers
 * into Channel readers that yield decoded values one at a time. The constructor must have run
 * before read, because read branches on the stored type and bit width. Whole-byte widths wrap the
 * buffer in a typed view and apply applyScale, plus applyBias for one integer type. Any other
 * width goes to a ChannelConfig, which reads larger words and can continue from the leftover bits
 * of a previous ChannelConfig.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.function.Supplier;

import org.w3c.dom.Element;

// Describes how the values of one XML element are decoded from a buffer
class DataFormat
{
    private String type;
    /**
     * Start and width of the integer range, read from attributes; the bit width is derived from
     * them.
     */
    long offset, span;
    private int bitDepth = 0;
    private Number constant;
    String tagName;
    /**
     * Defaults of 1 and 0, so an element without these attributes leaves applyScale at offset +
     * input and applyBias at input.
     */
    double scale = 1;
    private double bias = 0;

    public DataFormat(Element elem)
    {
        tagName = elem.getNodeName();
        // Stays 0 when the element lacks the checked attribute or has no text.
        constant = 0;
        // Without this attribute nothing else is set: type stays null and bitDepth stays 0.
        if(!elem.hasAttribute(strings[11])) return;

        type = elem.getAttribute(strings[21]);
        String text = elem.getTextContent();
        if(elem.hasAttribute(strings[20]))
            bias = Double.valueOf(elem.getAttribute(strings[19]));

        if(type.equals(strings[22])) // Longs
        {
            if(elem.hasAttribute(strings[5]) && elem.hasAttribute(strings[7]))
            {
                offset = Long.parseLong(elem.getAttribute(strings[0]));
                span = Long.parseLong(elem.getAttribute(strings[2]));
                // The bit width needed for values in this range comes from E57Reader.bitsForRange.
                bitDepth = E57Reader.bitsForRange(offset, span);

                // A negative range start marks the values signed, which later adds one to the
                // packed value count.
                if(Long.parseLong(elem.getAttribute(strings[0])) < 0L)
                    signed = true;
            }

            // Missing or empty text keeps the constant at 0.
            if(text == null || text.length() <= 0) return;
            constant = Long.parseLong(text);
        }
        else if(type.equals(strings[15]))
        {
            // Floats default to 64 bits when the width attribute is absent.
            bitDepth = 64;

            if(elem.hasAttribute(strings[4]))
            {
                // Optional attribute selecting 32- or 64-bit floats; anything else falls back to 64
                String mode = elem.getAttribute(strings[17]);

                if(mode.equals(strings[8]))
                    bitDepth = 32;
                else
                if(mode.equals(strings[14]))
                    bitDepth = 64;
                else
                {
                    bitDepth = 64;
                    AppLog.logger.warn(strings[13] + mode);
                }
            }

            // The constant is parsed by E57Reader.parseDouble, with the tag name plus a suffix
            // passed along with it.
            constant = E57Reader.parseDouble(text, tagName + strings[16], false);
            // Floats always count as signed.
            signed = true;
        }
        else if(type.equals(strings[10]))
        {
            if(
                elem.hasAttribute(strings[0]) &&
                elem.hasAttribute(strings[2]) &&
                elem.hasAttribute(strings[9]))
            {
                // Decode range and multiply
                offset = Long.parseLong(elem.getAttribute(strings[0]));
                span = Long.parseLong(elem.getAttribute(strings[2]));

                if(offset < 0L)
                    signed = true;

                scale = Double.parseDouble(elem.getAttribute(strings[24]));

                bitDepth = E57Reader.bitsForRange(offset, span);

                if(text == null || text.length() <= 0) return;
                // Here the bias is added and offset is not: text "10", scale 0.5 and bias 2 give 2
                // + 10 * 0.5 = 7.0.
                constant = bias + Long.parseLong(text) * scale;
            }
            else
                AppLog.logger.warn(strings[18] + elem.toString());
        }
        else
            AppLog.logger.warn(strings[3] + type);
    }

    /**
     * Shifts by offset, then multiplies, so the result is a Double: offset -100, scale 0.01, input
     * 150 gives (-100 + 150) * 0.01 = 0.5.
     */
    public Number applyScale(Number input)
    {
        return (offset + input.doubleValue()) * scale;
    }

    public Number applyBias(Number input)
    {
        return bias + input.doubleValue();
    }

    // Set for negative offsets and for floats; adds one to the count of packed values
    private boolean signed = false;

    // Builds a reader for the buffer's values; packed values continue from a previous ChannelConfig
    public Channel read(
        final ByteBuffer in, Channel previous) throws IOException
    {
        int count;

        Supplier<Number> acc;
        // Number of values the returned Channel will yield on the whole-byte paths.
        int expand = 0;

        if(type.equals(strings[6])) // Floats
        {
            if(bitDepth == 32)
            {
                final FloatBuffer cond = in.asFloatBuffer();
                // The view's capacity is the number of 4-byte floats in the buffer.
                return new Channel(() -> applyScale(cond.get()), cond.capacity());
            }
            if(bitDepth == 64)
            {
                final DoubleBuffer lab = in.asDoubleBuffer();
                return new Channel(() -> applyScale(lab.get()), lab.capacity());
            }
            // With assertions enabled an unexpected float width throws; otherwise the caller gets
            // null.
            if(!assertionsDisabled)
                throw new AssertionError(strings[1]);
            return null;
        }

        // Only the two integer types go on; any other type yields null.
        if(!type.equals(strings[12]) && !type.equals(strings[23]))
            return null;

        switch(bitDepth)
        {
            case 8:
                // The mask turns a signed byte into 0 to 255, so byte -1 reads as 255.
                acc = () -> in.get() & 255; //0xff
            expand = in.limit();
            break;
            case 16: // 65536 values
                // order() changes the byte order of the buffer itself, not only the view; bytes
                // 0x34, 0x12 read as 0x1234 = 4660.
                final ShortBuffer cmp = (in.order(
                    ByteOrder.LITTLE_ENDIAN)).asShortBuffer();

                acc = () -> cmp.get() & 65535;
            expand = cmp.limit();
            break;
            case 32 :

                final IntBuffer i4
                = (in.order(ByteOrder.LITTLE_ENDIAN)).asIntBuffer();

                // Keeps 32-bit values non-negative: -1 becomes 4294967295.
                acc = () -> Integer.toUnsignedLong(i4.get());
            expand = i4.limit();
            break;
            case 64:
                final LongBuffer i8 = in.asLongBuffer();
            // Integral type
            acc = i8::get;
            expand = i8.limit();
            break;
            default:
                // Packed values: read words of the next larger size
                Supplier<Number> reader;
                int drop;

                // Packed widths read words of the smallest standard size above bitDepth, and drop
                // records that word size in bits.
                if(bitDepth < 8)
                {
                    reader = () -> in.get() & 255;
                    drop = 8;
                }
                else if(bitDepth < 16)
                {
                    ShortBuffer loc = (in.order(
                            ByteOrder.LITTLE_ENDIAN)).asShortBuffer();

                    reader = () -> loc.get() & 65535;
                    drop = 16;
                }
                else if(bitDepth < 32)
                {
                    IntBuffer cv = in.asIntBuffer();
                    reader = () -> cv.get() & ~0;
                    drop = 32;
                }
                else
                {
                    LongBuffer crc = in.asLongBuffer();

                    // Going through the unsigned string keeps 64-bit words above Long.MAX_VALUE
                    // positive.
                    reader = () ->
                        new BigInteger(
                            Long.toUnsignedString(crc.get()));
                    drop = 64;
                }
                ChannelConfig buff = null;

                if(previous instanceof ChannelConfig)
                {
                    ChannelConfig ret = (ChannelConfig) previous;

                    // Leftover bits from the previous config add to this buffer's bits: 10 bytes,
                    // 4 remainder bits and 12-bit values give (80 + 4) / 12 = 7, or 8 when signed.
                    count = (
                        in.limit() * 8 + ret.remainderBits) / bitDepth + (signed ? 1 : 0);

                    buff = ret;
                }
                else
                    count = (in.limit() * 8) / bitDepth + (signed ? 1 : 0);

                // The previous config is passed on so that its state, including its remainder
                // bits, carries into the new reader.
                return new ChannelConfig(
                    bitDepth, reader, count, drop, buff, bias, scale);
        }

        Supplier<Number> bandpass = acc;

        // This type gets the bias after scaling: (offset + raw) * scale + bias.
        if(strings[12].equals(type))
            return new Channel(() -> applyBias(
                applyScale(bandpass.get())), expand);
        return new Channel(() -> applyScale(bandpass.get()), expand);
    }

    public Number getConstant()
    {
        return constant;
    }

    /**
     * True when assertions are off for this class; read checks it before throwing.
     */
    static final boolean assertionsDisabled;
    private static final String[] strings;
    static
    {
        // Fills the table of attribute names and messages by xor-decoding segments with a seed and
        // a cycle of seven keys. The length of each next segment is read from the data, and a
        // second pass uses a new seed.
        String[] decoded = new String[25];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = 7;
        int pos = -1;
        int seed = 99;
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
                    case 0: key = 21; break;
                    case 1: key = 8; break;
                    case 2: key = 23; break;
                    case 3: key = 60; break;
                    case 4: key = 35; break;
                    case 5: key = 14; break;
                    default: key = 69; break;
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
            segmentLength = 7;
            pos = -1;
            seed = 89;
            lastPart = true;
        }
        strings = decoded;
        assertionsDisabled = !DataFormat.class.desiredAssertionStatus();
    }
}
