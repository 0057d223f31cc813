/*
 * Checks, under Robolectric, that AccountHelper keeps one stored account per user id, lists
 * accounts with the newest login first, returns the latest one from initAccount, and drops an
 * account whose token is cleared. A single test runs the whole sequence, so the order of its
 * updates matters: the third update replaces the first because both use user id 11.
 */
package com.torrevan.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.torrevan.baselib.data.AccountBean;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void savesUpdatesAndListsAccountsNewestFirst() {
        // Nothing has been stored yet, so initAccount gives null; this holds only while the
        // database starts empty.
        assertNull(AccountHelper.initAccount(app));
        AccountHelper.updateAccount(app, "ann_01", 11, "tokA", 2, false, 1000);
        AccountHelper.updateAccount(app, "visitor", 12, "tokB", 8, false, 2000);
        AccountHelper.updateAccount(app, "ann_02", 11, "tokA2", 2, true, 3000);

        List<DBHelper.SdkAccount> accounts = AccountHelper.getDbAccountsList(app);
        // Three updates touch only two ids, 11 and 12, so the list has two entries, and id 11's
        // entry carries its later name, token and privacy flag.
        assertEquals(2, accounts.size());
        assertEquals(11, accounts.get(0).userId);
        assertEquals("ann_02", accounts.get(0).userName);
        assertEquals("tokA2", accounts.get(0).userToken);
        assertEquals(true, accounts.get(0).isAgreementPrivacy);
        assertEquals(12, accounts.get(1).userId);
        // Sorted, the newest login stays first when the two logins lie 30 days apart.
        accounts.get(1).lastLoginTime = accounts.get(0).lastLoginTime - 30L * 24 * 3600 * 1000;
        // SdkAccount is Comparable, so this checks its own ordering rather than the order
        // getDbAccountsList returned.
        Collections.sort(accounts);
        assertEquals(11, accounts.get(0).userId);

        AccountBean last = AccountHelper.initAccount(app);
        assertEquals(11, last.mUserId);
        assertEquals("ann_02", last.mUserName);
        assertEquals("tokA2", last.mUserToken);
        assertEquals(2, last.mLoginType);

        // A cleared token (logout) takes the account off the list.
        AccountHelper.updateAccount(app, "ann_02", 11, "", 2, true, 3000);
        // Only id 12 is left, and initAccount now falls back to that account.
        assertEquals(1, AccountHelper.getDbAccountsList(app).size());
        assertEquals(12, AccountHelper.initAccount(app).mUserId);
    }
}
