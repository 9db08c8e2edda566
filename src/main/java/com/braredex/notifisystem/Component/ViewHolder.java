/*
 * Caches child-view lookups per parent view, storing a SparseArray keyed by view id in the
 * parent's tag.
 */
package com.braredex.notifisystem.Component;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    public static <T extends View> T get(View view, int id) {
        // The tag must be either null or this SparseArray. Any other tag object throws
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            // A null result from findViewById is stored too. A stored null still reads as missing,
            // so the next call searches again.
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
