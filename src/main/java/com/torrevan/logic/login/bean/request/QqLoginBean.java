/*
 * Builds the QQ login body: the openId is fixed by the nested bean's constructor and nested under
 * qqAccountParams beside the inherited common block.
 */
package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body {common, qqAccountParams:{openId}}.
 */
public class QqLoginBean extends MRequestBase {

    private QqAccountParamsBean qqAccountParams;

    public QqLoginBean(QqAccountParamsBean qqAccountParams) {
        this.qqAccountParams = qqAccountParams;
    }

    public static class QqAccountParamsBean {
        private String openId;

        public QqAccountParamsBean(String openId) {
            this.openId = openId;
        }
    }
}
