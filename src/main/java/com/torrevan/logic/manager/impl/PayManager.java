package com.torrevan.logic.manager.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torrevan.baselib.https.bean.ResultBean;
import com.torrevan.baselib.https.callback.GsonCallback;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.view.captcha.bean.ParamOrderBean;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;
import com.torrevan.logic.api.ApiClient;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.configs.ResultCodes;
import com.torrevan.logic.login.bean.request.PayInitBean;
import com.torrevan.logic.login.ui.activity.WebManagerCenterActivity;
import com.torrevan.logic.pay.PayParams;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;

/**
 * The game's payment: creates the order (pay init), opens the cashier page in WebManagerCenterActivity
 * and turns the page's outcome into the game's pay callback: 2 paid, 1 not paid, 0 back to the game
 * from the cashier, 206 the session expired (the user is logged out), -1 the order was not made.
 */
public class PayManager {

    public interface PayCallBackListener {
        void onPayListener(int code, String msg);
    }

    /** The pay init refuses a payment by the anti-addiction rules with this code plus the plugin's limit (1-4). */
    public static final int PAY_LIMITED = 2100;

    private static final PayManager INSTANCE = new PayManager();

    private PayCallBackListener listener;

    private PayManager() {
    }

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void doPay(final Activity activity, PayParams.PreOrderParamBean order, final PayCallBackListener callBack) {
        listener = callBack;
        if (TextUtils.isEmpty(AppState.userToken)) {
            callBack.onPayListener(-1, GetResUtils.getString(activity, "login_user_logout_state"));
            return;
        }
        ConstantUtils.payParams = paramOrder(order);
        ApiClient.getInstance().payInit(activity, order, new GsonCallback<ResultBean<PayInitBean>>() {
            @Override
            public void onFinish(ResultBean<PayInitBean> resultBean) {
                PayInitBean data = resultBean.getData();
                if (data == null || TextUtils.isEmpty(data.getPayUrl())) {
                    callBack.onPayListener(-1, "支付初始化失败");
                    return;
                }
                Intent intent = new Intent(activity, WebManagerCenterActivity.class);
                intent.putExtra("loadUrl", data.getPayUrl());
                intent.putExtra("data", data.getData());
                intent.putExtra("isPay", true);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(ResultBean<PayInitBean> resultBean) {
                int code = resultBean == null ? -1 : resultBean.getCode();
                String msg = resultBean == null ? "支付初始化失败" : resultBean.getMsg();
                if (code == 1101 || code == 1102 || code == 1103) {
                    payCallbackHandler(activity, ResultCodes.sessionExpired);
                    return;
                }
                if (code > PAY_LIMITED && code <= PAY_LIMITED + 4) {
                    AntiAddictionManager.getInstance().timeLimitPayTips(activity, 0, code - PAY_LIMITED);
                }
                callBack.onPayListener(-1, msg);
            }
        });
    }

    /** Answers the game with the pay page's outcome; 206 also ends the session. */
    public void payCallbackHandler(Context context, int code) {
        String msg;
        switch (code) {
            case ResultCodes.paySucceeded:
                msg = "支付成功";
                break;
            case ResultCodes.payReturned:
                msg = "已返回游戏";
                break;
            case ResultCodes.sessionExpired:
                msg = "登录已失效，请重新登录";
                AccountManager.getInstance().logout(AccountStore.getCurrentActivity(), code);
                break;
            default:
                msg = "支付未完成";
                break;
        }
        if (listener != null) {
            listener.onPayListener(code, msg);
        }
    }

    /** The paid order's values that the EV-Zf point carries. */
    private static ParamOrderBean paramOrder(PayParams.PreOrderParamBean order) {
        return new ParamOrderBean(AppState.userId, order.getRoleId(), order.getRoleName(), order.getServerId(),
                order.getServerName(), order.getCpOrderId(), order.getRolePower(), order.getAmountType(), order.getRoleVip(),
                order.getGoodId(), order.getRoleLevel());
    }
}
