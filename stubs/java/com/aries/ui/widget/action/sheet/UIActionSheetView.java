// Stand-in for the third-party "UIActionSheetView" bottom action sheet
// (com.aries.ui.widget.action.sheet), which no registry here serves. Written from the app's calls
// only: new UIActionSheetView(context, style), setItems(items, listener), setItemTextColor,
// setCancelColor, show. Built on android.app.AlertDialog with an item list and a cancel button.
package com.aries.ui.widget.action.sheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

/** A list of choices; clicking one closes the sheet and hands its index to the listener. */
public class UIActionSheetView {

    /** Receives the index (0-based) of the clicked item. */
    public interface OnSheetItemListener {
        void onClick(int position);
    }

    private final Context context;
    private CharSequence[] items = new CharSequence[0];
    private OnSheetItemListener listener;
    private final SparseIntArray itemColors = new SparseIntArray();
    private Integer cancelColor;
    private AlertDialog dialog;

    /** style: the look asked for; all styles show the same list. */
    public UIActionSheetView(Context context, int style) {
        this.context = context;
    }

    public UIActionSheetView setItems(CharSequence[] items, OnSheetItemListener listener) {
        this.items = items == null ? new CharSequence[0] : items.clone();
        this.listener = listener;
        return this;
    }

    public UIActionSheetView setItemTextColor(int index, int color) {
        itemColors.put(index, color);
        return this;
    }

    public UIActionSheetView setCancelColor(int color) {
        cancelColor = color;
        applyCancelColor();
        return this;
    }

    public void show() {
        final int defaultColor = Color.BLACK;
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
                android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(itemColors.get(position, defaultColor));
                    ((TextView) v).setGravity(android.view.Gravity.CENTER);
                }
                return v;
            }
        };
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) listener.onClick(which);
            }
        });
        b.setNegativeButton(context.getText(android.R.string.cancel), null);
        dialog = b.create();
        dialog.show();
        applyCancelColor();
    }

    private void applyCancelColor() {
        if (dialog == null || cancelColor == null || !dialog.isShowing()) return;
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null) cancel.setTextColor(cancelColor);
    }
}
