/*
 * Mutable holder for the progress of parsing one HTTP message: whether it is complete, its
 * declared content length, bytes consumed, and line, chunk and retry counts. HttpResponse stores
 * the declared length in it, reads completion from it and reports bytes consumed from it to
 * callbacks; the response handler receives it while reading the body. Unknown lengths are marked
 * by -1, set in the constructor.
 */
package dns.transport;

/**
 * Tracks the state of parsing a Http message.
 */
public class ParseState {
    /**
     * Boxed so that null can mean the value was never set.
     */
    public Boolean expectContinue;
    public boolean complete;
    public int contentLength;
    public boolean chunked;
    public boolean readingAllowed;
    // Remaining amount of bytes to be read
    public int remainingLength;
    // Lines parsed so far
    public int lineCount;
    // Chunks parsed so far
    public int chunkCount;
    // Buffer is created lazily by setExpectContinue
    public StringBuilder buffer;
    // Bytes consumed so far
    public int bytesConsumed;
    public int retries;

    public ParseState() {
        // -1 marks both lengths as not yet known, as distinct from a zero-length body.
        contentLength = -1;
        readingAllowed = true;
        remainingLength = -1;
    }

    public int getBytesConsumed() {
        return bytesConsumed;
    }

    public StringBuilder getBuffer() {
        return buffer;
    }

    public int getChunkCount() {
        return chunkCount;
    }

    public int getRemainingLength() {
        return remainingLength;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getContentLength() {
        return contentLength;
    }

    public int getRetries() {
        return retries;
    }

    public void addBytesConsumed(int bytesConsumed) {
        this.bytesConsumed += bytesConsumed;
    }

    /**
     * The body is empty; addBytesConsumed is what changes the count.
     */
    public void onBytesConsumed(int bytesConsumed) {
    }

    public void incrementChunkCount() {
        this.chunkCount++;
    }

    /**
     * Post-increment, so it returns the count before this line: 0 on the first call, leaving the
     * count at 1.
     */
    public int incrementLineCount() {
        return lineCount++;
    }

    public void incrementRetries() {
        this.retries++;
    }

    public Boolean getExpectContinue() {
        return expectContinue;
    }

    public boolean isReadingAllowed() {
        return this.readingAllowed;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isChunked() {
        return chunked;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;

    }

    public void setRemainingLength(int remainingLength) {
        this.remainingLength = remainingLength;
    }

    /**
     * Also creates the buffer on first use, so getBuffer returns null until this has been called.
     */
    public void setExpectContinue(Boolean expectContinue) {
        this.expectContinue = expectContinue;
        if (this.buffer == null) {
            this.buffer = new StringBuilder();
        }
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setReadingAllowed(boolean readingAllowed) {
        this.readingAllowed = readingAllowed;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void onChunked(boolean chunked) {

    }

    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }
}
