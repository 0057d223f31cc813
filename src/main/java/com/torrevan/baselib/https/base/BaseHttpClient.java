/*
 * Sends a Request over HttpURLConnection and turns each outcome into a string or null for
 * AsyncRequestTask to parse. openConnection2 builds the connection with method, timeouts and
 * headers taken from the Request. executePost then writes the params through SE.DO_ENCRYPT and
 * passes the reply through SE.DO_DECRYPT, while executeGet reads the reply as plain text. Non-200
 * statuses and socket timeouts become small JSON objects from buildErrorJson, and other exceptions
 * end in null; readStream collects a whole stream into bytes for both paths.
 */
package com.torrevan.baselib.https.base;

import com.torrevan.baselib.encrypt.SE;
import com.torrevan.baselib.https.core.Request;
import com.torrevan.baselib.https.core.RequestException;
import com.torrevan.baselib.https.status.HttpStatus;
import com.torrevan.baselib.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpClient {

    public static String executePost(Request request) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            URL url = new URL(request.getUrl());
            LogUtils.d("URL == " + request.getUrl() + " Body====" + request.getParams());
            conn = openConnection2(request);
            conn.addRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A connection only writes a body when asked to; without this getOutputStream throws.
            conn.setDoOutput(true);
            os = conn.getOutputStream();
            // The params go out as the bytes SE.DO_ENCRYPT returns; if checkCancelled then throws
            // RequestException, the catch below returns null and no response is read.
            os.write(SE.DO_ENCRYPT(request.getParams()));
            request.checkCancelled();
            os.flush();
            os.close();
            int responseCode = conn.getResponseCode();
            // A 429 body is read from the error stream and reshaped: its code and message fields
            // become buildErrorJson's code and msg, so the caller sees the same keys as other
            // failures. Missing fields give 0 and an empty message through optInt and optString.
            if (responseCode == HttpStatus.TOO_MANY_REQUESTS) {
                is = conn.getErrorStream();
                String body = new String(readStream(is));
                JSONObject json = new JSONObject(body);
                int code = json.optInt("code");
                String msg = json.optString("message");
                is.close();
                return buildErrorJson(code, msg);
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                byte[] bytes = readStream(is);
                String result = SE.DO_DECRYPT(bytes);
                is.close();
                LogUtils.i("EDF_SDK", "POST HttpResult：" + result);
                return result;
            } else {
                // Any other status becomes code 9001, e.g. a 500 gives {"code":9001,"msg":"http
                // status 500"}.
                return buildErrorJson(9001, "http status " + responseCode);
            }
        } catch (SocketTimeoutException e) {
            return buildErrorJson(9007, "http status time out");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (RequestException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String executeGet(Request request) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(request.getUrl());
            conn = openConnection2(request);
            int responseCode = conn.getResponseCode();
            LogUtils.i("EDF_SDK", "GET status：" + responseCode);
            // Unlike executePost, the GET reply is not passed through SE.DO_DECRYPT, and a 429
            // body is returned exactly as the server sent it.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                String result = new String(readStream(is));
                is.close();
                LogUtils.i("EDF_SDK", "GET HttpResult：" + result);
                return result;
            } else {
                if (responseCode == HttpStatus.TOO_MANY_REQUESTS) {
                    is = conn.getErrorStream();
                    String body = new String(readStream(is));
                    is.close();
                    return body;
                }
                return buildErrorJson(9001, "http status " + responseCode);
            }
        } catch (SocketTimeoutException e) {
            return buildErrorJson(9007, "http status time out");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static HttpURLConnection openConnection2(Request request) throws IOException {
        URL url = new URL(request.getUrl());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 设置缓存
        conn.setUseCaches(false);
        // 设置超时时限
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // The enum constant's name is used as the HTTP method, so PUT and DELETE keep their own
        // verb even though they go through executePost and executeGet.
        conn.setRequestMethod(request.getRequestType().name());
        if (request.getHeaders() != null && request.getHeaders().size() != 0) {
            addHeaders(conn, request.getHeaders());
        }
        return conn;
    }

    private static void addHeaders(HttpURLConnection connection, Map<String, String> headers) {
        // Repeats the caller's guard so a null or empty map is handled here too;
        // addRequestProperty adds a value, so a key already set on the connection gains a second
        // value rather than being replaced.
        if (headers == null || headers.size() == 0) return;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.addRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    public static final byte[] readStream(InputStream inStream) {
        ByteArrayOutputStream bops = new ByteArrayOutputStream();
        int len = 0;
        byte[] data = new byte[100];
        try {
            // read returns -1 at the end of the stream, which stops the loop; with the 100-byte
            // buffer a 250-byte body is copied as 100, 100 and 50 bytes. An IOException gives null
            // instead of a partial array.
            while ((len = inStream.read(data, 0, data.length)) > 0) {
                bops.write(data, 0, len);
            }
            return bops.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bops.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds {"code":...,"msg":...}; the key written is msg, not the message key read from 429
     * replies, and a JSONException still returns the object with whatever keys were put.
     */
    private static String buildErrorJson(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
