/*
 * Stand-in for androidx's ConstraintLayout, which no registry this project reaches serves: a
 * plain container (children are placed as in a FrameLayout; no constraints are solved).
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
