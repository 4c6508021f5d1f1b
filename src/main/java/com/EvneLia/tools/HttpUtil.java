/*
 * Builds a GET URL from the base address and the parameters, opens it, and reads the whole
 * response body into a UTF-8 string. The connection is disconnected whether reading succeeds or
 * throws.
 */
package com.EvneLia.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

//向网站发送GET请求并返回应答内容
public class HttpUtil {

    public String requestGet(HashMap<String, String> params, String url) throws Exception {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> p : params.entrySet()) {
            // The first parameter starts the query with ?, unless the URL already has one, and the
            // others join with &. The order follows HashMap iteration, so it is unspecified. Only
            // values are URL-encoded; keys are appended as they are.
            sb.append(sb.indexOf("?") < 0 ? "?" : "&");
            sb.append(String.format("%s=%s", p.getKey(), URLEncoder.encode(p.getValue(), "utf-8")));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
