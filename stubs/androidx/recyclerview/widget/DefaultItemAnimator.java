/*
 * Stand-in for androidx's DefaultItemAnimator (see RecyclerView here): rows are not animated.
 */
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
