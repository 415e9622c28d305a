/*
 * Robolectric tests of the menu offered on a long press on an article image. Each test opens an
 * article and waits for its web view header. It fakes a hit-test result on the first img of the
 * loaded HTML and calls performLongClick, which reaches CustomWebView's callback and shows a
 * CustomDialog list. The test then checks that list's labels and taps one, following any started
 * activity.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.rallevik.android.activitys.DetailsActivity;
import com.rallevik.android.activitys.MJavascriptInterface;
import com.rallevik.android.activitys.WebViewActivity;
import com.rallevik.android.fragments.MainFragment;
import com.rallevik.android.widget.CustomDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleImagesTest extends AppTestBase {

    /** The article's web view once the article is loaded. */
    private static WebView article(final Activity details) {
        // articleDetailsViewGroup holds the article as its second header, at adapter position 1.
        final ListView list = (ListView) details.findViewById(R.id.articleDetailsViewGroup);
        // Waits until both headers exist and the web view has loaded HTML. Header views come back
        // from the adapter as the same view, so getView returns the article's WebView.
        waitFor("the article", () -> list.getHeaderViewsCount() == 2
                && shadowOf((WebView) list.getAdapter().getView(1, null, list)).getLastLoadDataWithBaseURL() != null);
        return (WebView) list.getAdapter().getView(1, null, list);
    }

    private static String image(WebView web) {
        // Takes the src of the first img in the HTML handed to loadDataWithBaseURL.
        Matcher m = Pattern.compile("<img src=\"([^\"]+)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        m.find();
        return m.group(1);
    }

    /** Long-presses the article's image and returns the offered items. */
    private static ListView longPress(WebView web) {
        // The hit-test result is faked as an image with its url, so performLongClick takes the
        // image branch and passes that url to the callback.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image(web)));
        web.performLongClick();
        // Waits for the menu dialog, which is the latest dialog and a CustomDialog once shown.
        waitFor("the image menu", () -> lastDialog() instanceof CustomDialog && lastDialog().isShowing());
        return (ListView) lastDialog().findViewById(R.id.lv_dialog);
    }

    /**
     * Joins the labels, each followed by a space, which is why the expected strings end in a
     * space.
     */
    private static String items(ListView options) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < options.getCount(); i++) {
            items.append(options.getItemAtPosition(i)).append(' ');
        }
        return items.toString();
    }

    private static String loadedUrl(WebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void longPressOnQrImageOffersRecognitionThatOpensItsText() {
        MainActivity main = start(MainActivity.class);
        final ListView home = (ListView) fragment(main, MainFragment.class).fragments.get(0).getView()
                .findViewById(R.id.listview);
        waitFor("the news", () -> rows(home) > 0);
        // Adapter position 4 on the home list opens the article whose image the server serves as a
        // QR code.
        shadowOf(home).performItemClick(4);
        DetailsActivity details = follow(main, DetailsActivity.class);
        ListView options = longPress(article(details));
        // A QR image gets three items; the second one recognizes the code.
        assertEquals("保存图片 识别二维码图片 取消 ", items(options));
        shadowOf(options).performItemClick(1);
        // The text read from the code is opened in WebViewActivity.
        assertEquals("https://qr.portal.example/app", loadedUrl(follow(details, WebViewActivity.class)));
    }

    @Test
    public void plainImageOffersSaveWhichKeepsTheFileAndTapOpensIt() {
        // Opens the article directly by its id, without going through the home list.
        DetailsActivity details = start(DetailsActivity.class, "newsid", "1001");
        WebView web = article(details);
        ListView options = longPress(web);
        // A plain image offers two items; position 1 only closes the menu, with no toast.
        assertEquals("保存图片 取消 ", items(options));
        shadowOf(options).performItemClick(1);
        assertFalse(lastDialog().isShowing());
        assertNull(lastToast());

        // A fresh long press, then the first item saves the image; the toast's text after the
        // fixed prefix is the saved file's path.
        shadowOf(longPress(web)).performItemClick(0);
        assertTrue(lastToast().startsWith("已保存至"));
        File saved = new File(lastToast().substring("已保存至".length()));
        assertTrue(saved.length() > 0);
        // Saving starts no activity.
        assertNull(shadowOf(details).getNextStartedActivity());

        ((MJavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistener")).openImage(image(web));
        assertEquals(image(web), loadedUrl(follow(details, WebViewActivity.class)));
    }
}
