// Stand-in for the PDF viewer library's default scroll handle (com.github.barteksc.pdfviewer.scroll),
// which no registry here serves. Written from the app's use: new DefaultScrollHandle(activity)
// passed to Configurator.scrollHandle. Shows "page / count" at the view's top-right corner.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

/** A small page-number label laid over the PDFView. */
public class DefaultScrollHandle extends TextView implements ScrollHandle {

    private PDFView pdfView;

    public DefaultScrollHandle(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x88000000);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
    }

    @Override
    public void setupLayout(PDFView view) {
        ViewParent p = getParent();
        if (p instanceof ViewGroup) ((ViewGroup) p).removeView(this);
        pdfView = view;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        view.addView(this, lp);
    }

    @Override
    public void destroyLayout() {
        if (pdfView != null) pdfView.removeView(this);
        pdfView = null;
    }

    @Override
    public void setPageNum(int pageNum) {
        int count = pdfView != null ? pdfView.getPageCount() : 0;
        setText(count > 0 ? pageNum + " / " + count : String.valueOf(pageNum));
    }
}
