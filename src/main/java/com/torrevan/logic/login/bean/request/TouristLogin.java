/*
 * Builds the visitor login body: the visitorId is fixed by the nested bean's constructor and
 * nested under visitorAccountParams beside the inherited common block from MRequestBase.
 */
package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body {common, visitorAccountParams:{visitorId}}.
 */
public class TouristLogin extends MRequestBase {

    private VisitorAccountParamsBean visitorAccountParams;

    public TouristLogin(VisitorAccountParamsBean visitorAccountParams) {
        this.visitorAccountParams = visitorAccountParams;
    }

    public static class VisitorAccountParamsBean {
        private String visitorId;

        public VisitorAccountParamsBean(String visitorId) {
            this.visitorId = visitorId;
        }
    }
}
