package com.gism.sdk;

/**
 * Stand-in for the Gism SDK's event builder (see GismSDK): one class for every event type; the
 * built event describes itself as "type key=value ...".
 */
public final class GismEventBuilder {

    private final StringBuilder event;

    private GismEventBuilder(String type) {
        event = new StringBuilder(type);
    }

    private GismEventBuilder with(String key, Object value) {
        event.append(' ').append(key).append('=').append(value);
        return this;
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public static GismEventBuilder onUpgradeEvent() {
        return new GismEventBuilder("upgrade");
    }

    public static GismEventBuilder onRoleEVent() {
        return new GismEventBuilder("role");
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        return with("success", success);
    }

    public GismEventBuilder registerType(String type) {
        return with("type", type);
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        return with("success", success);
    }

    public GismEventBuilder payAmount(float amount) {
        return with("amount", amount);
    }

    public GismEventBuilder level(int level) {
        return with("level", level);
    }

    public GismEventBuilder build() {
        return this;
    }

    @Override
    public String toString() {
        return event.toString();
    }
}
