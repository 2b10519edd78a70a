package com.cyteno.senaprism.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native pdfium renderer, which can't load on the JVM: a Robolectric shadow of
 * PdfiumCore. It reads the page count and page size from the PDF file and draws plain white
 * pages. A file that is not a PDF throws IOException, as pdfium does.
 */
@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {
    static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    static class Info {
        int pages;
        Size size = new Size(612, 792);
    }

    private static final Map<PdfDocument, Info> documents = new WeakHashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(android.content.Context context) {
    }

    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            in.transferTo(bytes);
        }
        fd.close();
        return open(bytes.toByteArray());
    }

    @Implementation
    protected PdfDocument newDocument(byte[] data, String password) throws IOException {
        return open(data);
    }

    private static PdfDocument open(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-"))
            throw new IOException("File not in PDF format or corrupted.");
        Info info = new Info();
        Matcher page = PAGE.matcher(text);
        while (page.find())
            info.pages++;
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find())
            info.size = new Size((int) (Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1))),
                    (int) (Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2))));
        try {
            Constructor<PdfDocument> constructor = PdfDocument.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            PdfDocument document = constructor.newInstance();
            synchronized (documents) {
                documents.put(document, info);
            }
            return document;
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static Info info(PdfDocument document) {
        synchronized (documents) {
            return documents.get(document);
        }
    }

    @Implementation
    protected int getPageCount(PdfDocument document) {
        return info(document).pages;
    }

    @Implementation
    protected Size getPageSize(PdfDocument document, int index) {
        return info(document).size;
    }

    @Implementation
    protected long openPage(PdfDocument document, int index) {
        return index + 1;
    }

    @Implementation
    protected void renderPageBitmap(PdfDocument document, Bitmap bitmap, int index, int startX, int startY,
                                    int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    @Implementation
    protected List<PdfDocument.Link> getPageLinks(PdfDocument document, int index) {
        return new ArrayList<>();
    }

    @Implementation
    protected RectF mapRectToDevice(PdfDocument document, int index, int startX, int startY, int sizeX, int sizeY,
                                    int rotate, RectF coords) {
        return new RectF(coords);
    }

    @Implementation
    protected PdfDocument.Meta getDocumentMeta(PdfDocument document) {
        return null;
    }

    @Implementation
    protected List<PdfDocument.Bookmark> getTableOfContents(PdfDocument document) {
        return new ArrayList<>();
    }

    @Implementation
    protected void closeDocument(PdfDocument document) {
        synchronized (documents) {
            documents.remove(document);
        }
    }
}
