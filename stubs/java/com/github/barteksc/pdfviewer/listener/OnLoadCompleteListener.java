// Stand-in for the PDF viewer library's load listener (com.github.barteksc.pdfviewer.listener),
// which no registry here serves. Written from the app's use (Fragment/Legal/LegalPdfFragment).
package com.github.barteksc.pdfviewer.listener;

/** Called once the document is opened, with its page count. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
