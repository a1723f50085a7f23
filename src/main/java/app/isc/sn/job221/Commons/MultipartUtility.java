/*
 * Builds and sends one multipart/form-data POST over HttpURLConnection. The constructor opens the
 * connection and its output stream, so the body is streamed as parts are added. addFormField and
 * addFilePart each write one part. finish writes the closing boundary, requires status 200 and
 * returns the response body as lines. finish ends the request by closing the writer and
 * disconnecting, so all parts must be added before it.
 */
package app.isc.sn.job221.Commons;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one multipart/form-data POST: form fields and files are written as they are added, and
 * finish() reads the answer line by line.
 */
public class MultipartUtility {

    /**
     * Multipart syntax needs CRLF line ends, not the platform line separator.
     */
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // Limite aléatoire entre les parties
        boundary = "===" + Long.toHexString(Double.doubleToLongBits(Math.random())) + "===";

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, so an unreachable host already fails in the
        // constructor.
        outputStream = httpConn.getOutputStream();
        // Auto-flush acts only on println, so each method flushes the writer itself after writing
        // its part.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=" + charset).append(LINE_FEED);
        // The blank line ends the part headers, and the value follows it.
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The type is guessed from the file extension alone, and an unknown extension falls back
        // to a generic binary type.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
        writer.append("Content-Type: " + contentType).append(LINE_FEED);
        writer.append(LINE_FEED);
        // The writer and the raw stream share one connection, so flushing here keeps the headers
        // ahead of the file bytes.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            // The file is copied in 4096-byte chunks, so it is never held whole in memory.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        // This CRLF separates the file bytes from the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();
        // The two trailing dashes mark the boundary that ends the body.
        writer.append("--" + boundary + "--").append(LINE_FEED);
        writer.close();

        int status = httpConn.getResponseCode();
        // Any status other than 200, including another 2xx, is turned into an IOException.
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        // The body is decoded with the request's charset, and readLine drops the line endings.
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        } finally {
            reader.close();
            httpConn.disconnect();
        }
        return response;
    }
}
