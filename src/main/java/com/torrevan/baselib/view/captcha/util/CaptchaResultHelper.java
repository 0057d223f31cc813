/*
 * Turns a solved captcha into a RequestLimit for the single listener held by the singleton.
 * handleCaptchaError opens the captcha web page for codes 6001 and 6002. For any code it then
 * installs a JSAndrCallBack on CaptchaLimitingManager that passes only type 1 results to
 * dispatchResult. That method copies ticket, randstr and ret into a RequestLimit and hands it to
 * the current listener.
 */
package com.torrevan.baselib.view.captcha.util;

import android.content.Context;

import com.torrevan.baselib.data.RequestLimit;
import com.torrevan.baselib.view.captcha.CaptchaLimitingManager;

import java.util.Map;

public class CaptchaResultHelper {

  public interface  CaptchaResultListener{
    void onResult(RequestLimit limit);
  }

  private CaptchaResultListener listener;

  private CaptchaResultHelper(){}

  /**
   * The holder class is initialised on the first getInstance call, and class initialisation
   * creates the instance once.
   */
  private static class ListenerHolder{
    private static CaptchaResultHelper INSTANCE = new CaptchaResultHelper();
  }

  public static CaptchaResultHelper getInstance(){
   return ListenerHolder.INSTANCE;
  }

  /**
   * 注册验证码Web返回监听
   */
  private void registerResultCallback(){

    CaptchaLimitingManager.getInstance().setJSAndrCallBack(new CaptchaLimitingManager.JSAndrCallBack() {
      @Override
      public void result(int type, Map<String, String> map) {
        // Type 0 results, the loaded widget's size, are ignored here.
        if(type == 1){
          dispatchResult(map);
        }
      }
    });

  }

  /**
   * 设置监听
   */
  public void setListener(CaptchaResultListener listener){
    this.listener = listener;
  }

  /**
   * 获取监听
   */
  public CaptchaResultListener getListener() {
    return listener;
  }

  /**
   * 清除监听
   */
  public void clearListener() {
    this.listener = null;
  }

  /**
   * 处理验证码异常
   * @param code 错误码
   */
  public void handleCaptchaError(Context context, int code){
    if(code == 6001 || code == 6002){
      CaptchaLimitingManager.getInstance().showCaptchaWeb(context);
    }
    // Runs for every code, not only the two that open the captcha page.
    registerResultCallback();
  }

  /**
   * 分发结果
   * @param result 验证码返回的数据
   */
  public void dispatchResult(Map<String, String> result){

    String ticket = result.get("ticket");
    String randstr = result.get("randstr");
    String ret =result.get("ret");


    // A key missing from the map leaves the matching field null.
    RequestLimit info = new RequestLimit();
    info.setRandstr(randstr);
    info.setTicket(ticket);
    info.setRet(ret);

    // With no listener set, for example after clearListener, the result is dropped.
    if(getInstance().getListener() != null){
      getInstance().listener.onResult(info);
    }
  }

}
