/*
 * Shows four section fragments in main_container, one at a time, switched by a row of text tabs.
 * Each tab calls showSection with its 1-based number. showSection replaces the fragment, then
 * onSectionAttached stores the number in mSection, sets the action bar title and recolours the
 * tabs. mSection is saved, so after recreation only the title and tab colours are redone, while
 * the fragment manager restores the fragment. Section numbers run 1 to 4 and index TAB_IDS and
 * TITLES at number - 1.
 */
package com.bratatra.training.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bratatra.training.R;
import com.bratatra.training.activity.AnswerAnnalFragment;
import com.bratatra.training.activity.CompanyTrainingFragment;
import com.bratatra.training.activity.MyFragment;
import com.bratatra.training.activity.SelectedTrainingFragment;

/**
 * The launcher: the four sections (1 首页, 2 company training, 3 answer records, 4 me) shown one at
 * a time in main_container and switched by the tab bar under it.
 */
public class MainActivity extends FragmentActivity {

    private static final String STATE_SECTION = "section";
    /**
     * TAB_IDS and TITLES are parallel: entry i is the view and title of section i + 1.
     */
    private static final int[] TAB_IDS = { R.id.main_tab_section1, R.id.main_tab_section2,
            R.id.main_tab_section3, R.id.main_tab_section4 };
    private static final int[] TITLES = { R.string.title_section1, R.string.title_section2,
            R.string.title_section3, R.string.title_section4 };

    /**
     * The section now shown, 1 to 4; saved in onSaveInstanceState.
     */
    private int mSection;

    View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < TAB_IDS.length; i++) {
                // The tab ids are distinct, so at most one matches. Clicking the current tab still
                // replaces its fragment with a fresh one.
                if (TAB_IDS[i] == v.getId()) {
                    showSection(i + 1);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            TextView tab = (TextView) findViewById(TAB_IDS[i]);
            tab.setText(TITLES[i]);
            tab.setOnClickListener(tabListener);
        }
        // After a restart the fragment manager brings the shown section back by itself.
        if (savedInstanceState == null) {
            showSection(1);
        } else {
            // A missing saved value falls back to section 1.
            onSectionAttached(savedInstanceState.getInt(STATE_SECTION, 1));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SECTION, mSection);
    }

    /**
     * Replaces the shown section with a new fragment made by its newInstance(section).
     */
    private void showSection(int section) {
        Fragment fragment;
        // Any number outside 2 to 4 builds section 1's fragment, but onSectionAttached still
        // indexes TITLES with number - 1, so callers must pass 1 to 4.
        switch (section) {
            case 2:
                fragment = CompanyTrainingFragment.newInstance(section);
                break;
            case 3:
                fragment = AnswerAnnalFragment.newInstance(section);
                break;
            case 4:
                fragment = MyFragment.newInstance(section);
                break;
            default:
                fragment = SelectedTrainingFragment.newInstance(section);
                break;
        }
        // commit only schedules the replacement, so the title and tabs below change before the new
        // fragment is in place.
        getFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        onSectionAttached(section);
    }

    /**
     * Sets the action bar's title to the section's title and marks its tab.
     */
    public void onSectionAttached(int number) {
        mSection = number;
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(TITLES[number - 1]);
        }
        // Every tab is recoloured on each call, so the last section's highlight is cleared: the
        // chosen tab turns light_blue and the rest black.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(
                    i == number - 1 ? R.color.light_blue : android.R.color.black));
        }
    }
}
