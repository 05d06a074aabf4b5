/*
 * Builds a multipart/form-data body from a map of field names to String or File values and streams
 * it out. Each accepted entry becomes a Part with its own header, body stream and byte size; the
 * constructor sums these sizes with the closing delimiter into contentLength. writeTo writes every
 * part in map iteration order, then the closing delimiter, so the bytes written should match
 * getContentLength.
 */
package dns.transport;

import com.velledex.utilities.logging.MoboLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;

public class MultipartBody {

    public static final Logger log = MoboLogger.INSTANCE.getLogger(MultipartBody.class.getName());
    public final ArrayList<Part> parts;
    public final String boundary;
    /**
     * Computed once in the constructor; parts added later through addParts are not included.
     */
    public final long contentLength;

    public MultipartBody(final Map<String, Object> entries, String boundary) throws IOException {
        this.parts = new ArrayList<Part>();
        // This field holds the closing delimiter, while the parts get the bare boundary and add
        // their own leading dashes; for "xyz" it is "--xyz--\r\n".
        this.boundary = "--" + boundary + "--\r\n";
        addParts(entries, boundary);

        long contentLength = this.boundary.length();
        for (Part part : parts) {
            contentLength += part.getSize();
        }
        this.contentLength = contentLength;
    }

    /**
     * Null values and any type other than String or File are logged and skipped, so they add no
     * part and no length.
     */
    public final void addParts(final Map<String, Object> entries, String boundary) throws IOException {
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            if (value instanceof String) {
                parts.add(new Part(boundary, key, (String) value));
            } else if (value instanceof File) {
                parts.add(new Part(boundary, key, (File) value));
            } else if (value == null) {
                log.warn("No value for key. key={}", key);
            } else {
                log.warn("Unexpected type. key={}, type={}", key, value.getClass());
            }
        }
    }

    public long getContentLength() {
        return this.contentLength;
    }

    /**
     * Each part closes its body stream after writing, so a body can be written only once.
     */
    public void writeTo(OutputStream outputStream) throws IOException {
        for (Part part : parts) {
            part.writeTo(outputStream);
        }
        outputStream.write(boundary.getBytes("UTF-8"));
        outputStream.flush();
    }

    public static class Part {
        public final String header;
        public final InputStream body;
        public final long size;

        public Part(String boundary, String k, String s) throws IOException {
            header = buildTextHeader(boundary, k);
            byte[] value = s.getBytes("UTF-8");
            body = new ByteArrayInputStream(value);
            // The extra 2 counts the CRLF that writeTo appends after the body; for the value "hi",
            // that is the header bytes plus 2 plus 2.
            size = header.getBytes("UTF-8").length + value.length + 2;
        }

        public Part(String boundary, String k, File file) throws IOException {
            header = buildFileHeader(boundary, k);
            size = header.getBytes("UTF-8").length + file.length() + 2;
            // The file is opened here and stays open until writeTo closes it; its size is taken
            // from the file length at construction.
            body = new FileInputStream(file);
        }

        /**
         * The file name sent is the field name plus ".zip", whatever the actual file is called.
         */
        public final String buildFileHeader(String boundary, String k) {
            return "--" + boundary + "\r\n" +
                    "Content-Disposition: form-data; name=\"" + k + "\"; filename=\"" + k + ".zip\"\r\n" +
                    "Content-Type: application/octet-stream\r\n" +
                    "Content-Transfer-Encoding: 8bit\r\n" +
                    "\r\n";
        }

        public final String buildTextHeader(String boundary, String k) {
            return "--" + boundary + "\r\n" +
                    "Content-Disposition: form-data; name=\"" + k + "\"\r\n" +
                    "Content-Type: text/plain; charset=utf-8\r\n" +
                    "Content-Transfer-Encoding: 8bit\r\n" +
                    "\r\n";
        }

        public long getSize() {
            return size;
        }

        public void writeTo(OutputStream outputStream) throws IOException {
            try {
                outputStream.write(header.getBytes("UTF-8"));
                final byte[] readBuffer = new byte[1024 * 4];
                for (int read; (read = body.read(readBuffer, 0, readBuffer.length)) != -1; ) {
                    outputStream.write(readBuffer, 0, read);
                }
                outputStream.write("\r\n".getBytes("UTF-8"));
                outputStream.flush();
            } finally {
                body.close();
            }
        }
    }
}
