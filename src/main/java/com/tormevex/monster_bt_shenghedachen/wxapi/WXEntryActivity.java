/*
 * A WeChat entry activity that inherits all behavior from LoginContainerActivity.
 */
package com.tormevex.monster_bt_shenghedachen.wxapi;

import com.torrevan.logic.login.ui.activity.LoginContainerActivity;

public class WXEntryActivity extends LoginContainerActivity {
}
