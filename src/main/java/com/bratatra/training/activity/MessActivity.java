/*
 * Declares an empty Activity subclass with no behaviour of its own.
 */
package com.bratatra.training.activity;

import android.app.Activity;

public class MessActivity extends Activity {
}
