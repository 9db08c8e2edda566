// Stand-in for the PDF viewer library's scroll-handle contract (com.github.barteksc.pdfviewer.scroll),
// which no registry here serves. Shape chosen for the stand-in PDFView; the app only passes a
// DefaultScrollHandle to Configurator.scrollHandle.
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

/** An overlay that a PDFView attaches and keeps informed of the current page. */
public interface ScrollHandle {
    /** Attach to the view (called when the document has loaded). */
    void setupLayout(PDFView pdfView);

    /** Detach from the view. */
    void destroyLayout();

    /** The current page, 1-based. */
    void setPageNum(int pageNum);
}
