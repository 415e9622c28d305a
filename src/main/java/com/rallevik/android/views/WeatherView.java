/*
 * Shows a city name with its index value and a text line taken from a Weather object.
 */
package com.rallevik.android.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevik.android.R;
import com.rallevik.android.api.Weather;

public class WeatherView extends LinearLayout {
    private TextView cityZhishu;
    private TextView wenzi;

    public WeatherView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.weather_layout, this);
        cityZhishu = (TextView) findViewById(R.id.weather_city);
        wenzi = (TextView) findViewById(R.id.wenzi);
    }

    public void update(Weather weather) {
        // An empty city name hides only wenzi; cityZhishu keeps whatever text it showed before. A
        // null weather throws here.
        if (!TextUtils.isEmpty(weather.cityname)) {
            wenzi.setVisibility(VISIBLE);
            // The two parts are joined with a colon, so a null zhishu shows as "null".
            cityZhishu.setText(weather.cityname + ":" + weather.zhishu);
            wenzi.setText(weather.wenzi);
        } else {
            // INVISIBLE keeps the line's space in the layout.
            wenzi.setVisibility(INVISIBLE);
        }
    }
}
