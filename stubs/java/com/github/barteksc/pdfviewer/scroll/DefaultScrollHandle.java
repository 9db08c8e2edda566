// Stand-in for the PDF viewer library's default scroll handle (com.github.barteksc.pdfviewer.scroll),
// which no registry here serves. Written from the app's use: new DefaultScrollHandle(activity)
// passed to Configurator.scrollHandle. Shows "page / count" above the pages.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.TextView;

/** The page-number label of a PDFView. */
public class DefaultScrollHandle extends TextView {

    public DefaultScrollHandle(Context context) {
        super(context);
    }

    public void setPageNum(int page, int count) {
        setText(page + " / " + count);
    }
}
