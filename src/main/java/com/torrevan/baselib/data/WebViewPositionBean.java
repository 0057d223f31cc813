package com.torrevan.baselib.data;

/**
 * How a web screen shows a page, read from the page URL's display_mode: orientation (1 portrait,
 * else landscape), toolbar visible (1) or hidden, toolbar at the top (0) or the bottom.
 */
public class WebViewPositionBean {
    private final int screenOrientation;
    private final int webUtilsBarVisible;
    private final int webUtilsBarPosition;

    public WebViewPositionBean(int screenOrientation, int webUtilsBarVisible, int webUtilsBarPosition) {
        this.screenOrientation = screenOrientation;
        this.webUtilsBarVisible = webUtilsBarVisible;
        this.webUtilsBarPosition = webUtilsBarPosition;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public int getWebUtilsBarVisible() {
        return webUtilsBarVisible;
    }

    public int getWebUtilsBarPosition() {
        return webUtilsBarPosition;
    }
}
