package app.io;

import app.net.tls.HttpHelper;

import com.velledex.utilities.logging.MoboLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.slf4j.Logger;

/**
 * A URL downloader.
 */
public class UrlDownloader {

    /** Logger. */
    public final static Logger logger = MoboLogger.INSTANCE.getLogger(UrlDownloader.class.getName());

    /**
     * Downloads a URL.
     *
     * @param url the URL to download
     * @param streamCopier a method for processing a stream of bytes from the URL
     * @param out the output stream to write
     * @return the number of bytes downloaded
     * @throws IOException if an IO error occurs
     */
    public long download(String url, StreamCopier streamCopier, OutputStream out) throws IOException {
        // The input stream opened here is left for the copier to close.
        return streamCopier.copy(openStream(new URL(url)), out);
    }

    /**
     * Opens a URL stream.
     *
     * @param url a URL to open
     * @return an input stream
     * @throws IOException if an error is encountered
     */
    public final InputStream openStream(URL url) throws IOException {
        // Plain GET with a 15000 value passed as the connection's timeout, in milliseconds, to
        // HttpHelper.
        return HttpHelper.openConnection(url, "GET", 15000).getInputStream();
    }

}
