/*
 * Stand-in for Material's Snackbar, which no registry this project reaches serves: the text
 * shows in a bar at the bottom of the given container (the activity's content) for the set time.
 */
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {
    /** Milliseconds, here; any other duration is milliseconds too. */
    public static final int LENGTH_LONG = 2750;

    private final ViewGroup parent;
    private final TextView bar;
    private int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new TextView(parent.getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setPadding(24, 24, 24, 24);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        // The view must itself be a ViewGroup; Material walks up to a suitable parent.
        return new Snackbar((ViewGroup) view, text, duration);
    }

    public Snackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(bar);
            }
        }, duration);
    }
}
