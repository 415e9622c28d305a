/*
 * Shows the channel menus fetched from Api.getChannelMenus and marks the one whose cid came in the
 * intent. A tap returns that menu's cid and cname to the caller with result code 1 and closes the
 * screen. initContentView builds the list and adapter, and onApiMenuUpdate fills the shared
 * dataList and refreshes that adapter.
 */
package com.rallevik.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.Menus;

import java.util.ArrayList;

public class SelectColumnActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Id of the currently chosen column, compared with each row's cid to show the check mark.
     */
    private String cid = "";
    private ArrayList<Menus.Menu> dataList = new ArrayList<>();

    private MyAdapter myAdapter = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("选择栏目");
        cid = getIntent().getStringExtra("cid");

        // The reply arrives on onApiMenuUpdate, the method name given here.
        Api.getChannelMenus("21", Menus.class, mApiHandler, "onApiMenuUpdate");
    }

    @Override
    protected View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.layout_listview, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);

        return view;
    }

    public void onApiMenuUpdate(Message message) {
        if (message.arg1 == 1) {
            Menus menus = (Menus) message.obj;
            // Appends to dataList rather than replacing it.
            dataList.addAll(menus.menuList);
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Menus.Menu menu = dataList.get(position);

        Intent intent = new Intent();
        intent.putExtra("cid", menu.cid);
        intent.putExtra("cname", menu.cname);
        // Result code 1 and the cid and cname extras are what the caller receives.
        setResult(1, intent);
        finish();
    }


    /**
     * Keeps a row's views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView mTitle;
        public ImageView mSelected;
    }


    class MyAdapter extends BaseAdapter {

        public MyAdapter() {

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflates a row only when no recycled view is offered; otherwise the holder
                // stored in the tag is reused.
                convertView = LayoutInflater.from(SelectColumnActivity.this).inflate(R.layout.layout_listview_item, null);

                viewHolder.mTitle = (TextView) convertView.findViewById(R.id.listview_item_title);
                viewHolder.mSelected = (ImageView) convertView.findViewById(R.id.listview_item_selected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Menus.Menu menu = dataList.get(position);

            viewHolder.mTitle.setText(menu.cname);
            // Visibility is set in both branches because a recycled row may still show the mark
            // from an earlier position. INVISIBLE keeps the row layout unchanged.
            if (cid.equals(menu.cid)) {
                viewHolder.mSelected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mSelected.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }


    }

}
