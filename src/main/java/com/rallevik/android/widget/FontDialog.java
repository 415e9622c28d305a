/*
 * A list dialog whose type picks both the labels shown and the preference key written. Tapping a
 * row stores its position under that key and closes the dialog.
 */
package com.rallevik.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallevik.android.R;
import com.rallevik.android.env.GlobalEnv;
import com.rallevik.android.utils.SharedPrefUtils;

/**
 * Lets the user pick the text size (type 0, stored as "textsize" 0..3) or the traffic mode (type
 * 1, stored as "wifi" 0..2), in the order of SettingsActivity's labels.
 */
public class FontDialog extends CustomDialog {
    /**
     * Row index is the type; within a row, each label's index is the value stored when it is
     * tapped.
     */
    private static final String[][] LABELS = {
            {"小", "中", "大", "特大"},
            {"最佳效果(下载大图)", "较省流量(智能下载)", "极省流量(不下载图)"}};
    private static final String[] KEYS = {"textsize", "wifi"};

    /**
     * Defaults to 0. setType must be called before the first show, because initViews reads it only
     * then and later changes do not rebuild the list.
     */
    private int type = 0;

    public FontDialog(Context context) {
        super(context);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void initViews() {
        ListView listView = (ListView) findViewById(R.id.lv_dialog);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_dialog, LABELS[type]));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as it is; for example, the third label of type 0 writes
                // textsize = 2.
                SharedPrefUtils.setInt(KEYS[type], position);
                // Only the text size change raises the flag; the traffic mode is just stored.
                if (type == 0) {
                    // 新闻列表在下次显示时按新字号重绘.
                    GlobalEnv.SETTING_CHANGE = true;
                }
                closeDialog();
            }
        });
    }
}
