package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body {common, agreeAgreement} of the agreement report: 1 agreed, 0 refused.
 */
public class UpdateAgreePrivacyBean extends MRequestBase {

    private int agreeAgreement;

    public void setAgreeAgreement(int agreeAgreement) {
        this.agreeAgreement = agreeAgreement;
    }
}
