/*
 * Serves a response body held in memory as a byte array, with the name also used as the path; a
 * null array counts as empty, giving length 0 and no content, and close has nothing to release.
 */
package app.cache.file;

import java.nio.ByteBuffer;

public class ByteArrayResponseBody implements ResponseBody {

    public final String name;
    public final byte[] data;

    public ByteArrayResponseBody(String name, byte[] data) {
        this.name = name;
        this.data = data != null ? data : null;
    }

    @Override
    public String getPath() {
        return name;
    }

    @Override
    public void readInto(ByteBuffer buffer, int index) {
        // An index at or past the end copies nothing; e.g. 10 bytes, index 4 and 3 bytes free in
        // the buffer copies data[4] to data[6].
        if (buffer != null && data != null && data.length > index) {
            // Copies at most the space remaining in the buffer.
            buffer.put(data, index, Math.min(buffer.remaining(), data.length - index));
        }
    }

    @Override
    public boolean hasContent() {
        return data != null && data.length > 0;
    }

    @Override
    public void close() {

    }

    @Override
    public long getLength() {
        return data == null ? 0 : data.length;
    }

    @Override
    public String getName() {
        return name;
    }
}
