package com.qq.gdt.action;

/**
 * Stand-in for the GDT SDK's standard actions (see GDTAction): each call is kept in
 * GDTAction.calls.
 */
public final class ActionUtils {

    private ActionUtils() {
    }

    public static void onPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                  String paymentChannel, String currency, int value, boolean success) {
        GDTAction.calls.add("onPurchase " + currency + " " + value + " " + success);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.calls.add("onUpdateLevel " + level);
    }

    public static void onCreateRole(String roleName) {
        GDTAction.calls.add("onCreateRole " + roleName);
    }
}
