/*
 * Posts AES-encrypted JSON to an HTTP endpoint and returns the decrypted response text, through a
 * per-process singleton. doRequest calls doRequestImpl, which tries the POST at most twice, then
 * checks the reply with getResultState. A failed non-history request is stored through
 * PointDBHelper so it can be sent again later. All request methods are synchronized on the one
 * instance, so only one upload runs at a time.
 */
package com.tormerel.jtlyanalytics.plugin.point.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tormerel.jtlyanalytics.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PointGetDataImpl {

    private Context mContext;
    private static PointGetDataImpl mInstance;

    private PointGetDataImpl(Context con) {
        this.mContext = con;
    }

    /**
     * The first Context passed in is kept for the life of the process. Later calls return the same
     * instance, whatever Context they pass.
     */
    public static synchronized PointGetDataImpl getInstance(Context con) {
        if (null == mInstance) {
            mInstance = new PointGetDataImpl(con);
        }
        return mInstance;
    }

    public synchronized String doRequest(String urlString, String jsonString) {
        return doRequest(urlString, jsonString, false);
    }

    /**
     * isHistory marks JSON that was already read back from the database. Such requests are never
     * inserted again on failure, so a cached row does not multiply on each retry pass.
     */
    public synchronized String doRequest(String urlString, String jsonString, boolean isHistory) {
        String strJson = doRequestImpl(urlString, jsonString);
        if (!isHistory) {
            if (!getResultState(strJson)) {
                PointDBHelper.getDatabaseInstance(mContext)
                        .insertData(jsonString);
            }
        }
        return strJson;
    }

    /**
     * Success means the reply parses as JSON with "code" equal to 200. optInt gives 0 for a
     * missing or non-numeric code, and null, empty or malformed text also gives false.
     */
    public static boolean getResultState(String json) {
        boolean status = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject return_json = new JSONObject(json);
                int code = return_json.optInt("code");
                if (200 == code)
                    status = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Returns null at once for a blank URL or body. Otherwise the body is encrypted, POSTed, and a
     * 200 response body is read, decrypted and decoded as UTF-8.
     */
    public synchronized String doRequestImpl(String urlPath, String json) {
        if (urlPath == null || urlPath.trim().equals("")) {
            return null;
        }
        if (json == null || json.trim().equals("")) {
            return null;
        }
        InputStream is = null;
        HttpURLConnection conn = null;
        OutputStream os = null;
        String resultData = null;
        // Trace: the first failure drops this to 1, sleeps two seconds and loops. A second failure
        // drops it to 0 and returns null. A non-200 status and a thrown exception both count as a
        // failed attempt.
        int attemptsLeft = 2;
        // up to two attempts, two seconds apart
        while (true) {
            try {
                URL url = new URL(urlPath);
                conn = (HttpURLConnection) url.openConnection();

                Logger.d(url.getHost());
                Logger.d(url.getPath());
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setDoOutput(true);  //必须设置
                conn.setDoInput(true);

                conn.setRequestProperty("content-type", "application/json");
                Logger.d(conn);

                // 对json进行加密 并写入到请求流
                byte[] theByteArray = PointAes.Encrypt(json.getBytes("utf-8"));

                os = conn.getOutputStream();
                os.write( theByteArray);
                os.flush();
                os.close();

                Logger.d("getResponseCode：" + conn.getResponseCode());
                // Only HTTP 200 goes on to read a body. Any other status falls through to the
                // retry logic below.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    is = conn.getInputStream();
                    if (is != null) {
                        byte secretBytes[] = convertInputStreamToByteArray(is);
                        byte resultBytes[] = secretBytes;
                        // Decryption is skipped when reading the stream failed. If Decrypt then
                        // fails, resultBytes becomes null and the method returns null without
                        // retrying.
                        if (secretBytes != null) {
                            //解密
                            resultBytes = PointAes.Decrypt(secretBytes);
                        }
                        Logger.d("Result_Jason secret ：" + resultBytes);
                        Logger.d("Result_Jason plain ：" + resultBytes);
                        if (resultBytes != null) {
                            try {
                                resultData = new String(resultBytes, "utf-8");
                                Logger.d("Result_Jason2：" + resultBytes);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        is.close();
                        conn.disconnect();
                        // The finally block still runs after this return, so the connection and
                        // streams are closed a second time.
                        return resultData;
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if(os != null){
                        os.close();
                    }
                    if ( is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                attemptsLeft--;
                if (attemptsLeft == 0) {
                    return null;
                }
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                return null;
            }
        }
    }

    /**
     * Copies the whole stream into memory in 4 KB chunks. Any read error is swallowed and null is
     * returned.
     */
    public byte[] convertInputStreamToByteArray(InputStream inputStream) {
        byte[] buffer = new byte[4096];
        byte[] result = null;
        try {
            // inputStream为从服务器手动的请求响应流
            if (inputStream != null) {
                ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outSteam.write(buffer, 0, len);
                }
                result = outSteam.toByteArray();
            }
        } catch (Exception e) {
        }
        return result;
    }

}
