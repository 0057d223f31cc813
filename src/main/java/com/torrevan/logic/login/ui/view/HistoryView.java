/*
 * Builds a vertical list with one tappable row per stored account, each showing the icon of its
 * login method, a display name and the last login time. A tap first checks the agreement tick held
 * by the shared LoginViewManager, then hands the account to LoginRequests.loginByHistoryAccount
 * with a listener. When that listener hears the token has expired, the account's stored record is
 * updated, a toast names the account, and the manager moves to the page of the account's login
 * method.
 */
package com.torrevan.logic.login.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.DBHelper;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.logic.configs.LoginConstants;
import com.torrevan.logic.util.LoginRequests;
import com.torrevan.logic.util.ViewLoginHelper;

/**
 * The history page (4): the stored accounts, newest first; tapping one logs in with its token. An
 * expired token is forgotten and the account's own login page opens.
 */
public class HistoryView extends LinearLayout {

    /**
     * Called by the history login when the stored token no longer logs in; each row supplies its
     * own response.
     */
    public interface HistoryLoginListener {
        void onAccountExpired();
    }

    public HistoryView(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Rows keep the order the account list returns. An empty list leaves the view with no
        // children.
        for (final DBHelper.SdkAccount account : AccountHelper.getDbAccountsList(context)) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, 16, 0, 16);
            ImageView icon = new ImageView(context);
            // The icon is chosen in steps: login type, then method string, then drawable name. An
            // unlisted type gets the tourist icon through methodOf's visitor default.
            icon.setImageResource(GetResUtils.getDrawableId(context, LoginViewManager.icon(methodOf(account.loginType))));
            row.addView(icon, new LayoutParams(64, 64));
            TextView text = new TextView(context);
            text.setPadding(16, 0, 0, 0);
            text.setTextColor(context.getResources().getColor(GetResUtils.getColorId(context, "edf_color_black")));
            text.setText(displayName(context, account) + "\n" + ViewLoginHelper.formatLastLoginTime(context, account.lastLoginTime));
            row.addView(text);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the agreement ticked nothing is sent. In bind mode
                    // isAgreementChecked is true regardless of the tick.
                    if (!LoginViewManager.getInstance().isAgreementChecked()) {
                        ToastUtils.show(context, GetResUtils.getString(context, "login_user_terms_tips"));
                        return;
                    }
                    LoginRequests.loginByHistoryAccount(context, account, new HistoryLoginListener() {
                        @Override
                        public void onAccountExpired() {
                            ViewLoginHelper.updateAccountInfo(context, account);
                            ToastUtils.show(context, String.format(GetResUtils.getString(context, "login_account_expired"),
                                    displayName(context, account)));
                            // Types 1, 2 and 9 reopen their own pages. Every other type maps to
                            // the other-methods page through pageOf's default. The screen is
                            // already open, so the history page is pushed and back returns to it.
                            LoginViewManager.getInstance().showPage(LoginViewManager.pageOf(methodOf(account.loginType)), null);
                        }
                    });
                }
            });
            addView(row);
        }
    }

    /** The account as the user knows it: a masked phone, "tourist" and the id's last digits, or the name. */
    static String displayName(Context context, DBHelper.SdkAccount account) {
        // Types 1 and 9 store a phone number as the user name, so it is shown masked.
        if (account.loginType == 1 || account.loginType == 9) {
            return ViewLoginHelper.maskPhoneNumber(account.userName);
        }
        if (account.loginType == 8 || TextUtils.isEmpty(account.userName)) {
            String id = String.valueOf(account.userId);
            // Keeps at most the last four characters, so userId 1234567 shows as the tourist
            // string plus 4567. Math.max keeps a three-digit id such as 123 whole instead of
            // throwing.
            return GetResUtils.getString(context, "tourist") + id.substring(Math.max(0, id.length() - 4));
        }
        return account.userName;
    }

    /** The login method of a stored login type (1 phone, 2 account, 3 email, 6 WeChat, 7 QQ, 8 visitor, 9 one-key). */
    private static String methodOf(int loginType) {
        // Type 8 and any unlisted value, such as 4 or 5, fall to the visitor method.
        switch (loginType) {
            case 1:
                return LoginConstants.loginTypeMobile;
            case 2:
                return LoginConstants.loginTypeCustomer;
            case 3:
                return LoginConstants.loginTypeEmail;
            case 6:
                return LoginConstants.loginTypeWechat;
            case 7:
                return LoginConstants.loginTypeQq;
            case 9:
                return LoginConstants.loginTypeOneKey;
            default:
                return LoginConstants.loginTypeVisitor;
        }
    }
}
