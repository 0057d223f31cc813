/*
 * Handles requests from the page shown in a DWebView inside WebManagerCenterActivity; most
 * handlers take a JSON string and answer through returnString from the base class. The constructor
 * reads the page address and query data from the launching intent, and refreshWebView later reuses
 * them to reload the page. Payment completion is the longest path. It records analytics on
 * success, reports a pending PC order, hands the state to PayManager and closes the activity.
 * Other handlers switch accounts, bind or change the phone, show the real-name notice, time
 * bottom-button use and report storage permission.
 */
package com.torrevan.logic.pay;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.DBHelper;
import com.torrevan.baselib.view.JSBridgeBase;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.configs.ResultCodes;
import com.torrevan.logic.login.ui.activity.WebManagerCenterActivity;
import com.torrevan.logic.manager.IGameCallBack;
import com.torrevan.logic.manager.impl.AccountManager;
import com.torrevan.logic.manager.impl.PayManager;
import com.torrevan.logic.util.LoginRequests;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;
import com.torrevan.plugin.antiaddiction.util.CommonUtils;
import com.torrevan.plugin.antiaddiction.util.Constant;
import com.torrevan.plugin.eventlog.StatisticsTools;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class JSbridge extends JSBridgeBase {

	/**
	 * Page address from the "loadUrl" intent extra; when it is empty, refreshWebView loads
	 * nothing.
	 */
	private String mLoadUrlStr;

	/**
	 * Raw query string from the "data" intent extra, placed after "?" on reload only when it is
	 * not empty.
	 */
	private String extraData;

	private WebManagerCenterActivity mActivity;

	private DWebView mDWebView;
	
	private JSInterface jsInterface;

	public JSbridge(Activity activity, DWebView dWebView,JSInterface iface, String userId) {
		super(activity, AppState.userToken,
				AppState.customerServiceUrl,
				userId,
				AppState.gameConventionUrl,
				AppState.childRuleUrl,
				AppState.privacyAgreementUrl,
				AppState.userAgreementUrl,
				AppState.mobile, AppState.showLogo);
		mLoadUrlStr = activity.getIntent().getStringExtra("loadUrl");
		extraData = activity.getIntent().getStringExtra("data");
		// The cast requires the hosting activity to be a WebManagerCenterActivity; any other
		// Activity makes the constructor throw ClassCastException.
		mActivity = (WebManagerCenterActivity) activity;
		this.mDWebView = dWebView;
		jsInterface=iface;
	}

	/**
	 * 支付结束通知
	 */
	public String zfFinishNotify(String args) throws JSONException {
		// With no payload, the payment is reported as unfinished and the screen closes, skipping
		// analytics and the PC order report.
		if (TextUtils.isEmpty(args)) {
			PayManager.getInstance().payCallbackHandler(mActivity, ResultCodes.payUnfinished);
			mActivity.finish();
			return returnString("zfFinishNotify");
		}
		JSONObject orderResult = new JSONObject(args);
		// getString throws JSONException when "state" is absent, and that exception propagates
		// before any callback or finish; orderId and money fall back to empty strings.
		String state = orderResult.getString("state");
		String orderId = orderResult.optString("orderId");
		String money = orderResult.optString("money");
		LogUtils.e("zfFinish=" + args);
		if (!TextUtils.isEmpty(state) && ResultCodes.paySucceeded == Integer.parseInt(state)) {
			LogUtils.d("success orderId=" + orderId + " money= " + money);
			// Empty fields are given defaults so the statistics still get values: an orderId of ""
			// becomes "0", and money "6.50" becomes 6.5f while "" becomes 0.
			String purchaseOrderId = TextUtils.isEmpty(orderId) ? "0" : orderId;
			float orderPayMoney = TextUtils.isEmpty(money) ? 0 : Float.parseFloat(money);
			StatisticsTools.purchase(true, orderPayMoney, purchaseOrderId);
			//埋点统计 支付成功
			if (null != ConstantUtils.payParams) {
                ActionData  actionData = new ActionData("EV-Zf",String.valueOf(ConstantUtils.payParams.getUserId()),ConstantUtils.payParams.getRoleId(),ConstantUtils.payParams.getRoleName(),ConstantUtils.payParams.getServerId(),
                        ConstantUtils.payParams.getServerName(),orderId,orderPayMoney,ConstantUtils.payParams.getCpOrderId(),ConstantUtils.payParams.getRolePower(),ConstantUtils.payParams.getAmountType(),
                        ConstantUtils.payParams.getRoleVip(),ConstantUtils.payParams.getGoodId(),ConstantUtils.payParams.getRoleLevel());
				CommonUtils.doPointActionData(mActivity, actionData);
			}
		}
		//上报PC端支付完成状态
		if (!TextUtils.isEmpty(AppState.lastOrderId)) {
			LoginRequests.reportQrCodePayState(mActivity, "PRE_ORDER", AppState.lastOrderId, orderId, new IGameCallBack() {
				@Override
				public void onSuccess(Object reply) {
					handlePayReport((String)reply);
				}

				public void handlePayReport(String reply) {
					LogUtils.i("PC支付成功完成上报");
					AppState.lastOrderId = "";
				}

				@Override
				public void onFailure(int stateCode, String msg) {
					LogUtils.i("PC支付上报失败，code="+stateCode+",msg="+msg);
					AppState.lastOrderId = "";
				}
			});
		}
		// The page's state is handed unchanged to the pay callback (an empty one as 1, not paid), and
		// then the activity closes.
		PayManager.getInstance().payCallbackHandler(mActivity, TextUtils.isEmpty(state) ? ResultCodes.payUnfinished : Integer.parseInt(state));
		mActivity.finish();
		return returnString("zfFinishNotify");
	}

	/**
	 * 根据webview传回来的code 来判断 如何显示提示信息
	 */
	public String tokenInvalid(String args) throws JSONException {
		// statusCode arrives as a string and is parsed to an int; a missing or non-numeric value
		// throws before the notice view changes.
		JSONObject json = new JSONObject(args);
		String statusCode = json.getString("statusCode");
		int code = Integer.parseInt(statusCode);
		jsInterface.updataNoticeView(code);
		return returnString("tokenInvalid");
	}

	/**
	 * 切换账号
	 */
	public String switchAccount() throws JSONException {
		// The web screen is closed right after the switch is handed to AccountManager.
		AccountManager.getInstance().switchAccount(this.mActivity);
		mActivity.finish();
		return returnString("switchAccount");
	}

	/**
	 * 绑定手机
	 */
	public String bindPhone() throws JSONException {
		//在绑定手机时，后台会把当前登陆账号退出，然后跳转去完善手机界面
		AccountManager.getInstance().logout();
		AccountManager.getInstance().bindPhone(this.mActivity);
		// Returns null rather than a returnString reply, as gotoAuthRealNameAuth also does.
		return null;
	}

	/**
	 * 实名认证
	 */
	public String gotoAuthRealNameAuth() throws JSONException {
		AntiAddictionManager.getInstance().showNoticeView(mActivity);
		return null;
	}

	/**
	 * 切换手机号后，通知SDK刷新当前手机号
	 */
	public String changeBindPhone(String args) throws JSONException {
		JSONObject json = new JSONObject(args);
		String newPhone = json.getString("newPhone");
		// An empty newPhone leaves the stored accounts untouched but still returns a reply.
		if (!TextUtils.isEmpty(newPhone)) {
			List<DBHelper.SdkAccount> accountList = AccountHelper.getDbAccountsList(mActivity);
			Iterator<DBHelper.SdkAccount> iterator = accountList.iterator();
			while (iterator.hasNext()) {
				DBHelper.SdkAccount account = iterator.next();
				// Only the first stored account whose token equals Constant.USER_TOKEN and whose
				// loginType is 1 or 9 gets the new phone as its user name; the break ends the scan
				// there.
				if (account.userToken.equals(Constant.USER_TOKEN) && (account.loginType == 1 || account.loginType == 9)) {
					//更新数据库中当前账号的手机号
					account.userName = newPhone;
					DBHelper.getDatabaseInstance(mActivity).updateAccount(account);
					LogUtils.i("changBindPhone update success newPhone==" + newPhone);
					break;
				}
			}

		}
		return returnString("changeBindPhone");
	}

	@Override
	public void bottomButtonCall(String value) {
		//记录用户点击的底部按钮
		mActivity.setTimeConsumeName(value);
		//点击底部按钮就从当前时间点开始计时
		mActivity.setStartTime(System.currentTimeMillis());
	}

	/**
	 * Web端再次调用当前loadUrl  重新发送
	 */
	public String refreshWebView() throws JSONException {
		if (!TextUtils.isEmpty(mLoadUrlStr)) {
			// extraData becomes the query string; for example, "page" with "a=1" loads "page?a=1".
			String url = TextUtils.isEmpty(extraData) ? mLoadUrlStr : mLoadUrlStr + "?" + extraData;
			mDWebView.loadUrl(url);
		}

		return returnString("refreshWebView");
	}

	/**
	 * 获取当前相册的状态
	 * status：0: 参数错误 ，2、拒绝访问 ，3、用户授权
	 */
	public String getPhotoLibraryStatus() throws JSONException {

		// Status 0 is returned only when no activity is attached.
		int status = 0;

		if (mActivity != null) {
			status = 3;
			// Below API level 23 permissions are granted at install time, so status stays 3
			// without a runtime check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					status = 2;
				} else {
					status = 3;
				}
			}
		}

		JSONObject content = null;

		try {
			content = new JSONObject();
			content.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The reply has the shape
		// {"method":"getPhotoLibraryStatus","platform":"1","content":{"status":n}}.
		JSONObject json = new JSONObject();
		json.put("method", "getPhotoLibraryStatus");
		json.put("platform", "1");
		json.put("content", content);

		return json.toString();

	}
}
