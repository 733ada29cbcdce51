/* Stand-in for android-pdf-viewer 2.x (see PDFView): called when the document cannot be read. */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
