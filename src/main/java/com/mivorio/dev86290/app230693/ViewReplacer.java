/*
 * Swaps a view for a newly inflated layout at the same position in its parent. It returns the new
 * view, or null when the view is null or no inflater is available.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {

    public static View replaceView(View view, int replacingLayoutId) {
        if (view != null) {

            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // The view must have a ViewGroup parent. Inflating against that parent without
                // attaching gives layout params from it, and adding at the saved index keeps the
                // sibling order.
                ViewGroup parent = (ViewGroup) view.getParent();
                int index = parent.indexOfChild(view);
                parent.removeView(view);

                view = inflater.inflate(replacingLayoutId, parent, false);
                parent.addView(view, index);
                return view;
            }

        }
        return null;
    }
}
