/*
 * Supplies grid cells for a list of ZhuanbaoCity objects, each showing the city name and a small
 * dot whose visibility and colour come from the city's focusStatus. The caller must hand over the
 * list through setDataSource before the adapter is attached, because getCount and getView read it
 * directly. The adapter keeps that same list reference, so later edits to it show up on the next
 * redraw. Each cell caches its name view and dot in a ViewHolder stored as the view's tag.
 */
package com.rallevik.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevik.android.R;
import com.rallevik.android.api.ZhuanbaoCity;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

    /**
     * Null until setDataSource runs, and shared with the caller rather than copied.
     */
    private ArrayList<ZhuanbaoCity> dataSource = null;

    private Context mContext;

    public CityAdapter(Context context)
    {
        this.mContext = context;
    }

    public void setDataSource(ArrayList<ZhuanbaoCity> dataSource)
    {
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        return this.dataSource.size();
    }

    @Override
    public Object getItem(int i) {
        return this.dataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View retView = convertView;

        // A recycled cell already carries its ViewHolder tag, so only a freshly inflated cell
        // needs its child views looked up.
        if(convertView != null)
        {
            retView = convertView;
        }
        else
        {
            retView = LayoutInflater.from(this.mContext).inflate(R.layout.gridview_province, null);

            ViewHolder holder = new ViewHolder();
            holder.cityName = (TextView)retView.findViewById(R.id.gridview_province_name);
            holder.dot = retView.findViewById(R.id.gridview_province_dot);
            retView.setTag(holder);
        }

        ViewHolder viewHolder = (ViewHolder)retView.getTag();

        ZhuanbaoCity zhuanbao = dataSource.get(position);

        viewHolder.cityName.setText(zhuanbao.cityName);

        // Status 0 hides the dot but keeps its space, 1 and 3 share the green drawable, and 2 and
        // 4 share the red one.
        if(zhuanbao.focusStatus == 0)
        {
            viewHolder.dot.setVisibility(View.INVISIBLE);
        }
        else if(zhuanbao.focusStatus == 1 || zhuanbao.focusStatus == 3)
        {
            viewHolder.dot.setVisibility(View.VISIBLE);
            viewHolder.dot.setBackground(mContext.getDrawable(R.drawable.city_dot_green));
        }
        else if(zhuanbao.focusStatus == 2 || zhuanbao.focusStatus == 4)
        {
            viewHolder.dot.setVisibility(View.VISIBLE);
            viewHolder.dot.setBackground(mContext.getDrawable(R.drawable.city_dot_red));
        }

        return retView;
    }

    class ViewHolder
    {
        public TextView cityName;
        public View dot;
    }
}
