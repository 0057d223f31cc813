package com.bytedance.applog;

/**
 * Stand-in for AppLog's start settings (see AppLog): the app id and channel; the switches are
 * taken and not used.
 */
public final class InitConfig {

    final String aid;
    final String channel;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public InitConfig setEnablePlay(boolean enable) {
        return this;
    }

    public void setUriConfig(int config) {
    }

    public void setAbEnable(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
