/*
 * Builds a multipart/form-data POST body and sends it over one HttpURLConnection. The constructor
 * opens the connection and its output stream. addFormField and addFilePart each then write one
 * part, in call order. finish writes the closing boundary, reads the reply and disconnects, so it
 * must come last and only once. Text goes through the PrintWriter while file bytes go straight to
 * the shared output stream, so the writer has to be flushed before raw bytes are written.
 */
package com.dorvanix.unicornradio.assets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a multipart/form-data POST request over HttpURLConnection. Call from a background thread.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    /**
     * Opens the connection and starts the request body.
     * @param requestURL url to post to
     * @param charset    charset of the form fields
     */
    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary separates the parts and must not appear in any field or file content; it is
        // built from the current time in milliseconds.
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setConnectTimeout(15000);
        httpConn.setReadTimeout(30000);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("User-Agent", "Mozilla/5.0");
        // Getting the output stream starts the request, so the method, timeouts and headers must
        // all be set before this line.
        outputStream = httpConn.getOutputStream();
        // Autoflush only acts on println, printf and format, not on append, so each add method
        // flushes explicitly.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Adds a form field.
     * @param name  field name
     * @param value field value (null is sent as "")
     */
    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Adds a file.
     * @param fieldName  field name
     * @param uploadFile file to send
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The part's Content-Type is guessed from the file name's extension, falling back to
        // application/octet-stream when it is unknown.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Flushing here puts the part headers on the stream ahead of the raw file bytes written
        // below.
        writer.flush();

        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        // The line break after the bytes ends the part before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the request body and reads the reply.
     * @return the server's reply
     * @throws IOException when the server does not answer 200 OK
     */
    public String finish() throws IOException {
        // The closing boundary has two trailing dashes. Closing the writer also closes the output
        // stream, so no more parts can be added after this.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        try {
            int status = httpConn.getResponseCode();
            // Any status other than 200 throws, and disconnect still runs in the finally block.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            StringBuilder response = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with \n, so the original line endings and any final newline
                    // are not kept.
                    if (response.length() > 0) {
                        response.append("\n");
                    }
                    response.append(line);
                }
            } finally {
                reader.close();
            }
            return response.toString();
        } finally {
            httpConn.disconnect();
        }
    }
}
