// Stand-in for the PDF viewer library's page listener (com.github.barteksc.pdfviewer.listener),
// which no registry here serves. Written from the app's use (Fragment/Legal/LegalPdfFragment).
package com.github.barteksc.pdfviewer.listener;

/** Called when the current page changes (and once after loading); page is 0-based. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
