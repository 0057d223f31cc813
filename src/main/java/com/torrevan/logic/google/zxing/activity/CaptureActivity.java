/*
 * Runs a camera QR scanner and acts on what it reads, from either a live preview decoded through
 * CaptureHandler or an image picked from the gallery and decoded on a worker thread by
 * decodeQrFromFile. Opening the camera waits for the preview surface: onResume opens it at once
 * when hasSurface is already set, otherwise surfaceCreated does, and onPause shuts the handler and
 * camera down again. A live scan reaches handleDecode, which beeps, vibrates and passes the text
 * to processScanResult. That method parses the text into a PcQrCodeResultBean and, for this app's
 * package, either reports a login scan and opens QrCodeConfirmActivity or starts a payment. A
 * gallery scan instead returns the raw decoded text to the caller under SCAN_RESULT_KEY.
 */
package com.torrevan.logic.google.zxing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torrevan.baselib.encrypt.SE;
import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.SdkTools;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.google.zxing.camera.CameraManager;
import com.torrevan.logic.google.zxing.decoding.BitmapLuminanceSource;
import com.torrevan.logic.google.zxing.decoding.CaptureHandler;
import com.torrevan.logic.google.zxing.decoding.InactivityTimer;
import com.torrevan.logic.google.zxing.view.ViewfinderView;
import com.torrevan.logic.login.bean.response.PcQrCodeResultBean;
import com.torrevan.logic.manager.IGameCallBack;
import com.torrevan.logic.manager.SdkApiManager;
import com.torrevan.logic.manager.impl.PayManager;
import com.torrevan.logic.pay.PayParams;
import com.torrevan.logic.util.LoginRequests;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tormerel.jtlyanalytics.addiction.tool.SdkAsyncTask;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * 扫描二维码返回key
     */
    public static final String SCAN_RESULT_KEY = "qr_scan_result";

    /**
     * 扫描二维码返回code
     */
    public static final int SCAN_RESULT_CODE = 0xa1;

    /**
     * Request code for the gallery pick; onActivityResult acts only when this code arrives
     * together with RESULT_OK.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 100;

    /**
     * Created in initCamera once the camera opens and set to null in onPause, so it is null while
     * paused or before the surface exists and every user checks it first.
     */
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose between
     * opening the camera now and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Both values are handed to CaptureHandler when initCamera creates it; onResume sets them to
     * null and "utf-8" on each resume.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Notified on each live decode and shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on each resume; false unless the ringer mode is normal, which also stops
     * initBeepSound from building a player.
     */
    private boolean playBeep;
    private boolean vibrateEnabled;
    protected Dialog dialog;
    /**
     * Filled from the MediaStore DATA column of the picked image; if the query returns no row it
     * keeps its earlier value.
     */
    private String imagePath;
    /**
     * Replaced on each call to decodeQrFromFile with the downsampled bitmap that was decoded.
     */
    private Bitmap scanBitmap;
    private ProgressDialog progressDialog;

    private LinearLayout captureRootView;

    /**
     * 当扫描二维码成功后播放的声音
     */
    private static final float BEEP_VOLUME = 0.10f;

    /**
     * Vibration length in milliseconds after a successful live decode.
     */
    private static final long VIBRATE_DURATION = 200L;

    /**
     * Rewinds the beep after each play, so the next start() plays it again from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private SdkAsyncTask<String> asyncTask = null;
    private boolean isScanning = false;

    /**
     * Handles only a successful gallery pick: it resolves the file path, shows a non-cancellable
     * progress dialog and decodes on a background thread. Every result, handled or not, is also
     * passed to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_IMAGE){

            // 获取选中图片的路径
            Cursor cursor = getContentResolver().query(data.getData(), null,
                    null, null, null);

            if(cursor.moveToFirst()){
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在扫描...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Decoding the picked file runs on a worker thread so the progress dialog stays
            // responsive. A failure is sent to captureHandler as SCAN_FAILED with the text in obj,
            // from the main thread; onPause clears captureHandler and the picker's result comes
            // before onResume, so while it is missing the activity shows the text itself.
            new Thread(new Runnable() {

                @Override
                public void run(){
                    // Null here means an empty path or an image in which the QR reader found no
                    // valid code.
                    Result result = decodeQrFromFile(imagePath);
                    // Dialog.dismiss may be called from any thread.
                    progressDialog.dismiss();
                    if(result == null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (captureHandler == null) {
                                    showToast("Scan failed!");
                                    return;
                                }
                                Message m = captureHandler.obtainMessage();
                                m.what = CaptureHandler.SCAN_FAILED;
                                m.obj = "Scan failed!";
                                captureHandler.sendMessage(m);
                            }
                        });
                    }else{
                        Intent resultIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString(SCAN_RESULT_KEY, result.getText());
                        resultIntent.putExtras(bundle);

                        // The caller reads the decoded text under SCAN_RESULT_KEY, with
                        // SCAN_RESULT_CODE used as the result code, once the scanner closes.
                        setResult(SCAN_RESULT_CODE, resultIntent);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                }
            }).start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static, so it is shared by all instances and keeps the last orientation seen; orientations
     * other than portrait or landscape leave it unchanged.
     */
    public static boolean isLandscape = false;

    public void updateOrientation() {
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
    }

    private ImageView backButton;
    /**
     * Created when the activity is constructed; used only to post restartPreviewRunnable with a
     * delay after a live decode.
     */
    Handler handler=new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(GetResUtils.getLayoutId(CaptureActivity.this,"edf_activity_scanner"));
        updateOrientation();
        applyDisplayCutoutMode();

        // 初始化 CameraManager
        CameraManager.init(getApplication());

        viewfinderView = findViewById(GetResUtils.getId(CaptureActivity.this,"viewfinder_content"));
        backButton = findViewById(GetResUtils.getId(CaptureActivity.this,"scanner_toolbar_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The camera does not open until surfaceCreated sets this flag.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        captureRootView = findViewById(GetResUtils.getId(this,"capture_root_view"));
        SdkTools.getNotchParams(this,captureRootView);
    }

    /**
     * On Android P (API 28) and later, lets the layout extend into the short-edge display cutout
     * and lays it out full screen behind the system bars; older versions keep their defaults.
     */
    private void applyDisplayCutoutMode() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attr);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Decodes one QR code from an image file. It returns null for an empty path or when the reader
     * throws NotFound, Checksum or Format exceptions.
     */
    public Result decodeQrFromFile(String filePath){
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        Hashtable hints = new Hashtable();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this call only fills options with the image size, so
        // scanBitmap is not a usable image until the second decode.
        options.inJustDecodeBounds = true; // 先获取原大小
        scanBitmap = BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Scales by height toward about 200 pixels. A 1000-pixel-tall image gives 5, which
        // Android's decoder rounds down to a power of two and so treats as 4, giving 250 pixels; a
        // 150-pixel-tall image gives 0, which is raised to 1.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(filePath, options);

        BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
        // HybridBinarizer converts the luminance values to black and white for ZXing's QR reader.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        QRCodeReader reader = new QRCodeReader();
        try {
           return reader.decode(bitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the camera straight away when the surface survived a pause. Otherwise this activity
     * registers as the holder callback, and surfaceCreated opens the camera later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = findViewById(GetResUtils.getId(CaptureActivity.this,"scanner_view"));
        final SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = "utf-8";

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off; vibration stays on in every mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrateEnabled = true;
    }

    /**
     * Stops decoding and closes the camera while the activity is not in front; the next resume
     * rebuilds the handler through initCamera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * Releases the beep player only here, so it lasts across pauses and initBeepSound does not
     * rebuild it while it exists.
     */
    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Beeps and vibrates for each live result. Empty text closes the scanner with a failure toast.
     * Any other text goes to processScanResult, and the preview restarts after 3000 ms so another
     * code can be read if the activity is still open.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String qrCodeStr = rawResult.getText();

        if(TextUtils.isEmpty(qrCodeStr)){
            showToast(getString(GetResUtils.getStringId(CaptureActivity.this,"edf_qrcodescan_fail")));
            finish();
        }else {
            processScanResult(qrCodeStr);

            if(handler!=null && restartPreviewRunnable!=null){
                handler.postDelayed(restartPreviewRunnable,3000);
            }
        }
    }

    /**
     * Opens the camera on the given surface and creates CaptureHandler only if none exists. When
     * opening throws IOException or RuntimeException it returns early, no handler is created and
     * nothing is decoded.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(CaptureActivity.this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag check means a repeated callback does not open the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, the next onResume waits for surfaceCreated again instead of opening the
        // camera on a dead surface.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns the CaptureHandler, or null while paused or before the camera has opened.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public void redrawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Builds the player only while beeping is allowed and no player exists yet. Volume keys are
     * routed to STREAM_MUSIC so they adjust the beep level. If loading the raw "beep" resource
     * throws IOException, the player is dropped and playBeepAndVibrate plays no sound.
     */
    private void initBeepSound() {
        if (playBeep && (mediaPlayer == null)) {
            // 媒体音量改变
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(GetResUtils.getRawId(CaptureActivity.this,"beep"));
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * The sound needs both the ringer check and a prepared player; vibration runs on every call
     * because onResume always enables it.
     */
    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Posted 3000 ms after a live decode. It checks captureHandler because onPause may have
     * cleared it in the meantime, and any exception from the restart is only printed.
     */
    Runnable restartPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                if (captureHandler != null){
                    captureHandler.restartPreviewAndDecode();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * The scanned text goes through SE.DO_DECRYPT_BASE64, and that return must be JSON for
     * PcQrCodeResultBean. Only codes whose packageName equals this app's package are acted on: a
     * blank money field means a login request, any other value a payment. A missing packageName
     * throws inside the try and is only logged.
     */
    private void processScanResult(String scanResult){
        if(TextUtils.isEmpty(scanResult)){
            ToastUtils.show(this,"二维码扫描结果异常，请刷新后重试");
            return;
        }
        String jsonScanInfo = SE.DO_DECRYPT_BASE64(scanResult);

        LogUtils.i("EDF","扫描结果解密数据：" +jsonScanInfo);
        if(TextUtils.isEmpty(jsonScanInfo)){
            ToastUtils.show(this,"数据存在异常，请联系客服处理");
            return;
        }

        try{
            PcQrCodeResultBean pcQrCodeResultBean = new Gson().fromJson(jsonScanInfo,PcQrCodeResultBean.class);
            if(pcQrCodeResultBean !=null){
                String uuid = pcQrCodeResultBean.getUuid();
                String gamePackage = pcQrCodeResultBean.getPackageName();
                String money = pcQrCodeResultBean.getMoney();

                if(gamePackage.equals(this.getPackageName())){
                    if(TextUtils.isEmpty(money)){//扫码登录
                        startConfirmActivity(uuid);
                    }else{//扫码支付
                        startScanPay(CaptureActivity.this,pcQrCodeResultBean);
                    }
                }else{
                    ToastUtils.show(this, GetResUtils.getString(this,"edf_qrcodescan_game_different"));
                }
            }
        }catch (Exception e){
            LogUtils.e("PcQrCodeResultBean 数据转换异常 ");
            e.printStackTrace();
        }

    }

    /**
     * Stores the uuid in AppState.lastOrderId and reports the payment scan as SUCCESS. The outcome
     * is only logged, and startScanPay goes on to payment without waiting for it.
     */
    private void reportScanStatus(Activity context,final PcQrCodeResultBean pcQrCodeResultBean){

        if(TextUtils.isEmpty(pcQrCodeResultBean.getUuid())){
            LogUtils.e("扫码结果uuid为空");
            return;
        }

        //埋点上报
        AppState.lastOrderId = pcQrCodeResultBean.getUuid();

        //上报支付状态
        LoginRequests.reportQrCodePayState(context, "SUCCESS", pcQrCodeResultBean.getUuid(), "",
                new IGameCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        logReportSuccess((String) data);
                    }

                    void logReportSuccess(String msg){
                        LogUtils.i("扫码支付状态上报成功");
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        LogUtils.i("扫码支付状态上报失败,code=" + errorCode + ", msg=" + msg);
                    }
                });
    }

    /**
     * Checks the network, the login token and the user id before paying. A failed network or token
     * check leaves the scanner open; a user mismatch closes it. The activity finishes when the pay
     * callback fires, whatever its code.
     */
    private void startScanPay(Activity context,final PcQrCodeResultBean pcQrCodeResultBean){
        if (!AndroidSystemUtils.isNetworkConnected(this)) {
            ToastUtils.show(this, getString(GetResUtils.getStringId(CaptureActivity.this,"network_disconnect_tips")));
            return;
        }

        if(TextUtils.isEmpty(AppState.userToken)){
            ToastUtils.show(this, getString(GetResUtils.getStringId(CaptureActivity.this,"login_user_logout_state")));
            return;
        }

        // The ids are compared as strings, so a user id of 12345 matches only the exact text
        // "12345".
        String userId = String.valueOf(AppState.userId);


        //用于验证用户是否与扫码登录操作用户一致
        if(!userId.equals(pcQrCodeResultBean.getProductUserId())){
            ToastUtils.show(this, getString(GetResUtils.getStringId(CaptureActivity.this,"edf_qrcodescan_userid_different")));
            finish();
            return;
        }

        //埋点：上报支付状态
        reportScanStatus(context,pcQrCodeResultBean);


        try {
            //对接支付流程
            PayParams.PreOrderParamBean payParamBean = new PayParams.PreOrderParamBean();
            payParamBean.setRoleVip(pcQrCodeResultBean.getRoleVip());
            payParamBean.setGoodName(pcQrCodeResultBean.getGoodsName());
            payParamBean.setCpOrderId(pcQrCodeResultBean.getGameOrderId());
            String rolePower = pcQrCodeResultBean.getRolePower();
            if(!TextUtils.isEmpty(rolePower)){
                // rolePower and money must be plain decimal integers. A value such as "6.00"
                // throws NumberFormatException, the catch below prints it, and no payment starts.
                payParamBean.setRolePower(Integer.parseInt(rolePower));
            }
            payParamBean.setCpExtendParam(pcQrCodeResultBean.getCallbackText());
            String money = pcQrCodeResultBean.getMoney();
            if(!TextUtils.isEmpty(money)){
                payParamBean.setMoney(Integer.parseInt(money));
            }
            payParamBean.setGoodDesc(pcQrCodeResultBean.getGoodsDesc());
            payParamBean.setAmountType(pcQrCodeResultBean.getAmountType());
            payParamBean.setRoleVip(pcQrCodeResultBean.getRoleVip());
            payParamBean.setRoleId(pcQrCodeResultBean.getRoleId());
            payParamBean.setRoleName(pcQrCodeResultBean.getRoleName());
            payParamBean.setUuid(pcQrCodeResultBean.getUuid());
            payParamBean.setServerId(pcQrCodeResultBean.getServerId());
            payParamBean.setServerName(pcQrCodeResultBean.getServerName());

            SdkApiManager.getInstance().doPay(context, payParamBean, new PayManager.PayCallBackListener() {
                @Override
                public void onPayListener(int code, String msg) {
                    LogUtils.i("EDF", "扫码支付结果：" + "code=" + code + ",msg=" + msg);
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports the login scan as SUCCESS. Only if that call succeeds does it open
     * QrCodeConfirmActivity with the uuid and close the scanner; on failure the scanner stays open
     * and the server message is shown in a toast.
     */
    private void startConfirmActivity(String uuid){

        if(TextUtils.isEmpty(uuid)){
            LogUtils.e("扫码结果uuid为空");
            return;
        }

        if (!AndroidSystemUtils.isNetworkConnected(this)) {
            ToastUtils.show(this, getString(GetResUtils.getStringId(CaptureActivity.this,"network_disconnect_tips")));
            return;
        }

        if(TextUtils.isEmpty(AppState.userToken)){
            ToastUtils.show(this, getString(GetResUtils.getStringId(CaptureActivity.this,"login_user_logout_state")));
            return;
        }

        LoginRequests.reportQrCodeState(CaptureActivity.this, "SUCCESS", uuid, new IGameCallBack() {
            @Override
            public void onSuccess(Object data) {
                openConfirmPage((String) data);
            }

            void openConfirmPage(String msg){
                Intent intent  = new Intent(CaptureActivity.this, QrCodeConfirmActivity.class);
                intent.putExtra("uuid",uuid);
                startActivity(intent);

                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtils.show(CaptureActivity.this,"扫描结果存在异常："+msg);
            }
        });
    }

    private void showToast(String content){
        Toast.makeText(this,content,Toast.LENGTH_SHORT).show();
    }

}
