/*
 * Holds process-wide mutable static settings: session identity (token, server URL, user id, device
 * id), pay parameters, agreement and rule page URLs, and display flags. It also holds fixed status
 * codes and the default support page URLs. ServiceUrlJsBridge reads several of the settings when
 * it is constructed. LimitingTipsActivity sends the STATE_CODE values to the manager's request
 * callback.
 */
package com.torrevan.baselib.view.captcha.util;

import com.torrevan.baselib.view.captcha.bean.ParamOrderBean;

public class ConstantUtils {

  public static boolean IS_DEBUG;//是否开启debug模式
  public static boolean isDebugPanel;//是否打开GM面板
  public static boolean isGrayVersion;//是否灰度服


  public static final int HTTP_STATUS_1101 = 1101;
  public static final int HTTP_STATUS_1102 = 1102;
  public static final int HTTP_STATUS_1103 = 1103;
  public static final int HTTP_STATUS_200 = 200;
  public static final int HTTP_STATUS_0 = 0;

  /**
   * LimitingTipsActivity sends this after a reconnect tap. It sends 2 or 3 after a refresh tap on
   * the error view.
   */
  public static final int STATE_CODE_1 = 1;
  public static final int STATE_CODE_2 = 2;//刷新后重试
  public static final int STATE_CODE_3 = 3;//SDK初始化时刷新后重试

  public static final String DEFAULTSERVERURL = "https://support.example/wap/PlayerWap/index/display_mode/15/info/";//默认客服H5界面
  public static final String DEFAULTSERVERRTEST = "https://support-test.example/wap/PlayerWap/index/display_mode/15/info/";//默认客服H5界面（测试）


  /**
   * Read by ServiceUrlJsBridge when it is constructed, so this should be set before the bridge is
   * created.
   */
  public static String USER_TOKEN;         //用户身份标识
  public static String SERVER_URL;
  public static long   USER_ID;
  public static String DEVICE_ID;
  public static ParamOrderBean payParams;


  public static String userAgreementUrl;//用户协议URL
  public static String privacyAgreementUrl;//隐私协议URL
  public static String childRuleUrl;//未成年玩家的特别提醒说明
  public static String gameConventionUrl;//游戏守则URL

  public static boolean isShowLogo;

}
