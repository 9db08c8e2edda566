// Stand-in for the PDF viewer library's error listener (com.github.barteksc.pdfviewer.listener),
// which no registry here serves. Receives load failures of the stand-in PDFView.
package com.github.barteksc.pdfviewer.listener;

/** Called when the document cannot be loaded (missing asset, unreadable or page-less PDF). */
public interface OnErrorListener {
    void onError(Throwable t);
}
