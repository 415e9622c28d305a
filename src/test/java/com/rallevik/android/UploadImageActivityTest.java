/*
 * Tests the photo upload screen with native graphics, so real PNG files can be encoded and
 * decoded. picture writes a square PNG of random opaque pixels with a chosen modification time.
 * The first test picks a column, then two pictures through the image picker, and uploads them. It
 * then reads the post back from the message centre, the server's stored files, the detail page and
 * the column list. The second test walks through the commit button's checks in order (login,
 * column, title, content, at least one image). It then covers a picture that is gone before
 * compression and the warning shown when leaving with unsent images.
 */
package com.rallevik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.rallevik.android.activitys.CategoryActivity;
import com.rallevik.android.activitys.DetailsActivity;
import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.activitys.MessageCenterActivity;
import com.rallevik.android.activitys.SelectColumnActivity;
import com.rallevik.android.activitys.UploadImageActivity;
import com.rallevik.android.api.News;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadImageActivityTest extends AppTestBase {

    private static File picture(File dir, String name, int side, long modified) throws Exception {
        dir.mkdirs();
        int[] pixels = new int[side * side];
        // Seeding with the side gives the same pixels for the same size on every run, and random
        // colours barely compress, so a 400-pixel side yields well over 100KB.
        Random random = new Random(side);
        for (int i = 0; i < pixels.length; i++) {
            // The top byte is forced to FF so every pixel is opaque whatever nextInt returns.
            pixels[i] = 0xFF000000 | random.nextInt();
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    private static Intent pickImages(UploadImageActivity upload) {
        upload.findViewById(R.id.upload_image_1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photo_album).performClick();
        // The picker intent is returned without being followed, so the caller can start the picker
        // itself or answer the request directly.
        return shadowOf(upload).getNextStartedActivity();
    }

    private static void commitExpecting(Activity upload, String toast) {
        upload.findViewById(R.id.upload_start).performClick();
        // lastToast is read right after the click with no wait, so this fits only checks that the
        // activity answers at once.
        assertEquals(toast, lastToast());
    }

    private static byte[] fetch(String path) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_address) + path).openStream()) {
            byte[] buffer = new byte[8192];
            // Copies until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void uploadWithColumnAndPickedImagesIsCompressedAndKeptByTheServer() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Big gets the later time and is picked first; the first file the server stores turns out
        // to be big recompressed.
        File big = picture(pictures, "big.png", 400, 2000000000000L);
        File small = picture(pictures, "small.png", 20, 1000000000000L);
        // This guards the premise that big is large; the checks below expect it back as a smaller
        // JPEG, while small comes back byte for byte.
        assertTrue(big.length() > 100 * 1024);
        login("vipuser", "vip123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_bottom_upload).performClick();
        final UploadImageActivity upload = follow(main, UploadImageActivity.class);

        upload.findViewById(R.id.upload_select_column).performClick();
        final SelectColumnActivity select = follow(upload, SelectColumnActivity.class);
        final ListView columns = (ListView) select.findViewById(R.id.listview);
        waitFor("the columns", () -> columns.getChildCount() == 3);
        // Picking row 1 finishes SelectColumnActivity, and its result code and data are then
        // passed to upload with receiveResult.
        shadowOf(columns).performItemClick(1);
        assertTrue(select.isFinishing());
        shadowOf(upload).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("环保曝光", ((TextView) upload.findViewById(R.id.upload_column_name)).getText());

        Intent toPicker = pickImages(upload);
        ImageGridActivity picker = start(ImageGridActivity.class, toPicker);
        // The picker's grid and top bar are found by position under the content root: bar at child
        // 0, grid at child 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        final GridView grid = (GridView) root.getChildAt(1);
        waitFor("the pictures", () -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ViewGroup bar = (ViewGroup) root.getChildAt(0);
        // After two taps, the bar reads two chosen out of at most four.
        assertEquals("选择图片 (2/4)", ((TextView) bar.getChildAt(0)).getText());
        // The bar's second child confirms the choice and sets the picker's result, which is then
        // delivered to upload.
        bar.getChildAt(1).performClick();
        shadowOf(upload).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // A visible delete button on the second slot shows that both pictures arrived.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.upload_del_2).getVisibility());

        type(upload.getWindow().getDecorView(), R.id.upload_input_title, "河边垃圾堆积");
        type(upload.getWindow().getDecorView(), R.id.upload_input_content, "请有关部门尽快清理");
        upload.findViewById(R.id.upload_start).performClick();
        waitFor("the upload", upload::isFinishing);
        assertEquals("上传成功", lastToast());

        MessageCenterActivity mine = start(MessageCenterActivity.class, "mType", 2);
        final ListView list = (ListView) mine.findViewById(R.id.listview);
        // Message centre type 2 lists this user's posts, and the new one is the only row.
        waitFor("my posts", () -> list.getChildCount() == 1);
        assertEquals("河边垃圾堆积", ((TextView) list.getChildAt(0).findViewById(R.id.listview_message_threadcontent)).getText());
        byte[] first = fetch("/upload/1/image1.jpg");
        // The first stored image starts with FF D8, the JPEG start marker, and is smaller than
        // big's PNG; image2.png matches small's file exactly.
        assertTrue(first.length < big.length() && (first[0] & 0xFF) == 0xFF && (first[1] & 0xFF) == 0xD8);
        assertArrayEquals(Files.readAllBytes(small.toPath()), fetch("/upload/1/image2.png"));

        shadowOf(list).performItemClick(0);
        final DetailsActivity post = follow(mine, DetailsActivity.class);
        waitFor("the post", () -> "河边垃圾堆积".equals(text(post, R.id.details_header_title_view)));
        final ListView article = (ListView) post.findViewById(R.id.articleDetailsViewGroup);
        // Row 1 of the detail list is a WebView filled through loadDataWithBaseURL, and its HTML
        // holds the content and both image paths.
        String html = shadowOf((WebView) article.getAdapter().getView(1, null, article)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("请有关部门尽快清理") && html.contains("/upload/1/image1.jpg") && html.contains("/upload/1/image2.png"));
        // The post also appears first in this column's list, and opening it gives the same newsid
        // as the message-centre route.
        CategoryActivity column = start(CategoryActivity.class, "pname", "随手拍", "pid", "10", "cid", "212");
        final ListView news = (ListView) column.fragments.get(1).getView().findViewById(R.id.listview);
        waitFor("the column", () -> rows(news) > 0);
        assertEquals("河边垃圾堆积", ((News) news.getItemAtPosition(0)).title);
        shadowOf(news).performItemClick(0);
        assertEquals(post.getIntent().getStringExtra("newsid"),
                follow(column, DetailsActivity.class).getIntent().getStringExtra("newsid"));
    }

    @Test
    public void missingFieldsAreAskedInOrderAndUnsentImagesWarnOnLeaving() throws Exception {
        UploadImageActivity upload = start(UploadImageActivity.class);
        upload.findViewById(R.id.upload_start).performClick();
        // Commit with no login asks first; OK starts LoginActivity, and result code 1 after a
        // direct login brings the success toast.
        assertEquals("请登录后上传图片，是否去登录?", ((TextView) lastDialog().findViewById(R.id.dialog_title)).getText());
        clickInDialog(R.id.dialog_ok);
        Intent toLogin = shadowOf(upload).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        login("reader", "reader123");
        shadowOf(upload).receiveResult(toLogin, 1, null);
        assertEquals("登录成功", lastToast());

        commitExpecting(upload, "请选择栏目");
        upload.findViewById(R.id.upload_select_column).performClick();
        // The column choice is answered by hand with result code 1 and cid and cname extras.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), 1,
                new Intent().putExtra("cid", "211").putExtra("cname", "随手拍"));
        commitExpecting(upload, "请输入标题");
        type(upload.getWindow().getDecorView(), R.id.upload_input_title, "标题");
        commitExpecting(upload, "请输入正文");
        type(upload.getWindow().getDecorView(), R.id.upload_input_content, "正文");
        commitExpecting(upload, "至少选择一张图片");

        ImageItem item = new ImageItem();
        item.path = picture(upload.getExternalFilesDir(null), "one.png", 20, 0).getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // A one-picture result is built with the picker's extra_result_items key. The file is then
        // deleted, so compression fails: the toast says so and no dialog is left showing.
        shadowOf(upload).receiveResult(pickImages(upload), Activity.RESULT_OK, new Intent().putExtra("extra_result_items", items));
        new File(item.path).delete();
        upload.findViewById(R.id.upload_start).performClick();
        toast("图片压缩失败");
        assertFalse(lastDialog().isShowing());
        // With a picture still chosen, back does not finish the screen but asks first; that
        // dialog's cancel button is what lets the activity finish.
        upload.findViewById(R.id.title_back).performClick();
        assertFalse(upload.isFinishing());
        assertEquals("您还未上传选择的图片，是否退出?", ((TextView) lastDialog().findViewById(R.id.dialog_title)).getText());
        clickInDialog(R.id.dialog_cancel);
        assertTrue(upload.isFinishing());
    }
}
