/*
 * Describes one HTTP-style request: its url, headers, a params string, a verb, a cache path, a
 * retry limit, a tag, an Android Context and a loading-display flag. A chained Builder collects
 * these values and builder() copies them into a new Request. The url, headers and params can still
 * be replaced after construction. Cancellation is cooperative: cancel() only sets a flag, and code
 * doing the work must call checkCancelled() between steps to abort.
 */
package com.torrevan.baselib.https.core;

import android.content.Context;

import com.torrevan.baselib.https.callback.GsonCallback;

import java.util.Map;

public class Request {
    public boolean isNotShowLoading() {
        return this.notShowLoading;
    }

    /**
     * volatile makes a cancel() from one thread visible to a worker thread that polls this flag,
     * with no locking.
     */
    public volatile boolean cancelled;

    /**
     * Only sets the flag and stops nothing by itself. Calling it again has no further effect.
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Cancellation is reported as ErrorType.CANCELLED with message "cancelled".
     */
    public void checkCancelled() throws RequestException {
        // The flag is never cleared, so once it is set, every later check throws.
        if (this.cancelled) {
            throw new RequestException(RequestException.ErrorType.CANCELLED, "cancelled");
        }
    }

    public enum RequestType {
        POST,
        GET,
        PUT,
        DELETE

    }

    /**
     * Stays 0 if the Builder never set it; this class only stores the value and does not interpret
     * it.
     */
    private int maxRetryCount;

    private String url;

    private Map<String, String> headers;

    private String params;

    private RequestType requestType;

    /**
     * Filled from Builder.setCachePath and read through getPath.
     */
    private String path;

    private String tag;

    private Context context;

    private boolean notShowLoading;

    public Context getContext() {
        return this.context;
    }


    /**
     * Copies the builder field by field. The headers map is shared by reference, not copied.
     */
    public Request(Builder builder) {
        this.url = builder.url;
        this.headers = builder.headers;
        this.params = builder.params;
        this.requestType = builder.requestType;
        this.path = builder.path;
        this.maxRetryCount = builder.maxRetryCount;
        this.tag = builder.tag;
        this.context = builder.mContext;
        this.notShowLoading = builder.isNotShowLoading;
    }

    public String getTag() {
        return this.tag;
    }

    public String getPath() {
        return this.path;
    }

    public int getMaxRetryCount() {
        return this.maxRetryCount;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Unlike the other values taken from the Builder, url, headers and params have setters and can
     * be replaced after the request is built.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getParams() {
        return this.params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public RequestType getRequestType() {
        return this.requestType;
    }


    /**
     * Each setter returns this so calls can be chained. Any field left unset keeps its Java
     * default of null, 0 or false.
     */
    public static class Builder {
        private int maxRetryCount;

        private String url;
        private Map<String, String> headers;
        private String params;
        private RequestType requestType;
        private String path;
        private Context mContext;
        private String tag;
        private GsonCallback gsonCallback;
        private boolean isNotShowLoading;

        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }


        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMaxRetryCount(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        /**
         * The value lands in the field named path, which Request exposes through getPath.
         */
        public Builder setCachePath(String path) {
            this.path = path;
            return this;
        }

        /**
         * 注册回调接口监听
         */
        public Builder setCallback(GsonCallback gsonCallback) {
            this.gsonCallback = gsonCallback;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setParams(String params) {
            this.params = params;
            return this;
        }

        public Builder setRequestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder setNotShowLoading(boolean isNotShowLoading) {
            this.isNotShowLoading = isNotShowLoading;
            return this;
        }

        /**
         * Each call makes a separate Request. Requests built from the same Builder share its
         * headers map reference.
         */
        public Request builder() {
            return new Request(this);
        }

    }
}
