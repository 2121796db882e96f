/*
 * Checks the launch screen's consent dialog. Confirm does nothing until the agreement box is
 * ticked. Consent is remembered, so a second launch shows no dialog and goes straight to login.
 * The clickable link in the dialog text opens RuleActivity, whose web view loads a signed
 * agreement URL.
 */
package com.welvivel.oulinpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvivel.oulinpurifier.BaseTest;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FlashActivityTest extends BaseTest {

    @Test
    public void consentOnceThenLogin() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Confirm before ticking leaves the dialog up and starts no activity.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(dialog.isShowing());
        assertNull(nextStarted());

        dialog.findViewById(R.id.iv_checked).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Accepting also finishes the launch screen.
        assertTrue(flash.isFinishing());

        // No new dialog appears on the second launch, so the latest dialog is still the first one,
        // and login starts at once because consent was stored.
        Robolectric.buildActivity(FlashActivity.class).setup();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void linkOpensTheSignedAgreementPage() {
        Robolectric.buildActivity(FlashActivity.class).setup();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_context);
        // The dialog text holds two coloured spans; the first clickable span is the one tapped
        // here.
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class).length);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent intent = nextStarted();
        assertEquals(RuleActivity.class.getName(), intent.getComponent().getClassName());

        RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
        String url = shadowOf((WebView) rule.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The loaded URL is the rule page address with appid and motime parameters, ending in a
        // sign of 32 hex digits, the length of an MD5 digest written in hex.
        assertTrue(url, url.startsWith(Constants.getServerHost(Constants.URL_RULE) + "?appid=YOUR_APP_ID&motime="));
        assertTrue(url, url.matches(".*&sign=[0-9a-f]{32}"));
        // The back button finishes the rule page.
        rule.findViewById(R.id.iv_back).performClick();
        assertTrue(rule.isFinishing());
    }
}
