package com.torrevan.baselib.utils;

import android.content.Context;

import com.torrevan.baselib.data.AccountBean;

import java.util.ArrayList;

/** The login code's access to the accounts stored on this device (DBHelper). */
public class AccountHelper {

    /** The most recently logged-in account that still has a token, or null. */
    public static AccountBean initAccount(Context context) {
        ArrayList<DBHelper.SdkAccount> accounts = getDbAccountsList(context);
        if (accounts.isEmpty()) {
            return null;
        }
        DBHelper.SdkAccount account = accounts.get(0);
        AccountBean bean = new AccountBean();
        bean.mUserId = account.userId;
        bean.mUserName = account.userName;
        bean.mUserToken = account.userToken;
        bean.mUserPsd = account.userPassword;
        bean.mLoginType = account.loginType;
        return bean;
    }

    /** Stores the account under its user id: a new row the first time, else the row is updated. */
    public static void updateAccount(Context context, String userName, long userId, String token, int loginType,
                                     boolean agreementPrivacy, long lastLoginTime) {
        DBHelper.SdkAccount account = new DBHelper.SdkAccount();
        account.userName = userName;
        account.userId = userId;
        account.userToken = token;
        account.loginType = loginType;
        account.isAgreementPrivacy = agreementPrivacy;
        account.lastLoginTime = lastLoginTime;
        DBHelper db = DBHelper.getDatabaseInstance(context);
        if (db.isAccountPresent(account)) {
            db.updateAccount(account);
        } else {
            db.insertNewAccount(account);
        }
    }

    /** The stored accounts with a user id and a token, most recent login first. */
    public static ArrayList<DBHelper.SdkAccount> getDbAccountsList(Context context) {
        return DBHelper.getDatabaseInstance(context).getAllValidAccounts();
    }
}
