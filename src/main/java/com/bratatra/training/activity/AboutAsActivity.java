/*
 * Shows a static about page: the first paragraph carries a tappable link span over the site
 * address, the second is plain text, and the container layout is handed to the shared system-bar
 * setup.
 */
package com.bratatra.training.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratatra.training.R;

public class AboutAsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        initSystemBar();
        initView();
    }

    private void initView() {
        TextView text01 = (TextView) findViewById(R.id.about_us_textview01);
        TextView text02 = (TextView) findViewById(R.id.about_us_textview02);

        // The span offsets set just below are char positions in this exact string (end exclusive),
        // so editing any text before or inside the address shifts which characters the link
        // covers.
        SpannableString sp = new SpannableString("    示例在线教育咨询中心（www.dev.example）是新一代的互联网技术人才职业成长平台，包含了在线编程评测、互联网数据挖掘、大数据分析等核心技术。");
        // Make the site address inside the parentheses clickable
        sp.setSpan(new URLSpan("http://www.dev.example"), 15, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text01.setText(sp);
        // Without LinkMovementMethod the URLSpan is still drawn, but taps on it do nothing.
        text01.setMovementMethod(LinkMovementMethod.getInstance());

        text02.setText("    我们可以使企业在很短时间内识别一个技术人员的技术水平以及技术素养，从而省时省力的搭建和评估技术团队。");

    }

    private void initSystemBar() {
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        initSystemBar(container);
    }
}
