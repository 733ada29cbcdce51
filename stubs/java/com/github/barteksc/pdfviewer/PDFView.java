/*
 * Stand-in for android-pdf-viewer's PDFView, with the 2.x API that vdgb_ui calls: the real
 * renderer needs Android-only native code (PdfiumAndroid), and only a fork with another API is
 * served. It reads the document (bytes or a content Uri), checks that it is a PDF, counts its
 * pages and reports load, render or error to the listeners as the real view does; it draws each
 * page as a blank sheet, not its content.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private int mPageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(() -> bytes);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(() -> {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new IOException("Cannot open " + uri);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        });
    }

    /** Fits the document to the view's width. */
    public void fitToWidth() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        Paint page = new Paint();
        page.setColor(Color.WHITE);
        int margin = getWidth() / 20;
        int pageHeight = (getWidth() - 2 * margin) * 141 / 100;
        for (int i = 0; i < mPageCount; i++) {
            int top = margin + i * (pageHeight + margin);
            canvas.drawRect(margin, top, getWidth() - margin, top + pageHeight, page);
        }
    }


    private interface Source {
        byte[] read() throws IOException;
    }

    public class Configurator {
        private final Source mSource;
        private OnRenderListener mOnRender;
        private OnLoadCompleteListener mOnLoad;
        private OnErrorListener mOnError;

        private Configurator(Source source) {
            mSource = source;
        }

        /**
         * Unlike the library's Configurator, which applies each of these options, this stub
         * ignores every one and just returns itself, so swipe, double tap, start page, password,
         * scroll handle, antialiasing and spacing have no effect.
         */
        public Configurator enableSwipe(boolean enable) { return this; }
        public Configurator swipeHorizontal(boolean horizontal) { return this; }
        public Configurator enableDoubletap(boolean enable) { return this; }
        public Configurator defaultPage(int page) { return this; }
        public Configurator enableAnnotationRendering(boolean enable) { return this; }
        public Configurator password(String password) { return this; }
        public Configurator scrollHandle(ScrollHandle handle) { return this; }
        public Configurator enableAntialiasing(boolean enable) { return this; }
        public Configurator spacing(int spacing) { return this; }

        public Configurator onRender(OnRenderListener listener) {
            mOnRender = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            mOnLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            mOnError = listener;
            return this;
        }

        public void load() {
            // The real view decodes the document off the UI thread, but here reading, checking and
            // counting all run in one task posted to the UI thread.
            post(() -> {
                try {
                    byte[] bytes = mSource.read();
                    String text = bytes == null ? "" : new String(bytes, StandardCharsets.ISO_8859_1);
                    if (!text.startsWith("%PDF-")) {
                        throw new IOException("Not a PDF document");
                    }
                    int pages = 0;
                    // Pages are counted by matching page objects in the raw bytes, not by opening
                    // the document with Pdfium as the real view does.
                    Matcher m = PAGE.matcher(text);
                    while (m.find()) {
                        pages++;
                    }
                    mPageCount = pages;
                } catch (IOException | RuntimeException e) {
                    if (mOnError != null) {
                        mOnError.onError(e);
                    }
                    return;
                }
                invalidate();
                if (mOnLoad != null) {
                    mOnLoad.loadComplete(mPageCount);
                }
                if (mOnRender != null) {
                    mOnRender.onInitiallyRendered(mPageCount, getWidth(), getHeight());
                }
            });
        }
    }
}
