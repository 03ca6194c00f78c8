/*
 * Hosts two tabs in a child container: button1 shows WrongQuestionNoteFragment and button2 shows
 * TrainingHistoryFragment. Each click replaces whatever sits in id_content with a new instance of
 * the chosen fragment. The click also recolors the two underline views and button texts so the
 * active tab is light blue and the other is white or black. onCreateView inflates the layout,
 * wires both buttons to the shared listener and commits the first tab as the starting content.
 */
package com.bratatra.training.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratatra.training.R;

import java.util.HashMap;
import java.util.List;

public class AnswerAnnalFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private Button button1;
    private Button button2;
    private List<HashMap<String, Object>> list;
    private ImageView failImageView;
    private TextView failTextView;
    private LinearLayout linearLayout;
    private View viewLine1;
    private View viewLine2;

    private float x_temp01 = 0;
    private float x_temp02 = 0;
    private float y_temp01 = 0;
    private float y_temp02 = 0;

    /**
     * Shared by both buttons and switched on view id. A new child fragment is created and swapped
     * in on every click, even when that tab is already showing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            switch (v.getId()) {
                case R.id.button1:
                    WrongQuestionNoteFragment wrongQuestionNoteFragment = new WrongQuestionNoteFragment();
                    transaction.replace(R.id.id_content, wrongQuestionNoteFragment);
                    viewLine1.setBackgroundColor(getResources().getColor(R.color.light_blue));
                    viewLine2.setBackgroundColor(getResources().getColor(R.color.white));
                    button1.setTextColor(getResources().getColor(R.color.light_blue));
                    button2.setTextColor(getResources().getColor(android.R.color.black));
                    break;
                case R.id.button2:
                    TrainingHistoryFragment trainingHistoryFragment = new TrainingHistoryFragment();
                    transaction.replace(R.id.id_content, trainingHistoryFragment);
                    viewLine2.setBackgroundColor(getResources().getColor(R.color.light_blue));
                    viewLine1.setBackgroundColor(getResources().getColor(R.color.white));
                    button2.setTextColor(getResources().getColor(R.color.light_blue));
                    button1.setTextColor(getResources().getColor(android.R.color.black));
                    break;

            }
            // Runs for any id; a click from some other view would commit an empty transaction.
            transaction.commit();
        }
    };

    /**
     * Stores the section number under ARG_SECTION_NUMBER in the arguments Bundle.
     */
    public static AnswerAnnalFragment newInstance(int sectionNumber) {
        AnswerAnnalFragment fragment = new AnswerAnnalFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        args.putInt("num", sectionNumber);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ranking, container, false);
        button1 = (Button) rootView.findViewById(R.id.button1);
        button2 = (Button) rootView.findViewById(R.id.button2);

        button1.setOnClickListener(listener);
        button2.setOnClickListener(listener);
        viewLine1 = rootView.findViewById(R.id.view_line_1);
        viewLine2 = rootView.findViewById(R.id.view_line_2);

        // Starting state matches the button1 branch of the listener, except the button text
        // colors, which are left as the layout defines them.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        WrongQuestionNoteFragment wrongQuestionNoteFragment = new WrongQuestionNoteFragment();
        transaction.replace(R.id.id_content, wrongQuestionNoteFragment);
        viewLine1.setBackgroundColor(getResources().getColor(R.color.light_blue));
        viewLine2.setBackgroundColor(getResources().getColor(R.color.white));
        transaction.commit();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
