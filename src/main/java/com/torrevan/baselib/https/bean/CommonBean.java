/*
 * Mutable data holder for one set of common request details: device and package identifiers,
 * platform, project, a nested client bean, a gray flag, a channel sort id and sbxx. The
 * constructor fills every field at once, and plain getters and setters read or replace them later.
 * No field is checked or defaulted, so any string may be null.
 */
package com.torrevan.baselib.https.bean;

public class CommonBean {
    private String deviceId;
    private String packageName;
    private String platform;
    private String projectId;
    /**
     * The reference passed in is stored, so the caller and this bean share the same ClientBean
     * object.
     */
    private ClientBean client;
    private boolean gray;
    private String channelSortId;
    private String sbxx;

    /**
     * Stores all eight arguments as given. A null string or client stays null, and the boolean has
     * no default here because the caller must supply it.
     */
    public CommonBean(String deviceId, String packageName, String platform, String projectId, ClientBean client, boolean gray, String channelSortId, String sbxx) {
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.platform = platform;
        this.projectId = projectId;
        this.client = client;
        this.gray = gray;
        this.channelSortId = channelSortId;
        this.sbxx = sbxx;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public ClientBean getClient() {
        return client;
    }

    public void setClient(ClientBean client) {
        this.client = client;
    }

    public boolean isGray() {
        return gray;
    }

    public void setGray(boolean gray) {
        this.gray = gray;
    }

    public String getChannelSortId() {
        return channelSortId;
    }

    public void setChannelSortId(String channelSortId) {
        this.channelSortId = channelSortId;
    }

    public String getSbxx() {
        return sbxx;
    }

    public void setSbxx(String sbxx) {
        this.sbxx = sbxx;
    }
}
