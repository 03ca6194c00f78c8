// Stand-in for the cloud's feedback thread: a dialog to type feedback, saved as a "Feedback"
// object (field "content") in the cloud replacement.
package com.avos.avoscloud.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /**
     * Unlike the cloud SDK, which opens its own feedback-thread activity, this only shows a dialog
     * on the given context, and a failed save is just logged, with nothing shown.
     */
    public void startDefaultThreadActivity() {
        final EditText editText = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("反馈意见")
                .setView(editText)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AVObject feedback = new AVObject("Feedback");
                        feedback.put("content", editText.getText().toString());
                        feedback.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    Toast.makeText(context, "反馈已发送", Toast.LENGTH_SHORT).show();
                                } else {
                                    Log.e("FeedbackAgent", e.getMessage() + "");
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
