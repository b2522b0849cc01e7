/*
 * Splices an input method's uncommitted text into a widget's value, while keeping the text typed
 * before it as origin. When the wrapper is focused, the first call to setPreviewText fixes where
 * composing began. Each call then rebuilds the widget as origin before that point, the preview,
 * then the rest of origin, so a new preview replaces the last rather than stacking. insertText
 * restores the plain origin with an empty preview, then hands the committed text to insert. Status
 * and both positions stay set until setToNoneStatus; subclasses supply the cursor, setText and
 * insert.
 */
package dev.bl.feathercaramel.wrapper;

/**
 * AbstractIMEWrapper — the IME state of one text widget: the origin text the composition is
 * placed into, and where the composed text sits in the widget while previewing.
 */
public abstract class AbstractIMEWrapper {

    public enum InputStatus { NONE, PREVIEW }

    private String origin;
    private InputStatus status = InputStatus.NONE;
    private int firstEndPos = -1;
    private int secondStartPos = -1;
    private boolean focused;

    protected AbstractIMEWrapper(String origin) {
        this.origin = origin;
    }

    protected abstract int getCursorPos();

    /** Sets the widget's text as a wrapper-driven change. */
    protected abstract void setText(String text);

    protected abstract void insert(String text);

    /** Shows the composed text between the origin's two parts, at the spot composing began. */
    public void setPreviewText(String previewText) {
        if (!focused) return;
        if (status == InputStatus.NONE) {
            // Clamped so that a cursor beyond origin, say 5 on "ab", splices at 2 rather than
            // throwing.
            firstEndPos = Math.min(getCursorPos(), origin.length());
        }
        secondStartPos = firstEndPos + previewText.length();
        status = InputStatus.PREVIEW;
        setText(origin.substring(0, firstEndPos) + previewText + origin.substring(firstEndPos));
    }

    /** Commits text where composing began; the widget's insert hooks end the composition. */
    public void insertText(String text) {
        if (!focused) return;
        setPreviewText("");
        insert(text);
    }

    public InputStatus getStatus() {
        return status;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getFirstEndPos() {
        return firstEndPos;
    }

    public int getSecondStartPos() {
        return secondStartPos;
    }

    public void setToNoneStatus() {
        status = InputStatus.NONE;
        firstEndPos = -1;
        secondStartPos = -1;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
