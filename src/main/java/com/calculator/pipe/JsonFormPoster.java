/*
 * Sends the top-level entries of a JSONObject as a URL-encoded form body in an HTTP POST and
 * returns the first line of the reply. post opens the connection, writes the body built by
 * encodeParams, and reads the reply only when the status is 200.
 */
package com.calculator.pipe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormPoster {

    /**
     * @param postUrl
     *            The url to be posted
     * @param rootObject
     *            Json structure
     * @return first line of the post response, or null if the status is not 200
     * @throws IOException
     */
    public static String post(String postUrl, JSONObject rootObject)
            throws IOException, JSONException {
        // Both timeouts are 20000 ms, so a server that never answers makes the call fail with an
        // IOException after about 20 seconds.
        URL obj = new URL(postUrl);
        HttpURLConnection connection = (HttpURLConnection) obj
                .openConnection();
        connection.setReadTimeout(20000);
        connection.setConnectTimeout(20000);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // The body is written and the writer closed before getResponseCode, which is the call that
        // waits for the server's reply.
        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
        writer.write(encodeParams(rootObject));
        writer.flush();
        writer.close();
        os.close();

        if (connection.getResponseCode() == 200) {
            // The reply is decoded with the platform default charset, although the request body is
            // written as UTF-8.
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            StringBuffer sb = new StringBuffer("");
            try {
                // Only the first line is kept, so a multi-line reply such as "ok\nmore" returns
                // "ok"; an empty body returns "".
                String line = in.readLine();
                if (line != null) {
                    sb.append(line);
                }
            } finally {
                in.close();
                connection.disconnect();
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Joins each key and value as key=value separated by "&", in the order the iterator yields the
     * keys. For example {"a":"x y","b":2} gives "a=x+y&b=2", and an empty object gives "". Nested
     * values are sent as their toString text.
     */
    private static String encodeParams(JSONObject params)
            throws UnsupportedEncodingException, JSONException {

        StringBuilder sb = new StringBuilder();
        boolean firstParam = true;

        for (Iterator<String> it = params.keys(); it.hasNext();) {
            String key = it.next();
            Object value = params.get(key);

            if (firstParam) {
                firstParam = false;
            } else {
                sb.append("&");
            }

            sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
                    .append(URLEncoder.encode(value.toString(), "UTF-8"));
        }

        return sb.toString();
    }
}
