/* Stand-in for android-pdf-viewer 2.x (see PDFView): called when the document is first drawn. */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
