/*
 * Carries eight client strings for the common block. They are set only through the constructor and
 * the class has no getters, so they can only be read by field-based serialization.
 */
package com.torrevan.baselib.https.bean;

/** The client part of the common block: SDK version and build, system, market and language. */
public class ClientBean {
    private String sdkVersion;
    private String sdkBuildVersion;
    private String systemVersion;
    private String serverArea;
    private String language;
    private String sdkServerType;
    private String sdkEdition;
    private String region;

    /**
     * All eight parameters are Strings, so two swapped arguments still compile and put values
     * under the wrong field names.
     */
    public ClientBean(String sdkVersion, String sdkBuildVersion, String systemVersion, String serverArea,
                      String language, String sdkServerType, String sdkEdition, String region) {
        this.sdkVersion = sdkVersion;
        this.sdkBuildVersion = sdkBuildVersion;
        this.systemVersion = systemVersion;
        this.serverArea = serverArea;
        this.language = language;
        this.sdkServerType = sdkServerType;
        this.sdkEdition = sdkEdition;
        this.region = region;
    }
}
