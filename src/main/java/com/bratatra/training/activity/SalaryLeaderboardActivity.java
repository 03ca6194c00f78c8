/*
 * Hosts the three rank fragments in a ViewPager, titled from a string array. FragmentPagerAdapter
 * asks getItem for each page's fragment and passes it the page's position. The page first shown
 * comes from the intent's "pager" extra, and a missing extra opens page 0.
 */
package com.bratatra.training.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.bratatra.training.R;

/**
 * The three rank lists (0 salary, 1 question count, 2 correct rate) in a ViewPager, opened at the
 * page the "pager" extra gives.
 */
public class SalaryLeaderboardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_leaderboard);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        initSystemBar(container);

        // The array is final so the anonymous adapter can read it. getPageTitle indexes it by
        // position, so it needs at least three entries.
        final String[] titles = getResources().getStringArray(R.array.screen_leaderboard_titles);
        ViewPager viewPager = (ViewPager) findViewById(R.id.leaderboard_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 1 or 2 falls to the salary list. With getCount fixed at
                // 3, that default is only reached for page 0.
                switch (position) {
                    case 1:
                        return QuestionSumRankFragment.newInstance(position);
                    case 2:
                        return CorrectReateRankFragment.newInstance(position);
                    default:
                        return SalaryRankFragment.newInstance(position);
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        viewPager.setCurrentItem(getIntent().getIntExtra("pager", 0));
    }
}
