/* Stand-in for MuPDF's native core (libmupdf): keeps only the members PdfActivity calls and hands
 * the work to Apache PDFBox, which runs here because Robolectric runs on a desktop JVM (java.awt,
 * headless). Page numbers are 0-based and sizes and boxes are in page points, with the origin at the
 * top left of the page as shown. */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {

    /**
     * The open document; null once onDestroy has run.
     */
    private PDDocument mDocument;
    private PDFRenderer mRenderer;
    /**
     * The last page whose text was read, so searchPage and pageText on the same page read it once.
     */
    private int mTextPage = -1;
    private PageText mText;

    /**
     * Opens the PDF at aPath. Throws if the file is missing or is not a PDF PDFBox can read.
     */
    public MuPDFCore(String aPath) throws Exception {
        mDocument = Loader.loadPDF(new File(aPath));
        mRenderer = new PDFRenderer(mDocument);
    }

    public synchronized int countPages() {
        return mDocument.getNumberOfPages();
    }

    /**
     * The page's size in points as shown, so width and height swap for pages rotated by 90 or 270.
     */
    public synchronized PointF getPageSize(int aPage) {
        PDPage page = mDocument.getPage(aPage);
        PDRectangle box = page.getCropBox();
        int rotation = ((page.getRotation() % 360) + 360) % 360;
        if (rotation == 90 || rotation == 270) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Renders the whole page stretched to aWidth x aHeight pixels on white. The bitmap is mutable,
     * so the caller may draw on it. A page PDFBox fails to draw comes back blank.
     */
    public Bitmap drawPage(int aPage, int aWidth, int aHeight) {
        BufferedImage image = renderImage(aPage, aWidth, aHeight);
        int[] pixels = image.getRGB(0, 0, aWidth, aHeight, null, 0, aWidth);
        Bitmap bitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, aWidth, 0, 0, aWidth, aHeight);
        return bitmap;
    }

    private synchronized BufferedImage renderImage(int aPage, int aWidth, int aHeight) {
        BufferedImage image = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setBackground(Color.WHITE);
            graphics.clearRect(0, 0, aWidth, aHeight);
            PointF size = getPageSize(aPage);
            mRenderer.renderPageToGraphics(aPage, graphics, aWidth / size.x, aHeight / size.y);
        } catch (IOException e) {
            // Keeps whatever was drawn before the failure, at worst a white page.
        } finally {
            graphics.dispose();
        }
        return image;
    }

    /**
     * One box per occurrence of aText on the page, in page order, ignoring case; runs of white
     * space in aText match any run of white space in the page. The i-th box belongs to the i-th
     * occurrence of the same text in pageText(aPage).
     */
    public synchronized RectF[] searchPage(int aPage, String aText) {
        PageText text = readText(aPage);
        String key = lowerCase(aText.trim().replaceAll("\\s+", " "));
        List<RectF> boxes = new ArrayList<>();
        if (key.length() > 0) {
            String haystack = lowerCase(text.text.toString());
            int index = haystack.indexOf(key);
            while (index >= 0) {
                RectF box = null;
                for (int i = index; i < index + key.length(); i++) {
                    TextPosition position = text.positions.get(i);
                    if (position != null) {
                        RectF charBox = new RectF(position.getXDirAdj(),
                                position.getYDirAdj() - position.getHeightDir(),
                                position.getXDirAdj() + position.getWidthDirAdj(),
                                position.getYDirAdj());
                        if (box == null) {
                            box = charBox;
                        } else {
                            box.union(charBox);
                        }
                    }
                }
                // A trimmed key always holds a character that has a position.
                boxes.add(box != null ? rotate(box, mDocument.getPage(aPage)) : new RectF());
                index = haystack.indexOf(key, index + key.length());
            }
        }
        return boxes.toArray(new RectF[boxes.size()]);
    }

    /**
     * The page's text in reading order, words and lines separated by single spaces.
     */
    public synchronized String pageText(int aPage) {
        return readText(aPage).text.toString();
    }

    /**
     * Closes the document; the core must not be used afterwards.
     */
    public synchronized void onDestroy() {
        if (mDocument != null) {
            try {
                mDocument.close();
            } catch (IOException e) {
                // Nothing more to release.
            }
        }
        mDocument = null;
        mRenderer = null;
        mText = null;
    }

    /**
     * Turns a box from the unrotated page (where PDFBox measures upright text) to the page as shown,
     * the frame of getPageSize and drawPage.
     */
    private static RectF rotate(RectF aBox, PDPage aPage) {
        float width = aPage.getCropBox().getWidth();
        float height = aPage.getCropBox().getHeight();
        RectF box;
        switch (((aPage.getRotation() % 360) + 360) % 360) {
            case 90:
                box = new RectF(height - aBox.top, aBox.left, height - aBox.bottom, aBox.right);
                break;
            case 180:
                box = new RectF(width - aBox.left, height - aBox.top, width - aBox.right, height - aBox.bottom);
                break;
            case 270:
                box = new RectF(aBox.top, width - aBox.left, aBox.bottom, width - aBox.right);
                break;
            default:
                return aBox;
        }
        box.sort();
        return box;
    }

    /**
     * Lower-cases character by character, so indexes stay the same as in the input.
     */
    private static String lowerCase(String aText) {
        char[] chars = aText.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private PageText readText(int aPage) {
        if (mTextPage != aPage || mText == null) {
            PageText text = new PageText();
            try {
                text.read(mDocument, aPage);
            } catch (IOException e) {
                // Text that could not be read is searched as far as it was read.
            }
            mText = text;
            mTextPage = aPage;
        }
        return mText;
    }

    /**
     * A page's text with, for each char, the glyph it came from (null for added spaces).
     */
    private static class PageText extends PDFTextStripper {
        final StringBuilder text = new StringBuilder();
        final List<TextPosition> positions = new ArrayList<>();

        void read(PDDocument aDocument, int aPage) throws IOException {
            setSortByPosition(true);
            setStartPage(aPage + 1);
            setEndPage(aPage + 1);
            // The Writer output is not used; the text is collected in the overrides below.
            getText(aDocument);
            if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
                text.setLength(text.length() - 1);
                positions.remove(positions.size() - 1);
            }
        }

        private void append(char aChar, TextPosition aPosition) {
            if (Character.isWhitespace(aChar)) {
                // One space for any run of white space, and none at the start.
                if (text.length() == 0 || text.charAt(text.length() - 1) == ' ') {
                    return;
                }
                aChar = ' ';
            }
            text.append(aChar);
            positions.add(aPosition);
        }

        @Override
        protected void writeString(String aText, List<TextPosition> aTextPositions) {
            for (TextPosition position : aTextPositions) {
                String unicode = position.getUnicode();
                for (int i = 0; unicode != null && i < unicode.length(); i++) {
                    append(unicode.charAt(i), position);
                }
            }
        }

        @Override
        protected void writeWordSeparator() {
            append(' ', null);
        }

        @Override
        protected void writeLineSeparator() {
            append(' ', null);
        }
    }
}
