/*
 * The constructor opens the file and reads the first packet's position from the section header.
 * Each call to next() first runs fill(), which reads packets and appends each packet's per-field
 * byte runs to that field's bit stream. next() then decodes one value per field, and nextBlock()
 * gathers several such records by field. Callers check hasNext() before next() and call close()
 * when done.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Reads the records of a scan file section one after the other. The section holds data packets; each
 * packet carries a run of bytes for every field, whose values are packed bit after bit, low bits first.
 */
class SampleReader {

    /** The bytes of one field read so far and the bit position in them. */
    private static class Stream {
        byte[] data = new byte[0];
        long bit;

        /**
         * Bit i of the result is bit (bit & 7) of byte bit/8. For example, reading 2 bits from bit
         * 1 of byte 0b110 gives 3. The caller must first check has(bits), or the array index
         * overflows.
         */
        long read(int bits) {
            long value = 0;
            for (int i = 0; i < bits; i++, bit++)
                value |= (long) ((data[(int) (bit >>> 3)] >>> (bit & 7)) & 1) << i;
            return value;
        }

        boolean has(int bits) {
            return bit + bits <= (long) data.length * 8;
        }

        /**
         * Bytes already fully read are dropped, and a partly read byte is kept. For example, bit
         * 19 keeps the data from byte 2 on and leaves bit at 3.
         */
        void append(byte[] more) {
            int keep = (int) (bit >>> 3);
            byte[] joined = new byte[data.length - keep + more.length];
            System.arraycopy(data, keep, joined, 0, data.length - keep);
            System.arraycopy(more, 0, joined, data.length - keep, more.length);
            data = joined;
            bit &= 7;
        }
    }

    private final RandomAccessFile in;
    private final long pageSize;
    private final SectionInfo section;
    private final List<SectionInfo.Field> fields;
    private final Stream[] streams;
    private long packetOffset;
    long samplesRead;

    SampleReader(File file, SectionInfo section, long pageSize) throws IOException {
        this.in = new RandomAccessFile(file, "r");
        this.pageSize = pageSize;
        this.section = section;
        this.fields = section.fields;
        this.streams = new Stream[fields.size()];
        for (int i = 0; i < streams.length; i++)
            streams[i] = new Stream();
        // If the header can't be read, the file is closed before the exception is rethrown, so a
        // failed constructor leaves nothing open.
        try {
            ByteBuffer header = ByteBuffer.wrap(FileArchive.read(in, pageSize, section.fileOffset, 32)).order(E57Reader.byteOrder);
            packetOffset = header.getLong(16);
        } catch (IOException | RuntimeException e) {
            in.close();
            throw e;
        }
    }

    /** Releases the file; safe to call more than once. */
    void close() throws IOException {
        in.close();
    }

    boolean hasNext() {
        return samplesRead < section.pointCount;
    }

    /** Reads data packets until every field has its next value. */
    private void fill() throws IOException {
        for (int i = 0; i < streams.length; i++) {
            while (!streams[i].has(fields.get(i).bits)) {
                ByteBuffer head = ByteBuffer.wrap(FileArchive.read(in, pageSize, packetOffset, 6)).order(E57Reader.byteOrder);
                int type = head.get(0);
                // The stored length is one less than the packet's byte count: a stored 1023 means
                // 1024 bytes.
                int length = (head.getShort(2) & 0xFFFF) + 1;
                ByteBuffer packet = ByteBuffer.wrap(FileArchive.read(in, pageSize, packetOffset, length)).order(E57Reader.byteOrder);
                // The offset advances before the type check, so skipped packets are passed over
                // too.
                packetOffset = physicalAfter(packetOffset, length);
                if (type != 1)
                    continue;
                // A table of 16-bit run sizes follows at offset 6, and the runs come after it. For
                // example, a count of 3 puts the first run at byte 12.
                int count = packet.getShort(4) & 0xFFFF;
                int start = 6 + 2 * count;
                // Runs beyond the number of fields are ignored.
                for (int s = 0; s < count && s < streams.length; s++) {
                    int size = packet.getShort(6 + 2 * s) & 0xFFFF;
                    byte[] bytes = new byte[size];
                    packet.get(start, bytes);
                    streams[s].append(bytes);
                    start += size;
                }
            }
        }
    }

    /**
     * Only pageSize-4 bytes of each page count as payload. For example, with 1024-byte pages,
     * physical 1000 plus 30 bytes gives logical 1030, which maps back to physical 1034.
     */
    private long physicalAfter(long physical, long length) {
        long payload = pageSize - 4;
        long logical = physical / pageSize * payload + physical % pageSize + length;
        return logical / payload * pageSize + logical % payload;
    }

    Sample2 next() throws IOException {
        fill();
        Sample2 sample = new Sample2();
        for (int i = 0; i < streams.length; i++) {
            SectionInfo.Field field = fields.get(i);
            sample.values.put(field.name, field.decode(streams[i].read(field.bits)));
        }
        samplesRead++;
        return sample;
    }

    /** The next records, at most {@code size} of them. */
    SampleBlock nextBlock(int size) throws IOException {
        // The count is capped at the records left, so a finished section gives an empty block.
        int count = (int) Math.min(size, section.pointCount - samplesRead);
        SampleBlock block = new SampleBlock(count);
        for (SectionInfo.Field field : fields)
            block.values.put(field.name, new Number[count]);
        for (int r = 0; r < count; r++) {
            Sample2 sample = next();
            for (SectionInfo.Field field : fields)
                block.values.get(field.name)[r] = sample.getValue(field.name);
        }
        return block;
    }
}
