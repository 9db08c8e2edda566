// Stand-in for the PDF viewer library's view (com.github.barteksc.pdfviewer.PDFView), which no
// registry here serves. Written from the app's use (Fragment/Legal/LegalPdfFragment and its layout):
// a View inflatable from XML (Context, AttributeSet) with fromAsset(name) returning a Configurator
// (defaultPage, enableSwipe, swipeHorizontal, onPageChange, enableAnnotationRendering, onLoad,
// onError, scrollHandle, load). The page count is read from the PDF bytes in Java
// (PdfPageCounter); pages are drawn with android.graphics.pdf.PdfRenderer when it works, otherwise
// they stay blank. Pages are laid out vertically in a ScrollView.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/** Shows a PDF document as a vertical list of pages. */
public class PDFView extends FrameLayout {

    private static final String TAG = "PDFView";
    private static final float DEFAULT_RATIO = 11f / 8.5f; // height / width of a letter page
    private static final int MAX_RENDER_WIDTH = 1440;

    private final ScrollView scroller;
    private final LinearLayout column;

    private int pageCount;
    private int currentPage = -1;
    private float[] ratios = new float[0];
    private Bitmap[] bitmaps = new Bitmap[0];

    private OnPageChangeListener onPageChangeListener;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnErrorListener onErrorListener;
    private ScrollHandle scrollHandle;
    private boolean swipeEnabled = true;
    private boolean swipeHorizontal;
    private boolean annotationRendering;
    private boolean recycled = true;

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private File tempFile;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        scroller = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                onScrolled();
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return swipeEnabled && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return swipeEnabled && super.onTouchEvent(ev);
            }
        };
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        scroller.addView(column, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public PDFView(Context context) {
        this(context, null);
    }

    /** Starts configuring a document read from the app's assets. */
    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName, null);
    }

    /** Starts configuring a document given as bytes. */
    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(null, bytes);
    }

    /** Page count of the loaded document, 0 before loading or after a failure. */
    public int getPageCount() {
        return pageCount;
    }

    /** Current page, 0-based. */
    public int getCurrentPage() {
        return Math.max(currentPage, 0);
    }

    public boolean isRecycled() {
        return recycled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public boolean isSwipeVertical() {
        return !swipeHorizontal;
    }

    /** Scrolls to a page (0-based) and reports the change. */
    public void jumpTo(int page) {
        if (pageCount <= 0) return;
        final int p = clamp(page, 0, pageCount - 1);
        View child = column.getChildAt(p);
        if (child != null) scroller.scrollTo(0, child.getTop());
        setCurrentPage(p);
        renderAround(p);
    }

    /** Releases the document; the view shows nothing until the next load. */
    public void recycle() {
        closeRenderer();
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) bitmaps[i].recycle();
        }
        bitmaps = new Bitmap[0];
        column.removeAllViews();
        if (scrollHandle != null) scrollHandle.destroyLayout();
        scrollHandle = null;
        pageCount = 0;
        currentPage = -1;
        ratios = new float[0];
        recycled = true;
    }

    /** Frees the page bitmaps and the renderer; the page count and listeners stay. */
    @Override
    protected void onDetachedFromWindow() {
        closeRenderer();
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) {
                View v = column.getChildAt(i);
                if (v instanceof ImageView) ((ImageView) v).setImageDrawable(null);
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
            sizePages(w);
            post(new Runnable() {
                @Override
                public void run() {
                    if (pageCount > 0) renderAround(getCurrentPage());
                }
            });
        }
    }

    // ------------------------------------------------------------------------------------------

    private void load(Configurator c) {
        recycle();
        onPageChangeListener = c.onPageChange;
        onLoadCompleteListener = c.onLoad;
        onErrorListener = c.onError;
        swipeEnabled = c.enableSwipe;
        swipeHorizontal = c.swipeHorizontal;
        annotationRendering = c.annotationRendering;

        byte[] bytes;
        int count;
        try {
            bytes = c.bytes != null ? c.bytes : readAsset(c.assetName);
            count = PdfPageCounter.countPages(bytes);
        } catch (IOException | RuntimeException e) {
            fail(e);
            return;
        }
        openRenderer(bytes, count);

        pageCount = count;
        recycled = false;
        ratios = new float[count];
        bitmaps = new Bitmap[count];
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ratios[i] = pageRatio(i);
            ImageView iv = new ImageView(getContext());
            iv.setBackgroundColor(Color.WHITE);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = gap;
            column.addView(iv, lp);
        }
        sizePages(getWidth());

        scrollHandle = c.scrollHandle;
        if (scrollHandle != null) scrollHandle.setupLayout(this);

        if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(count);
        final int first = clamp(c.defaultPage, 0, count - 1);
        setCurrentPage(first);
        post(new Runnable() {
            @Override
            public void run() {
                if (pageCount > 0) jumpTo(first);
            }
        });
    }

    private void fail(Throwable t) {
        pageCount = 0;
        if (onErrorListener != null) {
            onErrorListener.onError(t);
        } else {
            Log.e(TAG, "cannot load PDF", t);
        }
    }

    private byte[] readAsset(String name) throws IOException {
        if (name == null) throw new IOException("no asset name");
        InputStream in = getContext().getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int k;
            while ((k = in.read(buf)) > 0) out.write(buf, 0, k);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Opens PdfRenderer on a temporary copy; leaves it null when the platform cannot render. */
    private void openRenderer(byte[] bytes, int count) {
        try {
            File dir = getContext().getCacheDir();
            tempFile = new File(dir, "pdfview-" + UUID.randomUUID() + ".pdf");
            FileOutputStream out = new FileOutputStream(tempFile);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            descriptor = ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            if (renderer.getPageCount() != count) {
                throw new IOException("renderer sees " + renderer.getPageCount() + " pages, expected " + count);
            }
        } catch (Throwable t) {
            Log.d(TAG, "page drawing unavailable: " + t);
            closeRenderer();
        }
    }

    private void closeRenderer() {
        try {
            if (renderer != null) renderer.close();
        } catch (Throwable ignored) {
            // already closed or never opened natively
        }
        renderer = null;
        try {
            if (descriptor != null) descriptor.close();
        } catch (Throwable ignored) {
            // nothing to do
        }
        descriptor = null;
        if (tempFile != null && !tempFile.delete()) tempFile.deleteOnExit();
        tempFile = null;
    }

    private float pageRatio(int i) {
        if (renderer == null) return DEFAULT_RATIO;
        try {
            PdfRenderer.Page page = renderer.openPage(i);
            try {
                if (page.getWidth() > 0 && page.getHeight() > 0) return page.getHeight() / (float) page.getWidth();
            } finally {
                page.close();
            }
        } catch (Throwable t) {
            Log.d(TAG, "page size unavailable: " + t);
        }
        return DEFAULT_RATIO;
    }

    private void sizePages(int width) {
        if (width <= 0) return;
        for (int i = 0; i < column.getChildCount() && i < ratios.length; i++) {
            View v = column.getChildAt(i);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = Math.round(width * ratios[i]);
            v.setLayoutParams(lp);
        }
    }

    private void onScrolled() {
        if (pageCount <= 0) return;
        int y = scroller.getScrollY() + scroller.getHeight() / 2;
        int page = 0;
        for (int i = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i).getTop() <= y) page = i;
            else break;
        }
        setCurrentPage(page);
        renderAround(page);
    }

    private void setCurrentPage(int page) {
        if (page == currentPage) return;
        currentPage = page;
        if (scrollHandle != null) scrollHandle.setPageNum(page + 1);
        if (onPageChangeListener != null) onPageChangeListener.onPageChanged(page, pageCount);
    }

    /** Draws the pages next to the given one and frees those far from it. */
    private void renderAround(int page) {
        if (renderer == null || getWidth() <= 0) return;
        for (int i = 0; i < bitmaps.length; i++) {
            ImageView iv = (ImageView) column.getChildAt(i);
            if (iv == null) continue;
            if (Math.abs(i - page) <= 1) {
                if (bitmaps[i] == null) {
                    bitmaps[i] = renderPage(i);
                    if (bitmaps[i] != null) iv.setImageBitmap(bitmaps[i]);
                }
            } else if (Math.abs(i - page) > 2 && bitmaps[i] != null) {
                iv.setImageDrawable(null);
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
        }
    }

    private Bitmap renderPage(int i) {
        try {
            int w = Math.min(getWidth(), MAX_RENDER_WIDTH);
            int h = Math.max(1, Math.round(w * ratios[i]));
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.WHITE);
            PdfRenderer.Page p = renderer.openPage(i);
            try {
                p.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } finally {
                p.close();
            }
            return bmp;
        } catch (Throwable t) {
            Log.d(TAG, "cannot draw page " + i + ": " + t);
            closeRenderer();
            return null;
        }
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /** Collects load options; load() opens the document. */
    public class Configurator {
        final String assetName;
        final byte[] bytes;
        int defaultPage;
        boolean enableSwipe = true;
        boolean swipeHorizontal;
        boolean annotationRendering;
        OnPageChangeListener onPageChange;
        OnLoadCompleteListener onLoad;
        OnErrorListener onError;
        ScrollHandle scrollHandle;

        Configurator(String assetName, byte[] bytes) {
            this.assetName = assetName;
            this.bytes = bytes;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        /** Kept for callers; the stand-in always lays pages out vertically. */
        public Configurator swipeHorizontal(boolean horizontal) {
            swipeHorizontal = horizontal;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            annotationRendering = enable;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            scrollHandle = handle;
            return this;
        }

        /** Reads the document now; listeners are called before this returns. */
        public void load() {
            PDFView.this.load(this);
        }
    }
}
