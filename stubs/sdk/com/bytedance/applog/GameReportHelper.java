package com.bytedance.applog;

/**
 * Stand-in for AppLog's game events (see AppLog): each call is kept in AppLog.calls.
 */
public final class GameReportHelper {

    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean success) {
        AppLog.record("onEventRegister", method, success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.record("onEventLogin", method, success);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean success, int currencyAmount) {
        // Records only currency, success and amount; the ByteDance SDK would also report the other
        // purchase fields.
        AppLog.record("onEventPurchase", currency, success, currencyAmount);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.record("onEventUpdateLevel", level);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.record("onEventCreateGameRole", roleId);
    }
}
