/*
 * Supplies list rows for Company objects, each with the company name and a follow button whose
 * text, colour and border change with isFocus. The button is tagged with its row position, and one
 * shared click listener reads that tag back and hands it to the FocusClick set by the caller. The
 * adapter only draws the current isFocus value, and nothing here redraws the list when that value
 * changes. setDataSource must be called before the list asks for rows.
 */
package com.rallevik.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevik.android.R;
import com.rallevik.android.api.Company;

import java.util.ArrayList;

public class CompanyAdapter extends BaseAdapter {

    private ArrayList<Company> dataSource = null;

    private Context mContext = null;

    private FocusClick focusClick;

    public CompanyAdapter(Context context)
    {
        this.mContext = context;
    }

    public void setDataSource(ArrayList<Company> dataSource)
    {
        this.dataSource = dataSource;
    }

    public void setFocusClick(FocusClick focusClick)
    {
        this.focusClick = focusClick;
    }

    /**
     * Does nothing when no FocusClick is set; otherwise the tag holds the Integer position set in
     * getView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(focusClick != null)
            {
                int p = (int)view.getTag();
                focusClick.onClick(p);
            }
        }
    };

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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View retView = convertView;

        if(convertView != null)
        {
            retView = convertView;
        }
        else
        {
            retView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_company, null);

            ViewHolder holder = new ViewHolder();
            holder.companyName = (TextView) retView.findViewById(R.id.company_name);
            holder.focusBtn = (TextView)retView.findViewById(R.id.company_focus);
            retView.setTag(holder);
        }

        ViewHolder viewHolder = (ViewHolder)retView.getTag();

        Company company = dataSource.get(position);
        viewHolder.companyName.setText(company.companyName);

        // Only an isFocus of exactly 1 counts as followed, which gives grey text, the unfollow
        // border and the unfollow label. A value of 0 or any other value gets blue text, the
        // follow border and the plain follow label.
        if(company.isFocus == 1)
        {
            viewHolder.focusBtn.setTextColor(Color.parseColor("#666666"));
            viewHolder.focusBtn.setBackground(mContext.getDrawable(R.drawable.company_unfoucs_border));
            viewHolder.focusBtn.setText("取消关注");
        }
        else
        {
            viewHolder.focusBtn.setTextColor(Color.parseColor("#108EE9"));
            viewHolder.focusBtn.setBackground(mContext.getDrawable(R.drawable.company_foucs_border));
            viewHolder.focusBtn.setText("关注");
        }

        // The tag and listener are set on every bind, because a recycled row may have been drawn
        // for another position.
        viewHolder.focusBtn.setTag(position);
        viewHolder.focusBtn.setOnClickListener(onClickListener);

        return retView;
    }

    class ViewHolder
    {
        public TextView companyName;
        public TextView focusBtn;
    }

    public interface FocusClick
    {
        void onClick(int position);
    }
}
