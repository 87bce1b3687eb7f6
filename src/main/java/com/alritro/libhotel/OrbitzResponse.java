/*
 * Wraps a response body stream. returnXml reads it line by line in the platform default charset
 * and ends each line with "\n", so CRLF line endings come back as LF.
 */
package com.alritro.libhotel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OrbitzResponse {

    public InputStream body;
    public String bufferedBody;

    public String returnXml() {

        BufferedReader reader = new BufferedReader(new InputStreamReader(body));

        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Rewinds the body only if the stream allows reset; otherwise the IOException is
                // printed and the text read so far is still returned.
                body.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();

    }

}
