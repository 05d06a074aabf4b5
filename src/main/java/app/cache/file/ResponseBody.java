/*
 * A named body whose bytes can be copied into a buffer from an offset.
 */
package app.cache.file;

import java.nio.ByteBuffer;

public interface ResponseBody {

    String getPath();

    void readInto(ByteBuffer buffer, int index);

    boolean hasContent();

    void close();

    long getLength();

    String getName();
}
