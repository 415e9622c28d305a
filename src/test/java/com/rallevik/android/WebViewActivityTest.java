/*
 * Checks that the About-us item in settings opens WebViewActivity titled 关于我们, and that its
 * WebView loads the server_address string resource followed by /page/about.html.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.rallevik.android.activitys.SettingsActivity;
import com.rallevik.android.activitys.WebViewActivity;

import org.junit.Test;

public class WebViewActivityTest extends AppTestBase {

    @Test
    public void showsTheTitleAndLoadsTheAddressItWasGiven() {
        final SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.settings_aboutus).performClick();
        WebViewActivity web = follow(settings, WebViewActivity.class);
        assertEquals("关于我们", ((TextView) web.findViewById(R.id.title_text)).getText());
        assertEquals(web.getString(R.string.server_address) + "/page/about.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
