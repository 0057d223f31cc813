/*
 * Shows either a rate-limit notice or a generic error screen, chosen by the "viewType" extra (1 or
 * 2). The user's choice goes back through the CaptchaLimitingManager's request callback. In the
 * notice view, a reconnect button counts down for five seconds before it becomes clickable;
 * tapping it sends STATE_CODE_1 and closes. On the error view, refresh sends STATE_CODE_2, or
 * STATE_CODE_3 when the "isSdkInitRetry" extra is true. Help opens the manager's support page.
 * Close and reconnect taps are also logged as analytics click events.
 */
package com.torrevan.baselib.view.captcha.view;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AssetsUtils;
import com.torrevan.baselib.view.BaseActivity;
import com.torrevan.baselib.view.captcha.CaptchaLimitingManager;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;

import java.lang.ref.WeakReference;

/**
 *  限流提示及错误提示窗口
 */
public class LimitingTipsActivity extends BaseActivity implements
    View.OnClickListener {

  /**
   * Replaced by the "limitTips" extra, which may be null; the isEmpty check keeps the layout's
   * default text in that case.
   */
  private String            tips               = "";
  /**
   * Five seconds, counted down in one-second ticks by startCountdown.
   */
  private long              countdownMillis    = 1000 * 5;
  private ReconnectCountDownTimer   timer = null;

  private TextView          warningText        = null;
  private TextView          reconnectText      = null;
  private ImageView         closeImage         = null;
  private LinearLayout      tipsLayout         = null;
  private LinearLayout      errorLayout        = null;
  private ImageView         refreshImage       = null;
  private TextView          helpText           = null;

  /**
   * Any value other than 1 or 2 sets up neither layout; only the close button is wired.
   */
  private int viewType;
  private boolean           isSdkInitRetry = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
    }
    // Set before the views are built, because onClick and the timer's onTick use mActivity.
    mActivity = this;
    setContentView(findLayoutId("edf_limiting_tips_layout"));

    tips    = getIntent().getStringExtra("limitTips");
    viewType   = getIntent().getIntExtra("viewType", 0);
    isSdkInitRetry = getIntent().getBooleanExtra("isSdkInitRetry",
        false);
    LogUtils.d("WarningTips==" + tips + " viewType== " + viewType);

    initView();
  }

  @Override
  public void initView() {

    // The close button is wired for every view type.
    closeImage = findViewId("limiting_tips_close");
    closeImage.setOnClickListener(this);


    tipsLayout = findViewId("limiting_tips_ll");
    errorLayout = findViewId("error_message_ll");

    if (1 == viewType) {

      //显示提示
      tipsLayout.setVisibility(View.VISIBLE);
      errorLayout.setVisibility(View.GONE);

      warningText = findViewId("limiting_tips_warning_tips");
      if (!TextUtils.isEmpty(tips)) {
        warningText.setText(tips);
      }
      reconnectText = findViewId("limiting_tips_reconnect");
      reconnectText.setOnClickListener(this);
      // The countdown starts only in the notice view. In other views timer stays null, which
      // stopCountdown allows.
      startCountdown();
    } else if (2 == viewType) {

      //统一错误显示
      tipsLayout.setVisibility(View.GONE);
      errorLayout.setVisibility(View.VISIBLE);

      refreshImage = findViewId("error_message_refresh_img");
      refreshImage.setOnClickListener(this);
      helpText = findViewId("error_message_help_tv");
      helpText.setOnClickListener(this);
      // INVISIBLE rather than GONE keeps the help text's space in the layout.
      if (AssetsUtils.getOpenEdition(mActivity)) {
        helpText.setVisibility(View.INVISIBLE);
      } else {
        helpText.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void initData() {

  }

  @Override
  public void showLoading() {

  }

  @Override
  public void onClick(View v) {
    // Views that were not found for the current view type stay null, so their branches never
    // match.
    if (v == closeImage) {
      if (mActivity != null) {
        Point.doCLICK(mActivity, new ClickData("EV-CK-OTCL-02",String.valueOf(ConstantUtils.USER_ID)));
      }
      stopCountdown();
      finish();
    } else if (v == reconnectText) {
      // With no request callback registered, the tap does nothing: no event is logged and the page
      // stays open.
      if (CaptchaLimitingManager.getInstance().getCallHttpRequest() != null) {
        if (mActivity != null) {
          Point.doCLICK(mActivity, new ClickData("EV-CK-OTCL-01",String.valueOf(ConstantUtils.USER_ID)));
        }
        CaptchaLimitingManager.getInstance().getCallHttpRequest().result(ConstantUtils.STATE_CODE_1);
        finish();
      }
    } else if (v == refreshImage) {
      if (CaptchaLimitingManager.getInstance().getCallHttpRequest() != null) {
        // It becomes STATE_CODE_3 when this error came from SDK initialisation.
        int type = ConstantUtils.STATE_CODE_2;
        if (isSdkInitRetry) {
          type = ConstantUtils.STATE_CODE_3;
        }
        if (CaptchaLimitingManager.getInstance().getCallHttpRequest() != null) {
          CaptchaLimitingManager.getInstance().getCallHttpRequest().result(type);
        }
        finish();
      }
    } else if (v == helpText) {

      // Opens the support page without closing this one.
      if (mActivity != null) {
        CaptchaLimitingManager.getInstance().toWebServer(mActivity);
      }
    }
  }


  /** 执行计时 */
  private void startCountdown() {
    // Uses reconnectText, so it must run after that view is found in initView.
    timer = new
        ReconnectCountDownTimer(reconnectText, countdownMillis, 1000);
    timer.start();
  }

  private void stopCountdown() {
    if (timer != null) {
      // Cancelling stops later ticks from touching views of a finished activity.
      timer.cancelCountdown();
      timer = null;
    }
  }

  @Override
  public void cancelLoading() {

  }
  /**
   * An inner class, so it uses mActivity and findStringId from the enclosing activity.
   */
  class ReconnectCountDownTimer extends CountDownTimer {

    /**
     * A weak reference, so the timer does not keep the text view alive; once it is cleared, the
     * countdown cancels itself.
     */
    WeakReference<TextView> reconnectRef;

    public ReconnectCountDownTimer
        (TextView text,
         long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
      reconnectRef = new WeakReference<>(reconnectText);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      if (reconnectRef.get() == null) {
        cancel();
        return;
      }
      reconnectRef.get().setClickable(false);
      // Integer division drops the remainder: with 4999 ms left the label starts with "4",
      // followed by the countdown string resource.
      reconnectRef.get().setText((millisUntilFinished / 1000)
          + mActivity.getString(findStringId("server_countdown_reconnect")));
    }

    @Override
    public void onFinish() {
      if (reconnectRef.get() == null) {
        this.cancel();
        return;

      }
      // The int overload of setText looks up the string resource by its id.
      reconnectRef.get().setText(findStringId("server_is_reconnect"));
      // The button becomes clickable only after the full countdown, because onTick disables it on
      // each tick.
      reconnectRef.get().setClickable(true);
      reconnectRef.get().setBackgroundColor(Color.parseColor("#F29948"));
    }

    /**
     * Called by stopCountdown when the close button is tapped.
     */
    public void cancelCountdown() {
      cancel();
    }
  }


}
