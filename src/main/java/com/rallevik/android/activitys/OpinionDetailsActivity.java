/*
 * Shows one news cluster: a header with its name and time, a list of its news, and a footer pie
 * chart of how many items came from each source. onCreate builds the header and footer from the
 * intent extras and asks for the cluster details. The reply sets the list adapter and fills the
 * chart. Tapping a news row opens its full article by id.
 */
package com.rallevik.android.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.adapters.OpinionDetailsAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.OpinionNewsList;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class OpinionDetailsActivity extends BaseTitleActivity {
    public ListView mListView = null;
    private OpinionDetailsAdapter opinionDetailsAdapter;
    public OpinionNewsList opinionNewsList = null;
    private PieChart mPieChart;
    private int clusterId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("详情");
        // Defaults to 0 when the extra is missing, and that id is still sent to getClusterDetails.
        clusterId = getIntent().getIntExtra("clusterId", 0);
        String clusterName = getIntent().getStringExtra("clusterName");
        String clusterTime = getIntent().getStringExtra("clusterTime");


        View header = LayoutInflater.from(this).inflate(R.layout.layout_opinion_details_header, null);

        TextView title = (TextView) header.findViewById(R.id.header_title);
        title.setText(clusterName);
        TextView header_time = (TextView) header.findViewById(R.id.header_time);
        header_time.setText(clusterTime);
        // The header and footer are added here, before onApiUpdateOpinion sets the adapter, so
        // list positions put the header at 0 and the chart after the last news row.
        mListView.addHeaderView(header);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pie, null);
        mPieChart = (PieChart) view.findViewById(R.id.mPieChart);
        mListView.addFooterView(view);
        mListView.setOnItemClickListener(onItemClickListener);
        Api.getClusterDetails(clusterId, OpinionNewsList.class, mApiHandler, "onApiUpdateOpinion");

    }



    @Override
    protected View initContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.opinion_details_listview, null);
        mListView = (ListView) contentView.findViewById(R.id.listview);

        return contentView;
    }

    /**
     * Sets up the chart's look and then builds one slice per source from its count and name. With
     * percent values on, the labels show shares: counts 3 and 1 appear as 75% and 25%. Any
     * exception is printed and swallowed, so a bad sources list leaves the chart unfilled while
     * the list still shows.
     */
    private void updateFooterView() {
        try {
            mPieChart.setUsePercentValues(true);
            mPieChart.getDescription().setEnabled(false);
            mPieChart.setExtraOffsets(5, 10, 5, 5);

            mPieChart.setDragDecelerationFrictionCoef(0.95f);

            mPieChart.setDrawHoleEnabled(false);
            mPieChart.setHoleColor(Color.WHITE);

            mPieChart.setTransparentCircleColor(Color.WHITE);
            mPieChart.setTransparentCircleAlpha(110);

            mPieChart.setHoleRadius(58f);
            mPieChart.setTransparentCircleRadius(61f);

            mPieChart.setDrawCenterText(true);

            mPieChart.setRotationAngle(0);
            // enable rotation of the chart by touch
            mPieChart.setRotationEnabled(true);
            mPieChart.setHighlightPerTapEnabled(true);


            ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
            for (int i = 0; i < opinionNewsList.sources.size(); i++) {
                entries.add(new PieEntry(opinionNewsList.sources.get(i).count, opinionNewsList.sources.get(i).name));
            }
            setData(entries);

            // Slices grow vertically over 1400 ms with ease-in-out.
            mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);


            Legend l = mPieChart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.VERTICAL);
            l.setDrawInside(false);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(0f);
            l.setYOffset(0f);

            // entry label styling
            mPieChart.setEntryLabelColor(Color.WHITE);
            mPieChart.setEntryLabelTextSize(12f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private SpannableString generateCenterSpannableText() {
        SpannableString s = new SpannableString("王某人程序员\n我仿佛听到有人说我帅");
        return s;
    }

    /**
     * The colours from several templates are joined into one list; the data set reuses them in
     * turn, so with more sources than colours the colours repeat.
     */
    private void setData(ArrayList<PieEntry> entries) {
        PieDataSet dataSet = new PieDataSet(entries, "来源渠道");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // 添加颜色
        ArrayList<Integer> colors = new ArrayList<>();
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        mPieChart.setData(data);

        // Clears any slice left highlighted from earlier data before redrawing.
        mPieChart.highlightValues(null);
        mPieChart.invalidate();
    }

    /**
     * Only arg1 == 1 counts as success; otherwise opinionNewsList stays null, the list shows just
     * header and footer, and row taps are ignored.
     */
    public void onApiUpdateOpinion(Message message) {
        if (message.arg1 == 1) {
            opinionNewsList = (OpinionNewsList) message.obj;
            opinionDetailsAdapter = new OpinionDetailsAdapter(this);
            opinionDetailsAdapter.setDataSource(opinionNewsList.datas);

            mListView.setAdapter(opinionDetailsAdapter);


            updateFooterView();

            opinionDetailsAdapter.notifyDataSetChanged();
        }
    }



    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Skip the header row
            position = position - 1;
            // Ignore taps on the header, the pie chart footer, or before data is loaded
            if (opinionNewsList == null || position < 0 || position >= opinionNewsList.datas.size()) {
                return;
            }
            Intent intent = new Intent(OpinionDetailsActivity.this, OpinionNewsDetailsActivity.class);
            // The row's newsid is passed on as documentId for the article screen.
            intent.putExtra("documentId", opinionNewsList.datas.get(position).newsid);
            startActivity(intent);
        }
    };
}
