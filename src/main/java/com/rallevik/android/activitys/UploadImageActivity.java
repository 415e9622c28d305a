/*
 * Lets a logged-in user fill in a column, a title, body text and up to four photos with captions,
 * then compresses the photos and sends everything in one upload call. Photos live in four parallel
 * slots: imagePath holds the file paths, uploadImageViews shows them, uploadDel removes them and
 * uploadText holds the captions, and an empty or null path marks a free slot. Images picked in the
 * ImagePicker grid come back through onActivityResult, where addImage puts each one into the first
 * free slot, and refreshImage then redraws every slot from imagePath. Submitting runs the checks
 * in startCommit, then compressImages; the last Luban callback calls startCommitImpl, and the
 * server reply arrives in onApiUploadImageResult. finish is overridden to warn while any slot is
 * filled, so every path that closes the screen on purpose clears the slots first.
 */
package com.rallevik.android.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.CommonResult;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.utils.Utils;
import com.rallevik.android.views.PhotoPopupWindow;
import com.rallevik.android.widget.CommonDialog;
import com.rallevik.android.widget.WaitDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UploadImageActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Request code for every ImageGridActivity launch, from the camera and from the album, and
     * from both onCreate and the popup; its result is read in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Number of photo slots. It sizes every per-slot array, and when needSelectImageNum() returns
     * this value no photo has been chosen.
     */
    public static final int MAX_IMAGE_NUM = 4;

    /**
     * Request code for SelectColumnActivity. A result code of 1 from that activity carries the
     * chosen "cid" and "cname".
     */
    private static final int REQUEST_CODE_SELECT_COLUMN = 1;

    private RelativeLayout selectColumnButton = null;
    private TextView columnNameTextView = null;
    private EditText inputTitleEditText = null;
    private EditText inputTextEditText = null;
    private TextView locationTextView = null;
    private ImageView[] uploadImageViews = new ImageView[MAX_IMAGE_NUM];
    private ImageView[] uploadDel = new ImageView[MAX_IMAGE_NUM];
    private EditText[] uploadText = new EditText[MAX_IMAGE_NUM];
    private Button commitButton = null;

    /**
     * Slot file paths. They are null at start and "" after clearing, and TextUtils.isEmpty treats
     * both as a free slot. After compression, each filled entry is replaced by the path of its
     * compressed file.
     */
    private String[] imagePath = new String[MAX_IMAGE_NUM];
    private String[] imageText = new String[MAX_IMAGE_NUM];

    /**
     * Stays empty until a column is chosen, and startCommit refuses to submit while it is empty.
     * The current value is also passed to SelectColumnActivity as "cid".
     */
    private String columnId = "";
    private String columnName = "";

    private PhotoPopupWindow photoPopupWindow = null;
    private View photoDialogAnchor = null;

    /**
     * Slot index of the last empty image that was tapped. Picked images are still placed by
     * addImage into the first free slot.
     */
    private int currentImageIndex = -1;

    private WaitDialog waitDialog = null;
    /**
     * Counts compression callbacks. Each onSuccess uses it to find the slot its file belongs to,
     * and it is reset to 0 before each compression run.
     */
    private int handleImageIndex = 0;
    /**
     * Set from whether a login user name is stored. It is set again after a successful login and
     * cleared when the server reports error 2.
     */
    private boolean isLogin = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setScreenTitle("随手拍");

        initViews();

        // A "from" value of 1 opens the camera at once and 2 opens the album grid; any other
        // value, including a missing extra (default 0), shows only the empty form.
        int from = getIntent().getIntExtra("from", 0);
        if (from == 1) {
            Intent intent = new Intent(UploadImageActivity.this, ImageGridActivity.class);
            intent.putExtra("TAKE", true); // 是否是直接打开相机
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        } else if (from == 2) {
            // Limits the album selection to the number of free slots (4 on a fresh form), so a
            // pick cannot overfill the slots.
            ImagePicker.getInstance().setSelectLimit(needSelectImageNum());
            Intent intent = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        }

        String tempLoginName = SharedPrefUtils.getString("login_username", "");
        if (!TextUtils.isEmpty(tempLoginName)) {
            isLogin = true;
        }
    }

    @Override
    protected View initContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_upload, null);

        photoDialogAnchor = contentView.findViewById(R.id.photoanchor);

        selectColumnButton = (RelativeLayout) contentView.findViewById(R.id.upload_select_column);
        columnNameTextView = (TextView) contentView.findViewById(R.id.upload_column_name);
        inputTitleEditText = (EditText) contentView.findViewById(R.id.upload_input_title);
        inputTextEditText = (EditText) contentView.findViewById(R.id.upload_input_content);
        locationTextView = (TextView) contentView.findViewById(R.id.upload_loction);
        uploadImageViews[0] = (ImageView) contentView.findViewById(R.id.upload_image_1);
        uploadImageViews[1] = (ImageView) contentView.findViewById(R.id.upload_image_2);
        uploadImageViews[2] = (ImageView) contentView.findViewById(R.id.upload_image_3);
        uploadImageViews[3] = (ImageView) contentView.findViewById(R.id.upload_image_4);
        uploadText[0] = (EditText) contentView.findViewById(R.id.upload_text_1);
        uploadText[1] = (EditText) contentView.findViewById(R.id.upload_text_2);
        uploadText[2] = (EditText) contentView.findViewById(R.id.upload_text_3);
        uploadText[3] = (EditText) contentView.findViewById(R.id.upload_text_4);
        uploadDel[0] = (ImageView) contentView.findViewById(R.id.upload_del_1);
        uploadDel[1] = (ImageView) contentView.findViewById(R.id.upload_del_2);
        uploadDel[2] = (ImageView) contentView.findViewById(R.id.upload_del_3);
        uploadDel[3] = (ImageView) contentView.findViewById(R.id.upload_del_4);
        commitButton = (Button) contentView.findViewById(R.id.upload_start);

        selectColumnButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Each image view and delete view carries its slot index as a tag, so the shared listeners
        // below can tell which slot was tapped.
        for (int i = 0; i < uploadImageViews.length; i++) {
            uploadImageViews[i].setOnClickListener(onImageSelectClickListener);
            uploadImageViews[i].setTag(i);
            uploadDel[i].setOnClickListener(onImageDelClickListener);
            uploadDel[i].setTag(i);
        }


        return contentView;
    }

    private View.OnClickListener onImageDelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the boxed slot index set in initContentView. Clearing the path and the
            // caption frees the slot, and refreshImage then shows the placeholder and hides the
            // delete icon.
            int index = (int) view.getTag();
            imagePath[index] = "";
            uploadText[index].setText("");

            refreshImage();
        }
    };

    private View.OnClickListener onImageSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            // Taps on a filled slot do nothing; only an empty slot opens the camera/album popup.
            if (TextUtils.isEmpty(imagePath[index])) {
                currentImageIndex = index;
                showPhotoDialog();
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.equals(selectColumnButton)) {
            Intent intent = new Intent(this, SelectColumnActivity.class);
            intent.putExtra("cid", columnId);
            startActivityForResult(intent, REQUEST_CODE_SELECT_COLUMN);
        } else if (view.equals(commitButton)) {
            startCommit();
        }
    }

    private void initViews() {
        // Shows the stored city name or the default. The position uploaded in startCommitImpl is
        // read from a different preference key.
        locationTextView.setText(SharedPrefUtils.getString("difang_cityname_v2", "北京"));

        // All slots are still empty at this point, so every delete icon starts hidden.
        for (int i = 0; i < uploadImageViews.length; i++) {
            if (TextUtils.isEmpty(imagePath[i])) {
                uploadDel[i].setVisibility(View.INVISIBLE);
            } else {
                uploadDel[i].setVisibility(View.VISIBLE);
            }
        }
    }

    private void showPhotoDialog() {
        // The popup is built on first use and then reused.
        if (photoPopupWindow == null) {
            photoPopupWindow = new PhotoPopupWindow(UploadImageActivity.this, onPhotoClickListener);
        }

        photoPopupWindow.show(photoDialogAnchor);
    }

    private View.OnClickListener onPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            photoPopupWindow.dismiss();

            if (v.getId() == R.id.photo_capture) {
                Intent intent = new Intent(UploadImageActivity.this, ImageGridActivity.class);
                intent.putExtra("TAKE", true); // 是否是直接打开相机
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            } else if (v.getId() == R.id.photo_album) {
                ImagePicker.getInstance().setSelectLimit(needSelectImageNum());
                Intent intent = new Intent(UploadImageActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
        }
    };

    /**
     * An empty slot gets the placeholder icon and a GONE delete icon. A filled slot gets its
     * decoded bitmap and a visible delete icon.
     */
    private void refreshImage() {
        for (int i = 0; i < imagePath.length; i++) {
            if (TextUtils.isEmpty(imagePath[i])) {
                uploadImageViews[i].setImageResource(R.mipmap.upload_image_select);
                uploadDel[i].setVisibility(View.GONE);

            } else {
                uploadDel[i].setVisibility(View.VISIBLE);

                uploadImageViews[i].setImageBitmap(readBitMap(imagePath[i]));
            }
        }
    }

    /**
     * Decodes the file at full size in RGB_565, which uses 2 bytes per pixel instead of the 4 of
     * ARGB_8888. For example, a 4000x3000 photo takes about 24 MB instead of 48 MB.
     */
    public static Bitmap readBitMap(String filepath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = null;
        try {
            is = new FileInputStream(new File(filepath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            if (is != null)
                is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Counts the empty slots; for example, with paths in slots 0 and 2 it returns 2. It serves
     * both as the album selection limit and, when it equals MAX_IMAGE_NUM, as the "no photo
     * chosen" test.
     */
    private int needSelectImageNum() {
        int need = 0;
        for (int i = 0; i < imagePath.length; i++) {
            if (TextUtils.isEmpty(imagePath[i])) {
                need++;
            }
        }

        return need;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_COLUMN) {
            if (resultCode == 1) {
                columnId = data.getStringExtra("cid");
                columnName = data.getStringExtra("cname");
                columnNameTextView.setText(columnName);
                Toast.makeText(this, "选择栏目:" + columnId, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQUEST_CODE_SELECT) {
            // The picker returns the selected items as a serialized ArrayList under
            // "extra_result_items". A cancelled pick gives null data and leaves the slots
            // unchanged.
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        addImage(images.get(i).path);
                    }

                    refreshImage();
                }
            }
        } else if (requestCode == 123) {
            if (resultCode == 1) {
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                isLogin = true;
            }
        }
    }

    /**
     * Puts the path in the lowest empty slot; for example, with slots 0 and 1 filled it goes into
     * slot 2. If all four slots are full, the path is dropped.
     */
    private void addImage(String path) {
        for (int i = 0; i < imagePath.length; i++) {
            if (TextUtils.isEmpty(imagePath[i])) {
                imagePath[i] = path;
                break;
            }
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure: login, column, title, body
     * text, then at least one photo. Only when all pass is the wait dialog shown and compression
     * started. The dialog stays up until the upload reply or a compression error dismisses it.
     */
    private void startCommit() {
        if (!isLogin) {
            showLoginDialog("请登录后上传图片，是否去登录?");
        } else if (TextUtils.isEmpty(columnId)) {
            Toast.makeText(this, "请选择栏目", Toast.LENGTH_SHORT).show();
        } else {
            String title = inputTitleEditText.getText().toString();
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            } else {
                String mainText = inputTextEditText.getText().toString();
                if (TextUtils.isEmpty(mainText)) {
                    Toast.makeText(this, "请输入正文", Toast.LENGTH_SHORT).show();
                } else {
                    if (needSelectImageNum() == MAX_IMAGE_NUM) {
                        Toast.makeText(this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        // The wait dialog is created once and reused for later submits.
                        if (waitDialog == null) {
                            waitDialog = WaitDialog.createDialog(UploadImageActivity.this, "正在上传，请稍后");
                        }

                        waitDialog.show();

                        compressImages();
                    }
                }
            }
        }
    }

    /**
     * Returns the absolute path of a folder on external storage, creating it first if it is
     * missing; compressed images are written there.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory() + "/RalleVik";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    private void compressImages() {

        // Gathers the filled paths in slot order; for example, slots 1 and 3 filled give photos
        // [p1, p3] and photoIndexes [1, 3].
        final ArrayList<String> photos = new ArrayList<>();
        // slot in imagePath for each entry of photos
        final ArrayList<Integer> photoIndexes = new ArrayList<>();
        for (int i = 0; i < imagePath.length; i++) {
            if (!TextUtils.isEmpty(imagePath[i])) {
                photos.add(imagePath[i]);
                photoIndexes.add(i);
            }
        }

        handleImageIndex = 0;
        // Luban calls onSuccess once per output file. Files below the ignoreBy size threshold are
        // skipped by compression.
        Luban.with(this)
                .load(photos)                     // 传人要压缩的图片列表
                .ignoreBy(100)                                  // 忽略不压缩图片的大小
                .setTargetDir(getPath())                        // 设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {

                        // Maps the k-th callback to the k-th gathered photo. With photoIndexes [1,
                        // 3], the first file replaces imagePath[1] and the second replaces
                        // imagePath[3].
                        imagePath[photoIndexes.get(handleImageIndex)] = file.getAbsolutePath();

                        handleImageIndex++;

                        // The upload starts only after the last file arrives, when the count
                        // reaches photos.size().
                        if (handleImageIndex == photos.size()) {
                            startCommitImpl();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure ends the attempt: the wait dialog closes and no
                        // upload is sent.
                        waitDialog.dismiss();
                        Toast.makeText(UploadImageActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                    }
                }).launch();

    }

    private void startCommitImpl() {

        // Builds the form payload: title, content, the stored position, a fixed s12369 of 1, the
        // column id, and desc1 to desc4 for the four captions. A blank caption is sent as ""; for
        // example, a caption only under the second image gives text in desc2 and empty desc1,
        // desc3 and desc4.
        JSONObject jsonObject = new JSONObject();
        String title = inputTitleEditText.getText().toString();

        try {
            jsonObject.put("title", title);
            jsonObject.put("content", inputTextEditText.getText().toString());
            String tempLocation = SharedPrefUtils.getString("location_city", "北京");
            jsonObject.put("position", tempLocation);
            jsonObject.put("s12369", 1);
            jsonObject.put("cid", columnId);
            for (int i = 0; i < uploadText.length; i++) {
                if (!TextUtils.isEmpty(uploadText[i].getText().toString())) {
                    jsonObject.put("desc" + (i + 1), uploadText[i].getText().toString());
                } else {
                    jsonObject.put("desc" + (i + 1), "");
                }
            }
        } catch (Exception exception) {
        }

        // At this point imagePath holds compressed file paths for filled slots and "" or null for
        // empty ones. The reply is delivered through mApiHandler, with onApiUploadImageResult
        // named as the callback.
        Api.uploadImages(jsonObject, imagePath, CommonResult.class, mApiHandler, "onApiUploadImageResult");
    }

    /**
     * An arg1 of 1 means msg.obj holds a CommonResult, and its info text is always shown. Error
     * 200 clears every slot before finishing, so the overridden finish does not warn; error 2
     * clears the stored login data and asks the user to log in again.
     */
    public void onApiUploadImageResult(Message msg) {
        // The wait dialog is closed for every reply, whatever arg1 is.
        waitDialog.dismiss();
        if (msg.arg1 == 1) {
            CommonResult ret = (CommonResult) msg.obj;

            Toast.makeText(UploadImageActivity.this, ret.info, Toast.LENGTH_SHORT).show();

            if (ret.error == 200) {
                for (int i = 0; i < imagePath.length; i++) {
                    imagePath[i] = "";
                }
                UploadImageActivity.this.finish();
            } else if (ret.error == 2) {

                Utils.clearLoginInfo();
                isLogin = false;

                showLoginDialog("您的账号已在其他设备登录，请重新登录");

            }
        }
    }

    @Override
    public void finish() {

        int num = needSelectImageNum();

        // Fewer free slots than the slot count means at least one photo is still chosen, so
        // closing asks for confirmation instead.
        if (num < imagePath.length) {
            showWarnEditDialog("您还未上传选择的图片，是否退出?");
        } else {
            super.finish();
        }
    }

    private void showWarnEditDialog(String dialogContent) {
        final CommonDialog commonDialog = new CommonDialog(UploadImageActivity.this);
        commonDialog.setTitle(dialogContent)
                .setCancleBtn("退出", (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();

                        // Clearing every path first lets the following finish call pass the check
                        // and close the activity.
                        for (int i = 0; i < imagePath.length; i++) {
                            imagePath[i] = "";
                        }

                        UploadImageActivity.this.finish();
                    }
                }))
                .setOkBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消
                        commonDialog.dismiss();
                    }
                });
        commonDialog.show();
    }

    /**
     * Shared login prompt, shown before submitting and after a login conflict. Its login button
     * starts LoginActivity with request code 123, which onActivityResult handles.
     */
    private void showLoginDialog(String dialogContent) {
        final CommonDialog commonDialog = new CommonDialog(UploadImageActivity.this);
        commonDialog.setTitle(dialogContent)
                .setCancleBtn("取消", (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //cancle
                        commonDialog.dismiss();
                    }
                }))
                .setOkBtn("登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //去登陆
                        commonDialog.dismiss();
                        Intent intent = new Intent(UploadImageActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 123);
                    }
                });
        commonDialog.show();
    }
}
