package com.rallevik.android.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.CommonResult;
import com.rallevik.android.api.Info;
import com.rallevik.android.cache.DataCache;
import com.rallevik.android.glid.GlideCatchUtil;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.widget.FontDialog;

public class SettingsActivity extends BaseTitleActivity implements View.OnClickListener {

    private LinearLayout exitBtn;
    private RelativeLayout fontBtn;
    private RelativeLayout wifiBtn;
    private FontDialog fontDialog = null;
    private FontDialog wifiDialog = null;
    private TextView textSizeView;
    private TextView wifiView;
    private TextView cacheView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("设置");

        // exitBtn is assigned in initContentView, so this check must run after that. Without a
        // stored login token the logout row is hidden but keeps its space.
        String token = SharedPrefUtils.getString("login_token", "");
        if (TextUtils.isEmpty(token)) {
            exitBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_settings, null);

        exitBtn = (LinearLayout) view.findViewById(R.id.settings_exit);
        exitBtn.setOnClickListener(this);

        fontBtn = (RelativeLayout) view.findViewById(R.id.settings_textsize);
        fontBtn.setOnClickListener(this);

        wifiBtn = (RelativeLayout) view.findViewById(R.id.settings_wifi);
        wifiBtn.setOnClickListener(this);

        textSizeView = (TextView) view.findViewById(R.id.settings_textsize_info);

        wifiView = (TextView) view.findViewById(R.id.settings_wifi_info);

        cacheView = (TextView) view.findViewById(R.id.settings_cache_size);

        //通用
        view.findViewById(R.id.settings_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.settings_aboutus).setOnClickListener(this);
        view.findViewById(R.id.settings_service).setOnClickListener(this);
        view.findViewById(R.id.settings_offical_website).setOnClickListener(this);
        view.findViewById(R.id.settings_copyright).setOnClickListener(this);
        view.findViewById(R.id.settings_feedback).setOnClickListener(this);

        updateView();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_exit: {
                Api.logout(CommonResult.class, mApiHandler, "onApiLogout");
            }
            break;
            case R.id.settings_textsize: {
                // Built on the first tap and reused. Type 0 selects the text-size options; type 1
                // below selects the data-use options.
                if (fontDialog == null) {
                    fontDialog = new FontDialog(SettingsActivity.this);
                    fontDialog.setType(0);//字体大小
                    fontDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Refreshes the labels so the new choice shows as soon as the dialog
                            // closes.
                            updateView();
                        }
                    });
                }

                fontDialog.show();
            }
            break;
            case R.id.settings_wifi: {
                if (wifiDialog == null) {
                    wifiDialog = new FontDialog(SettingsActivity.this);
                    wifiDialog.setType(1);//流量选项
                    wifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            updateView();
                        }
                    });
                }
                wifiDialog.show();
            }
            break;
            case R.id.settings_clear_cache: {
                // Both caches are cleared before the size is read again, so the label shows the
                // emptied size.
                GlideCatchUtil.getInstance().clearCacheDiskSelf();
                DataCache.clearCache();

                Toast.makeText(SettingsActivity.this, "清除完毕", Toast.LENGTH_LONG).show();
                cacheView.setText(GlideCatchUtil.getInstance().getCacheSize());
            }
            break;
            case R.id.settings_aboutus: {
                Api.getAboutus(Info.class, mApiHandler, "onApiGetInfoAboutus");
            }
            break;
            case R.id.settings_service: {
                Api.getProtool(Info.class, mApiHandler, "onApiGetProtool");
            }
            break;
            case R.id.settings_offical_website: {
                Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.portal.example");
                intent.putExtra("title", "官方网站");
                startActivity(intent);
            }
            break;
            case R.id.settings_copyright: {
                Api.getCopyRight(Info.class, mApiHandler, "onApiGetCopyRight");
            }
            break;
            case R.id.settings_feedback: {
                Intent intent = new Intent(SettingsActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * On success, shows the server message, removes the four stored login keys and returns result
     * code 1 to the caller before finishing.
     */
    public void onApiLogout(Message msg) {
        if (msg.arg1 == 1) {
            final CommonResult commonResult = (CommonResult) msg.obj;
            Toast.makeText(SettingsActivity.this, commonResult.info, Toast.LENGTH_SHORT).show();
            SharedPrefUtils.removeKey("login_username");
            SharedPrefUtils.removeKey("login_token");
            SharedPrefUtils.removeKey("login_uid");
            SharedPrefUtils.removeKey("login_avatar");

            setResult(1);
            finish();
        }
    }

    public void onApiGetInfoAboutus(Message msg) {
        if (msg.arg1 == 1) {
            Info info = (Info) msg.obj;
            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
            // The Info payload's info field is used as the page URL.
            intent.putExtra("url", info.info);
            intent.putExtra("title", "关于我们");
            startActivity(intent);
        }
    }

    public void onApiGetProtool(Message msg) {
        if (msg.arg1 == 1) {
            Info info = (Info) msg.obj;
            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent.putExtra("url", info.info);
            intent.putExtra("title", "服务协议");
            startActivity(intent);
        }
    }

    public void onApiGetCopyRight(Message msg) {
        if (msg.arg1 == 1) {
            Info info = (Info) msg.obj;
            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent.putExtra("url", info.info);
            intent.putExtra("title", "版权信息");
            startActivity(intent);
        }
    }

    /**
     * Reads the stored preferences and sets each label. Missing keys default to 1, which shows
     * medium text and the smart-download choice. Values outside the switch cases leave the label
     * unchanged.
     */
    private void updateView() {
        int textsize = SharedPrefUtils.getInt("textsize", 1);
        switch (textsize) {
            case 0://小
                textSizeView.setText("小");
                break;
            case 1://中
                textSizeView.setText("中");
                break;
            case 2://大
                textSizeView.setText("大");
                break;
            case 3:
                textSizeView.setText("特大");
            default:
                break;
        }
        // Stored data-use option: 0 downloads full images, 1 downloads smartly, 2 downloads no
        // images, matching the label strings below.
        int wifi = SharedPrefUtils.getInt("wifi", 1);
        switch (wifi) {
            case 0:
                wifiView.setText("最佳效果(下载大图)");
                break;
            case 1:
                wifiView.setText("较省流量(智能下载)");
                break;
            case 2:
                wifiView.setText("极省流量(不下载图)");
                break;
            default:
                break;
        }
        cacheView.setText(GlideCatchUtil.getInstance().getCacheSize());
    }
}
