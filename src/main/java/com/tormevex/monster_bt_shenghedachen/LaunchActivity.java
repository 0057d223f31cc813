/*
 * Runs the launch screen: it fetches a remote JSON version file, decides whether the resources
 * stored on the device are current, and then either starts MainActivity directly or downloads and
 * unpacks a resource zip first. Control passes from onCreate to loadResVersion, whose AsyncTask
 * parses the JSON and posts to the main-thread handler. The handler dispatches to startGame or
 * loadGameRes, and the download and unzip run on worker threads that report back only through
 * sendToHandler. The flags canStartGame, reqPermissions, startLoadRes and hasUpdate are shared by
 * these paths and gate startGame. A version counts as installed when the "data" preferences hold
 * it as "res_version" and index.html exists under the unpack folder.
 */
package com.tormevex.monster_bt_shenghedachen;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sh.pkxjl.tt.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class LaunchActivity extends Activity {

    /**
     * Message codes carried in Message.what. Worker threads post them through sendToHandler
     * instead of touching views, and handleMessage dispatches on each one.
     */
    public static final int LOAD_VERSION_SUCCEED = 0;
    public static final int LOAD_VERSION_FAIL = 1;
    public static final int UNZIP_SUCCEED = 2;
    public static final int UNZIP_FAIL = 3;
    public static final int PERMISSION_OK = 4;
    public static final int LOAD_PROGRESS = 5;
    public static final int CLEAR_CACHE = 6;
    /**
     * Only element 0 is checked, in loadGameRes and onRequestPermissionsResult; the whole array is
     * passed to requestPermissions with request code 111.
     */
    private static String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,  Manifest.permission.INTERNET};

    private ProgressBar progressView;
    private TextView progressLabel;
    /**
     * Set in onPostExecute to folderUrl plus "index.html" and handed to MainActivity; it stays
     * empty until the version JSON has been handled.
     */
    private static String gameUrl = "";
    /**
     * The version JSON and the zip are fetched relative to this URL, so it must end in '/'. A
     * non-empty remote_resource value replaces it.
     */
    private String folderUrl = "https://res.example/monster_bt_shenghedachen_android_a/";
    /**
     * Root for unpacked resources: set from getStoragePath in onCreate and extended by
     * storage_sub_path. The unpack folder is this path plus getFileDirByUrl(folderUrl).
     */
    private String preloadPath = "";
    /**
     * Set from use_hide_bottom_uimenu_old and only forwarded to MainActivity as an extra.
     */
    private Boolean useHideBottomUIMenuOld = false;

    /**
     * True only when a new zip was requested for resVersion; passed to MainActivity.
     */
    private boolean hasUpdate = false;
    /**
     * True while a permission request is outstanding. It blocks startGame and keeps loadGameRes
     * from asking again.
     */
    private boolean reqPermissions = false;
    /**
     * Must be true before startGame will launch MainActivity. It is set by the version check or by
     * a finished unzip.
     */
    private boolean canStartGame = false;
    /**
     * Set by the first progress message. After that the permission dialog is no longer shown and
     * startGame ignores reqPermissions.
     */
    private boolean startLoadRes = false;
    /**
     * The permission dialog currently shown; while it is non-null no second one is built. Dialog
     * callbacks and the first progress message clear it.
     */
    private AlertDialog alertDialog = null;
    /**
     * Server version from the JSON. It names the zip file and is saved to preferences by
     * startGame.
     */
    private String resVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, which comes later here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideBottomUIMenu();
        setContentView(R.layout.activity_launch);

        // Must be set before loadResVersion, because onPostExecute appends storage_sub_path to it.
        preloadPath = getStoragePath();

        progressView = findViewById(R.id.progress_bar);
        progressLabel = findViewById(R.id.progress_label);

        // The bar and label stay hidden until loadGameRes shows them. Non-indeterminate mode lets
        // setProgress values of 0 to 100 show against the default maximum of 100.
        progressLabel.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        progressView.setIndeterminate(false);

        // The dialog has no buttons and does not stop the flow: loadResVersion still runs, and the
        // handler calls it again after each failed fetch.
        if(!isNetworkConnected()){
            AlertDialog.Builder b =  new AlertDialog.Builder(LaunchActivity.this);
            b.setTitle(R.string.gys_message);
            b.setMessage(R.string.gys_network_err);
            b.setIcon(android.R.drawable.ic_dialog_info);
            AlertDialog alertDialog = b.create();
            alertDialog.show();
        }

        loadResVersion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 111 matches the request made in loadGameRes, and a grant posts PERMISSION_OK.
        // Otherwise a dialog appears only if none is open, no download has begun and this activity
        // is on top.
        if (requestCode == 111 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE){
            sendToHandler(PERMISSION_OK, "");
        }else if(alertDialog == null && !startLoadRes && isTopActivity()){
            AlertDialog.Builder b =  new AlertDialog.Builder(LaunchActivity.this);
            b.setTitle(R.string.gys_message);
            b.setIcon(android.R.drawable.ic_dialog_info);
            b.setMessage(R.string.gys_permission_err);
            // Clears the flags and posts UNZIP_FAIL, which the handler maps to loadGameRes, so the
            // permission check runs again.
            b.setPositiveButton(R.string.gys_try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reqPermissions = false;
                    alertDialog = null;
                    sendToHandler(UNZIP_FAIL, "");
                }
            });
            b.setNegativeButton(R.string.gys_app_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goToAppSetting();
                    // After 500 ms the flags are reset and loadGameRes reruns. If this activity is
                    // no longer on top by then, loadGameRes skips the permission check and goes
                    // straight to the download.
                    Handler mHandler = new Handler();
                    Runnable delayUnzip =  new Runnable() {
                        public void run() {
                            alertDialog = null;
                            reqPermissions = false;
                            sendToHandler(UNZIP_FAIL, "");
                        }
                    };
                    mHandler.postDelayed(delayUnzip, 500);
                }
            });
            // Dismissing the dialog with back behaves like the try-again button.
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    reqPermissions = false;
                    alertDialog = null;
                    sendToHandler(UNZIP_FAIL, "");
                }
            });
            alertDialog = b.create();
            alertDialog.show();
        }
    }

    /**
     * Reads the top activity of the most recent task and matches by substring, so any class name
     * containing "LaunchActivity" counts as top.
     */
    private boolean isTopActivity() {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        String topClassName = tasks.get(0).topActivity.getClassName();
        if (topClassName.contains("LaunchActivity")) {
            isTop = true;
        } else {
            isTop = false;
        }
        return isTop;
    }

    /**
     * Opens the system details page for this app's package so the user can grant storage access by
     * hand.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }

    /**
     * Returns false when there is no active network or the application context is null.
     */
    public boolean isNetworkConnected() {
        Context context = getApplicationContext();
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * AsyncTask.execute is called from a fresh thread. Appending the current time to the query
     * makes each request URL unique.
     */
    private void loadResVersion(){
        new Thread(
                new Runnable() {
                    public void run() {
                        new ReadJSONFeedTask().execute(folderUrl + "res_version.json?v=" + System.currentTimeMillis());
                    }
                }
        ).start();
    }


    /**
     * Builds a client whose https scheme uses SSLSocketFactoryEx over an empty, freshly loaded
     * keystore. If any step throws, it falls back to a plain DefaultHttpClient with the same 3 s
     * connect and 5 s read timeouts.
     */
    private static DefaultHttpClient getHttpClient() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            SSLSocketFactory sslSocketFactory = new SSLSocketFactoryEx(keyStore);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
            // Each setCookiePolicy call overwrites the last, so NETSCAPE is the policy left in
            // effect.
            HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.RFC_2109);
            HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BROWSER_COMPATIBILITY);
            HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.NETSCAPE);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams,
                    schemeRegistry);
            // The timeouts go on the same params object that is passed to DefaultHttpClient below.
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            return new DefaultHttpClient(connectionManager, httpParams);
        } catch (Exception e) {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            return new DefaultHttpClient(httpParams);
        }
    }


    /**
     * Lines are joined without newlines, which leaves JSON parseable. A non-200 status leaves the
     * builder empty, the same as an exception.
     */
    public String readJSONFeed(String URL) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient client =getHttpClient();
        HttpGet httpGet = new HttpGet(URL);
        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the response and its connection.
            client.getConnectionManager().shutdown();
        }
        // A failed fetch returns "", which onPostExecute reads as "-1" and retries once.
        return stringBuilder.toString();
    }

    /**
     * Fetches the version JSON off the main thread and turns its fields into handler messages.
     */
    private class ReadJSONFeedTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... urls) {
            return readJSONFeed(urls[0]);
        }

        protected void onPostExecute(String result) {
            String clearCacheVersion = "";
            String enabledClearCache = "";
            String remoteResource = "";
            String storageSubPath = "";
            String useHideBottomUIMenuOld = "";
            // Stays "-1" if parsing fails. getString throws on the first missing key, so later
            // keys keep "": JSON holding res_version but not version_clear_cache gives a real
            // version with every other field empty.
            String res_version = "-1";
            try {
                JSONObject jsonObject = new JSONObject(result);
                res_version = jsonObject.getString("res_version");
                clearCacheVersion = jsonObject.getString("version_clear_cache");
                enabledClearCache = jsonObject.getString("enabled_clear_cache");
                remoteResource = jsonObject.getString("remote_resource");
                storageSubPath = jsonObject.getString("storage_sub_path");
                useHideBottomUIMenuOld = jsonObject.getString("use_hide_bottom_uimenu_old");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(useHideBottomUIMenuOld.equals("1")){
                LaunchActivity.this.useHideBottomUIMenuOld = true;
            }

            // For example, storage_sub_path "game" turns ".../files" into ".../files/game".
            if(!storageSubPath.equals("")){
                preloadPath = preloadPath + "/" + storageSubPath;
            }

            System.out.println("preloadPath:" + preloadPath);

            if(!remoteResource.equals("")){
                folderUrl = remoteResource;
            }
            // Computed after any remote_resource override, so it points into the folder actually
            // used.
            gameUrl = folderUrl + "index.html";

            // A missing index.html makes the saved version count as "". Example: saved "3" and
            // clear version "3" with index.html present leave the flag as sent, while a missing
            // index.html or a saved "2" forces "1".
            if(!clearCacheVersion.equals("")){
                SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
                String savedResVersion  = sharedata.getString("res_version", "");
                String gameFileUrl = preloadPath + "/" + getFileDirByUrl(folderUrl) + "index.html";
                File file = new File(gameFileUrl);
                if(! file.exists()){
                    savedResVersion = "";
                }
                if(!clearCacheVersion.equals(savedResVersion)) {
                    enabledClearCache = "1";
                }
            }

            // A failure message makes the handler call loadResVersion again, so fetching repeats
            // until a version parses.
            if(res_version.equals("-1")){
                sendToHandler(LOAD_VERSION_FAIL, "");
            }else{
                sendToHandler(LOAD_VERSION_SUCCEED, res_version);
            }

            // Posted after the version message, so the handler sees them in that order. The
            // handler only stores "clearCache"="true" in preferences.
            if(enabledClearCache.equals("1")){
                sendToHandler(CLEAR_CACHE, "");
            }
        }
    }

    /**
     * Both createSocket overloads take their sockets from sslContext rather than from the factory
     * built by super.
     */
    public static class SSLSocketFactoryEx extends SSLSocketFactory {

        /**
         * Field initializers run before the constructor body, which is why the constructor
         * declares NoSuchAlgorithmException.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // default trust managers validate the server certificate chain
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there. Every view
     * change and every flag change from worker threads arrives through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_VERSION_SUCCEED) {
                String nowResVersion = (String)msg.obj;
                SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
                String savedResVersion  = sharedata.getString("res_version", "");
                // Same installed check as in onPostExecute: a missing index.html means nothing
                // usable is stored.
                String gameFileUrl = preloadPath + "/" + getFileDirByUrl(folderUrl) + "index.html";
                File file = new File(gameFileUrl);
                if(! file.exists()){
                    savedResVersion = "";
                }

                resVersion = nowResVersion;
                // "" or "0" means there is no resource package, so the game starts at once.
                // Example: saved "5" with index.html present and server "5" starts; server "6"
                // takes the download path.
                if ( nowResVersion.isEmpty() || nowResVersion.equals("0")) {
                    canStartGame = true;
                    startGame();
                }else if(nowResVersion.equals(savedResVersion)){
                    canStartGame = true;
                    startGame();
                }  else {
                    loadGameRes();
                    // Set after loadGameRes returns, and the download thread's UNZIP_SUCCEED can
                    // only be handled once this call ends, so startGame sees true.
                    hasUpdate = true;
                }
            }else if (msg.what == LOAD_VERSION_FAIL) {
                loadResVersion();
            }else if (msg.what == UNZIP_SUCCEED) {
                canStartGame = true;
                startGame();
            }else if (msg.what == UNZIP_FAIL) {
                // Download failures, unzip failures and the dialog retry paths all land here. Each
                // reruns loadGameRes, which starts a new download with a new timestamp.
                loadGameRes();
            }else if (msg.what == PERMISSION_OK) {
                // Clears the pending flag; startGame still goes on only if canStartGame is already
                // set.
                reqPermissions = false;
                startGame();
            }else if (msg.what == LOAD_PROGRESS) {
                // The first progress value shows a download is running, so any open permission
                // dialog is closed.
                if(alertDialog != null){
                    alertDialog.cancel();
                    alertDialog = null;
                }
                startLoadRes = true;
                reqPermissions = false;
                String parameter = (String)msg.obj;
                // The worker sends the percentage as a string, which is parsed back to an int
                // here.
                progressView.setProgress(Integer.parseInt(parameter));
            }else if (msg.what == CLEAR_CACHE) {
                // commit writes synchronously on the main thread.
                SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
                Editor editor = sharedata.edit();
                editor.putString("clearCache", "true");
                editor.commit();
            }
        }
    };



    private void loadGameRes() {

        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.KITKAT) {
            if(!reqPermissions && isTopActivity()) {
                int hasWriteStoragePermission = PermissionChecker.checkSelfPermission(this, permissions[0]);
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    reqPermissions = true;
                    ActivityCompat.requestPermissions(LaunchActivity.this, permissions, 111);
                    return;
                }
            }
        }

        // From here on the bar stays visible until startGame hides it.
        progressView.setVisibility(View.VISIBLE);
        progressLabel.setVisibility(View.VISIBLE);

        String zipUrl = folderUrl + "res."+ resVersion + ".zip?v=" + System.currentTimeMillis();
        String unzipPath =  preloadPath + "/" + getFileDirByUrl(folderUrl);
        downloadGameRes(zipUrl, unzipPath);
    }

    /**
     * Works on a new thread. The zip is saved as res.zip inside the unpack folder, and unzip
     * extracts into that same folder.
     */
    private void downloadGameRes(final String zipUrl, final String unzipPath) {
        final String zipFilePath = unzipPath + "res.zip";
        final File file = new File(unzipPath);
        final File downloadZipFile = new File(zipFilePath);

        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                boolean isSucceed = false;
                HttpsURLConnection conn = null;
                FileOutputStream fos = null;
                InputStream in = null;
                try {
                    // The cast needs an https URL: an http URL throws ClassCastException, which is
                    // caught and ends in UNZIP_FAIL.
                    conn = (HttpsURLConnection) new URL(zipUrl).openConnection();
                    // Any other status leaves isSucceed false, which leads to UNZIP_FAIL and a
                    // fresh loadGameRes.
                    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                        if (!file.exists()){
                            file.mkdirs();
                        }

                        if (!downloadZipFile.exists()) {
                            downloadZipFile.createNewFile();
                        }

                        in = conn.getInputStream();
                        // Written from the start: a zip left by a download that broke off is replaced.
                        fos = new FileOutputStream(zipFilePath, false);
                        // Content-Length is taken as the total. The percentage is computed in long
                        // before the cast: 2,048 of 8,192 bytes gives 25. One progress message is
                        // sent per chunk of up to 4 KB.
                        long total = conn.getContentLength();
                        long count = 0;
                        byte[] buffer = new byte[4 * 1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            count += len;
                            fos.write(buffer, 0, len);
                            sendToHandler(LOAD_PROGRESS, String.valueOf((int)(count*100/total)));
                        }
                        isSucceed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                        if (in != null)
                            in.close();
                        if (conn != null)
                            conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Unzipping runs on the same worker thread, after the streams are closed.
                if(isSucceed){
                    unzip(downloadZipFile);
                }else{
                    sendToHandler(UNZIP_FAIL, "");
                }
            }
        };
        new Thread(networkTask).start();
    }

    /**
     * Extracts into the zip's own folder and overwrites existing files. The zip is deleted in
     * finally. On error it posts UNZIP_FAIL and returns before UNZIP_SUCCEED.
     */
    private void unzip(File file) {
        String unzipPath = file.getParent() + "/";
        ZipInputStream zIn = null;
        BufferedOutputStream bOut = null;
        try {
            // The trailing separator stops a sibling such as ".../a-old" from passing the prefix
            // test for ".../a".
            String baseDir = new File(unzipPath).getCanonicalPath() + File.separator;
            FileInputStream fIn = new FileInputStream(file.getAbsolutePath());
            zIn = new ZipInputStream(new BufferedInputStream(fIn));
            ZipEntry entry = null;
            while ((entry = zIn.getNextEntry()) != null) {
                int size = 0;
                byte[] buffer = new byte[4*1024];
                String name = entry.getName();
                File unzipFile = new File(unzipPath  + name);
                // Entries whose canonical path leaves baseDir, such as "../x", are skipped.
                if (!unzipFile.getCanonicalPath().startsWith(baseDir)) {
                    continue;
                }
                // Directory entries end in '/' and only create folders; missing parents of file
                // entries are created below.
                if (name.endsWith("/")) {
                    unzipFile.mkdirs();
                    continue;
                } else {
                    File unzipFileDir = new File(unzipFile.getParent());
                    if(!unzipFileDir.exists()){
                        unzipFileDir.mkdirs();
                    }
                    if (!unzipFile.exists()) {
                        unzipFile.createNewFile();
                    }
                }
                // FileOutputStream truncates the file, so an older copy is fully replaced.
                FileOutputStream fOut = new FileOutputStream(unzipFile);
                bOut = new BufferedOutputStream(fOut, 4*1024);
                // read returns -1 at the end of the current entry, not of the whole archive.
                while ((size = zIn.read(buffer, 0, 4*1024)) != -1) {
                    bOut.write(buffer, 0, size);
                }
                bOut.flush();
                bOut.close();
            }
            zIn.close();
        } catch (Exception e) {
            e.printStackTrace();
            sendToHandler(UNZIP_FAIL, "");
            return;
        } finally {
            try {
                // The zip is removed after success or failure, so any retry downloads it again.
                file.delete();
                // Still open only when an entry failed midway.
                if (bOut != null)
                    bOut.close();
                if (zIn != null)
                    zIn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sendToHandler(UNZIP_SUCCEED, "");
    }

    static String getFileDirByUrl(String url){
        int fileSepIdx = url.lastIndexOf('/');
        String path = url.substring(0, fileSepIdx+1);
        return path.replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * Handler.sendMessage may be called from any thread; the message is queued to the main looper,
     * which is how the worker threads reach the UI.
     */
    private void sendToHandler(int what, String parameter){
        Message msg = new Message();
        msg.what = what;
        msg.obj = parameter;
        handler.sendMessage(msg);
    }

    /**
     * Goes on only when canStartGame is true and either a download has begun or no permission
     * request is pending; otherwise it returns and waits for a later message.
     */
    private void startGame() {

        if((startLoadRes || !reqPermissions) && canStartGame){
            progressView.setVisibility(View.INVISIBLE);
            progressLabel.setVisibility(View.INVISIBLE);
        } else {
            return;
        }

        Intent egretIntent = new Intent(LaunchActivity.this, MainActivity.class);
        // With no package the game loads gameUrl with an empty preloadPath, and no version is
        // saved. Otherwise resVersion is saved, so a later launch with the same version and
        // index.html present skips the download.
        if (resVersion.isEmpty() || resVersion.equals("0")) {
            egretIntent.putExtra("preloadPath", "");
            egretIntent.putExtra("hasUpdate", false);
            egretIntent.putExtra("gameUrl", gameUrl);
        }else{
            egretIntent.putExtra("hasUpdate", hasUpdate);
            egretIntent.putExtra("preloadPath", preloadPath);
            egretIntent.putExtra("gameUrl", gameUrl);
            SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
            Editor editor = sharedata.edit();
            editor.putString("res_version", resVersion);
            editor.commit();
        }
        egretIntent.putExtra("useHideBottomUIMenuOld", useHideBottomUIMenuOld);
        LaunchActivity.this.startActivity(egretIntent);
        LaunchActivity.this.overridePendingTransition(R.anim.egret,R.anim.egret);
        // Finishing removes the launcher, so back does not return to it.
        LaunchActivity.this.finish();
    }

    /**
     * Above HONEYCOMB and below KITKAT it passes View.GONE as the flags value. From KITKAT on it
     * hides both bars in sticky immersive mode, where a swipe shows them briefly.
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility( View.GONE );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility( uiOptions);
        }
    }

    /**
     * Restores visible system bars on the same API ranges that hideBottomUIMenu handles.
     */
    private void showBottomUIMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            getWindow().getDecorView().setSystemUiVisibility( uiOptions);
        }
    }

    /**
     * Uses the app-specific external files folder when external storage is mounted, otherwise
     * internal storage.
     */
    private String getStoragePath() {
        if (isExternalStorageWritable()) {
            File appDir = this.getExternalFilesDir(null);
            return appDir.getAbsolutePath();
        } else {
            return this.getFilesDir().getAbsolutePath();
        }
    }

    /**
     * Same choice as getStoragePath, applied to the cache folders.
     */
    private String getCachePath() {
        if (isExternalStorageWritable()) {
            File appDir = this.getExternalCacheDir();
            return appDir.getAbsolutePath();
        } else {
            return this.getCacheDir().getAbsolutePath();
        }
    }

    /**
     * Only the MEDIA_MOUNTED state counts as writable.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * True only for the MEDIA_MOUNTED_READ_ONLY state.
     */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

}
