package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body of the privacy-agreement text: the common block alone.
 */
public class GetTipsPrivacyBean extends MRequestBase {
}
