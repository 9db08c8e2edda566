// Part of the stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), which no
// registry here serves. Not a library class: reads a PDF's page count from its bytes, so the count
// never depends on native code. It reads uncompressed page trees, as in the app's own assets.
package com.github.barteksc.pdfviewer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the page count of a PDF document. */
public final class PdfPageCounter {

    // The root of the page tree has the largest /Count of all /Pages nodes.
    private static final Pattern COUNT = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b(?!s)");

    private PdfPageCounter() {
    }

    /**
     * @return the number of pages, at least 1
     * @throws IOException when the bytes are not a PDF or no page is found
     */
    public static int countPages(byte[] pdf) throws IOException {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("not a PDF (no %PDF- header)");
        int pages = 0;
        for (Matcher m = COUNT.matcher(text); m.find(); )
            pages = Math.max(pages, Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)));
        if (pages == 0)
            for (Matcher m = PAGE.matcher(text); m.find(); ) pages++;
        if (pages == 0) throw new IOException("no pages found in PDF");
        return pages;
    }
}
