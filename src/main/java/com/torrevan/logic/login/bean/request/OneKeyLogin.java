/*
 * Builds the one-key login body: the token is fixed by the nested bean's constructor and nested
 * under oneKeyParams beside the inherited common block.
 */
package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body {common, oneKeyParams:{token}}.
 */
public class OneKeyLogin extends MRequestBase {

    private OneKeyParamsBean oneKeyParams;

    public OneKeyLogin(OneKeyParamsBean oneKeyParams) {
        this.oneKeyParams = oneKeyParams;
    }

    public static class OneKeyParamsBean {
        private String token;

        public OneKeyParamsBean(String token) {
            this.token = token;
        }
    }
}
