/*
 * Reuses RuleActivity's web page screen, changing only the title and the page path to show the
 * privacy policy.
 */
package com.welvivel.oulinpurifier.activity;

import com.welvivel.oulinpurifier.util.Constants;

/**
 * 隐私政策
 */
public class PrivacyActivity extends RuleActivity {

    @Override
    protected String getTitleText() {
        return "隐私政策";
    }

    @Override
    protected String getPageUrl() {
        return Constants.URL_PRIVACY;
    }
}
