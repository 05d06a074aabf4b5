/*
 * Pairs a header file with a body file for one cached response and rebuilds an HttpResponse from
 * them. readResponse parses the header file and loadBody streams the body into that response.
 * getResponse chains the two and raises NotFoundException only when no header could be read. The
 * committed flag starts false and changes only through setCommitted.
 */
package app.cache.file;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import dns.transport.HttpResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;

public class CacheEntry {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(CacheEntry.class.getName());

    public final File headerFile;

    /**
     * Not final, because setBodyFile can point the entry at another body file after construction.
     */
    public File contentFile;

    public boolean committed;

    public final boolean revalidate;

    public CacheEntry(File headerFile, File contentFile, boolean revalidate) {
        this.headerFile = headerFile;
        this.contentFile = contentFile;
        this.committed = false;
        this.revalidate = revalidate;
    }

    /**
     * Populate the body and return
     */
    public final HttpResponse loadBody(HttpResponse resp) {
        // Returns the argument unchanged when either is null.
        if (resp != null && contentFile != null) {
            BufferedInputStream fis = null;

            try {
                // A missing body file is skipped, leaving the response without a body. Other read
                // errors are only logged, and the finally block closes the stream in both cases.
                fis = new BufferedInputStream(new FileInputStream(contentFile));

                resp.readBody(fis);
            } catch (FileNotFoundException e) {
                // ignore
            } catch (IOException e) {
                logger.warn("Error reading from cache", e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        logger.warn("Error closing stream", e);
                    }
                }
            }
        }

        return resp;
    }

    public String getDirectory() {
        return this.headerFile.getParent();
    }

    public File getBodyFile() {
        return this.contentFile;
    }

    public File getHeaderFile() {
        return this.headerFile;
    }

    public final HttpResponse readResponse() {
        HttpResponse resp = null;

        // Gives null instead of throwing when there is no header file, the file is missing, or
        // parsing fails. Only failures other than a missing file are logged.
        if (this.headerFile != null) {
            try {
                resp = new HttpResponse(this.headerFile);
            } catch (FileNotFoundException e) {
                // ignore
            } catch (Exception e) {
                logger.warn("Error reading from cache", e);
            }
        }

        return resp;
    }

    /**
     * @throws NotFoundException if no response is stored
     */
    public HttpResponse getResponse() throws NotFoundException {
        HttpResponse resp = readResponse();

        // loadBody returns at once on a null response, so calling it before the check has no
        // effect then. A missing body never causes NotFoundException.
        loadBody(resp);

        if (resp == null) {
            throw new NotFoundException("No cached response");
        }

        return resp;
    }

    public boolean isRevalidate() {
        return revalidate;
    }

    public boolean isCommitted() {
        return committed;
    }

    public void setBodyFile(File contentFile) {
        this.contentFile = contentFile;
    }

    public void setCommitted(boolean committed) {
        this.committed = committed;
    }
}
