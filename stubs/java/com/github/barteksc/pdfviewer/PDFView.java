// Stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), which no registry here
// serves. Written from the app's use (LegalPdfFragment): inflated from a layout, then
// fromAsset(name)...load(). It reads the asset, counts its pages in plain Java (PdfPageCounter),
// reports them to the listeners and draws the pages with the platform's PdfRenderer where that
// works (not under Robolectric, where the pages stay blank).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** A scrolling column of the document's pages. */
public class PDFView extends ScrollView {
    private static final String TAG = "PDFView";
    private final LinearLayout pages;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public int getPageCount() {
        return pageCount;
    }

    private void load(Configurator c) {
        byte[] pdf;
        try (InputStream in = getContext().getAssets().open(c.assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            pdf = out.toByteArray();
            pageCount = PdfPageCounter.countPages(pdf);
        } catch (IOException e) {
            Log.e(TAG, "cannot load " + c.assetName, e);
            return;
        }
        pages.removeAllViews();
        if (c.scrollHandle != null) {
            c.scrollHandle.setPageNum(c.defaultPage + 1, pageCount);
            pages.addView(c.scrollHandle);
        }
        for (int i = 0; i < pageCount; i++) {
            ImageView page = new ImageView(getContext());
            page.setAdjustViewBounds(true);
            page.setBackgroundColor(Color.WHITE);
            pages.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        draw(pdf, c.scrollHandle != null ? 1 : 0);
        if (c.onLoad != null) c.onLoad.loadComplete(pageCount);
        if (c.onPageChange != null) c.onPageChange.onPageChanged(c.defaultPage, pageCount);
    }

    /** Draws each page into its view with PdfRenderer; leaves them blank where the platform cannot. */
    private void draw(byte[] pdf, int firstView) {
        File copy = new File(getContext().getCacheDir(), "pdfview.pdf");
        try {
            try (FileOutputStream out = new FileOutputStream(copy)) {
                out.write(pdf);
            }
            int width = getResources().getDisplayMetrics().widthPixels;
            try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY))) {
                for (int i = 0; i < Math.min(pageCount, renderer.getPageCount()); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        Bitmap bmp = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                        bmp.eraseColor(Color.WHITE);
                        page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ((ImageView) pages.getChildAt(firstView + i)).setImageBitmap(bmp);
                    }
                }
            }
        } catch (Throwable t) {
            Log.d(TAG, "pages not drawn: " + t);
        } finally {
            copy.delete();
        }
    }

    /** Collects the load options; load() opens the document and calls the listeners before it returns. */
    public class Configurator {
        final String assetName;
        int defaultPage;
        OnPageChangeListener onPageChange;
        OnLoadCompleteListener onLoad;
        DefaultScrollHandle scrollHandle;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** Kept for callers: pages always scroll vertically here. */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        /** Kept for callers: pages always scroll vertically here. */
        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        /** Kept for callers: the platform renderer draws what it draws. */
        public Configurator enableAnnotationRendering(boolean enable) {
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

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            scrollHandle = handle;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
