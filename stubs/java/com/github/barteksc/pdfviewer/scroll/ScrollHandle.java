/* Stand-in for android-pdf-viewer 2.x (see PDFView): the scroll handle type the callers pass. */
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
