/*
 * Problem-report submitter that encodes the parameters as multipart/form-data. Its constructor
 * writes the JSON parser and the executor into the base class's static fields, so the most
 * recently constructed submitter sets them for every instance. sendAsync creates one boundary per
 * submission and passes it to the base submit. submit then uses addContentType and buildBody for
 * the background transport path, or openConnection, which wraps the parameters in a MultipartBody,
 * for the synchronous path.
 */
package app.api;

import com.velledex.utilities.SimpleCallbackAPI;

import app.settings.Asserts;

import app.codec.JsonParser;

import agent.console.MmcTransport;

import app.net.tls.SecureSocketConnector.SocketConnectListener;

import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.MultipartBody;
import dns.transport.RequestExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

public class MultipartPrSubmitter extends ProblemReportSubmitter {

    public MultipartPrSubmitter(JsonParser settingsJson, RequestExecutor client) {
        ProblemReportSubmitter.settings = settingsJson;
        ProblemReportSubmitter.httpClient = client;
    }

    /**
     * The suffix is the Date hash of the current time, a signed int, so the boundary may contain a
     * minus sign.
     */
    public static String generateBoundary() {
        return "AcmewareFileUploadRandStr" + new Date().hashCode();
    }

    /**
     * Each String value becomes a text part, and each File becomes a binary part whose filename is
     * its key plus .zip. Null values and other types are logged and left out. Parts follow the
     * map's iteration order, and the closing delimiter is written even when no part was.
     */
    @Override
    public ByteArrayOutputStream buildBody(Map<String, Object> sendParameters, final String boundary) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter wr = new OutputStreamWriter(out, "UTF-8");
        for (Map.Entry<String, Object> entry : sendParameters.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                wr.write("--" + boundary + "\r\n");
                wr.write("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                wr.write("Content-Type: text/plain; charset=utf-8\r\n");
                wr.write("Content-Transfer-Encoding: 8bit\r\n");
                wr.write("\r\n");
                wr.write((String) value);
                wr.write("\r\n");
                wr.flush();
            } else if (value instanceof File) {
                File attachmentFile = (File) value;
                wr.write("--" + boundary + "\r\n");
                wr.write("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key + ".zip\"\r\n");
                wr.write("Content-Type: application/octet-stream\r\n");
                wr.write("Content-Transfer-Encoding: 8bit\r\n");
                wr.write("\r\n");
                // The flush is required here. The file bytes go straight into out, so any header
                // text still buffered in the writer would otherwise land after them.
                wr.flush();
                copyFileTo(out, attachmentFile);
                wr.write("\r\n");
                wr.flush();
            } else if (value == null) {
                logger.warn("No value for key. key=" + key);
            } else {
                logger.warn("Unexpected type. key=" + key + ", type=" + value.getClass());
            }
        }

        wr.write("--" + boundary + "--\r\n");
        wr.flush();
        // Closing the writer also closes out; for a ByteArrayOutputStream that has no effect, so
        // the returned stream stays readable.
        wr.close();
        return out;
    }

    @Override
    public HttpRequest2 openConnection(URL url, Map<String, Object> sendParameters) throws IOException {
        logger.warn("Generating problem report to " + url.toString());

        try {
            // Boundary for the multipart body
            final String boundary = generateBoundary();

            HttpRequest2 res = new HttpRequest2("POST",url.toString());
            // In this path MultipartBody produces the body from the raw parameters instead of
            // buildBody, and its getContentLength supplies the Content-Length header.
            MultipartBody wr = new MultipartBody(sendParameters, boundary);
            res.setBodyWriter(wr);

            // Build the content-type header block
            StringBuilder sb = new StringBuilder();
            // This header block leaves the boundary unquoted, unlike addContentType.
            sb.append("Content-Type: multipart/form-data; boundary=");
            sb.append(boundary);
            sb.append("\r\n");
            // Add Content-Length
            sb.append("Content-Length: ").append(wr.getContentLength()).append("\r\n");
            res.parseHeaders(sb.toString());
            return res;
        } catch (ParseException e) {
            logger.error("Bad URL: " + e.getMessage());
            // URL parse failures are raised unchecked, while an IOException passes to the caller.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public OperationStatus sendAsync(String pr_url, Map<String, Object> sendParameters,
                                     Map<String, String> sendExtraHeaders, MmcTransport mmcTransport,
                                     SocketConnectListener sc, SimpleCallbackAPI<Object> callback, int maxTries,
                                     boolean isUserInitiated) {
        return submit(pr_url, sendParameters, sendExtraHeaders, mmcTransport, sc, callback, maxTries,
                isUserInitiated, generateBoundary());
    }

    @Override
    public void addContentType(Map<String, String> sendExtraHeaders, String boundary) {
        Asserts.assertCondition(boundary != null);
        // Example: boundary X gives multipart/form-data; boundary="X", which replaces any
        // Content-Type already in the map.
        String multiPartContentType = "multipart/form-data; boundary=\"" + boundary + "\"";
        sendExtraHeaders.put(Headers.Name2.CONTENT_TYPE.toString(), multiPartContentType);
    }

}
