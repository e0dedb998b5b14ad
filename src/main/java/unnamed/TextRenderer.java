/*
 * Draws text in one system font and one colour, with a 1-px black shadow. Every font the screens
 * name is its own field. drawString goes through the hook Ahi.drawStr, which skips null text and
 * calls back ahiDrawString0. Align codes: 0 left, 1 right, 2 and 3 centred; y is always the top.
 * Any other value is used as a Graphics anchor.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import java.util.Vector;

/**
 * Wraps one system Font and one RGB colour per instance, built once when the class loads, so every
 * screen draws and measures text through a shared renderer. getWidth, getHeight and wrap measure
 * with the same Font that ahiDrawString0 draws with, so layouts computed from them match what is
 * painted. Drawing changes the font and colour of the Graphics it is given and leaves them
 * changed, so a caller that draws shapes afterwards must set its own colour first. wrap turns a
 * string into lines that fit a pixel width, for screens that then draw each line with drawString.
 */
public final class TextRenderer {

    /**
     * Colours are packed 0xRRGGBB, the form Graphics.setColor(int) takes.
     */
    private static final int WHITE = 0xFFFFFF;
    private static final int YELLOW = 0xFFDB49;
    private static final int GREEN = 0x4CFF4C;
    private static final int RED = 0xFF4C4C;

    /**
     * Many of these fields are built with the same style, size and colour but are separate
     * instances, so changing one field's arguments changes only the screens that use that field.
     */
    public static final TextRenderer textFont = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer labels = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer headerFont = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer regular = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer normalFont = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer mainFont = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer plain = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer regularFont = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer status = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer boldFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer bold = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer nameFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer rowA = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer bodyFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, WHITE);
    public static final TextRenderer levelFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, WHITE);
    /**
     * The only large renderer, and one of two that draw in yellow.
     */
    public static final TextRenderer titleFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_LARGE, YELLOW);
    public static final TextRenderer detailFont = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
    public static final TextRenderer infoFont = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
    public static final TextRenderer rowB = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
    public static final TextRenderer small = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
    public static final TextRenderer countFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_SMALL, WHITE);
    public static final TextRenderer useCountFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_SMALL, YELLOW);
    /**
     * Green and red are used only by these bold medium renderers.
     */
    public static final TextRenderer highlightFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, GREEN);
    public static final TextRenderer accentFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, GREEN);
    public static final TextRenderer decreaseFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, RED);

    private final Font font;
    private final int color;

    /**
     * Private, so the static fields are the only instances, and the face is always the system
     * face.
     */
    private TextRenderer(int style, int size, int color) {
        this.font = Font.getFont(Font.FACE_SYSTEM, style, size);
        this.color = color;
    }

    /**
     * This method only forwards to the hook, so any change to how text is painted belongs in
     * ahiDrawString0.
     */
    public void drawString(Graphics g, String s, int x, int y, int align) {
        Ahi.drawStr(this, g, s, x, y, align);
    }

    /** The real draw, called back by Ahi.drawStr. The colour is left set to this font's. */
    public void ahiDrawString0(Graphics g, String s, int x, int y, int align) {
        // Because 0 to 3 are taken as codes, the raw Graphics anchors HCENTER (1) and VCENTER (2)
        // cannot be passed through; other anchors such as TOP|LEFT (20) go to drawString
        // unchanged.
        int anchor;
        if (align == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        } else if (align == 1) {
            anchor = Graphics.TOP | Graphics.RIGHT;
        } else if (align == 2 || align == 3) {
            anchor = Graphics.TOP | Graphics.HCENTER;
        } else {
            anchor = align;
        }
        g.setFont(font);
        // The black copy is drawn first, one pixel right and down, so the coloured text drawn next
        // lies on top of it; in the other order the shadow would cover part of the text.
        g.setColor(0);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public int getWidth(String s) {
        // Null measures 0, matching the hook drawing nothing for null.
        return s == null ? 0 : font.stringWidth(s);
    }

    public int getHeight() {
        return font.getHeight();
    }

    /**
     * Greedy word wrap into lines no wider than maxWidth; a word wider than that is cut by
     * characters. Null text gives no lines.
     */
    public String[] wrap(String s, int maxWidth) {
        // Null gives an empty array, but an empty string gives one empty line through the check
        // after the loop.
        if (s == null) {
            return new String[0];
        }
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int i = 0;
        int n = s.length();
        while (i < n) {
            // Words are split on single spaces, so two spaces in a row give an empty word, which
            // keeps the double space if the line still fits.
            int end = s.indexOf(' ', i);
            if (end < 0) {
                end = n;
            }
            String word = s.substring(i, end);
            // Skipping past the space means a trailing space is dropped: in "ab " the loop ends
            // once i passes the end.
            i = end + 1;
            String joined = line.length() == 0 ? word : line.toString() + " " + word;
            if (font.stringWidth(joined) <= maxWidth) {
                line.setLength(0);
                line.append(joined);
                continue;
            }
            // The current line is flushed before the word is placed on a fresh line.
            if (line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            // The word alone is cut by characters while it is too wide.
            while (word.length() > 1 && font.stringWidth(word) > maxWidth) {
                // k starts at 1, so each piece takes at least one character even when that
                // character alone is wider than maxWidth, and the loop always makes progress.
                // Example with 8-pixel characters and maxWidth 20: "abcde" is 40 wide, "ab" (16)
                // fits but "abc" (24) does not, so "ab" and then "cd" are emitted and "e" is left.
                int k = 1;
                while (k < word.length() && font.stringWidth(word.substring(0, k + 1)) <= maxWidth) {
                    k++;
                }
                lines.addElement(word.substring(0, k));
                word = word.substring(k);
            }
            // The leftover piece starts the next line and can still be joined with the following
            // words.
            line.append(word);
        }
        // The last line is added; the size check ensures at least one line even when all words
        // were empty.
        if (line.length() > 0 || lines.size() == 0) {
            lines.addElement(line.toString());
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }
}
