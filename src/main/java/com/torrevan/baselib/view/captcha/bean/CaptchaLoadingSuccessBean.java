package com.torrevan.baselib.view.captcha.bean;

/** Sent by the captcha page once it is ready: the size of its view. */
public class CaptchaLoadingSuccessBean {
    private SdkViewBean sdkView;

    public SdkViewBean getSdkView() {
        return sdkView;
    }

    public static class SdkViewBean {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
