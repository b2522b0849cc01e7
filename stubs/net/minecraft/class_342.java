// Stand-in for Minecraft's edit box (intermediary class_342), which can't be had here: the members
// the mod, its example and tests use, doing the editing for real. The game's drawing is left out.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class class_342 extends class_332 {

    private boolean field_2096 = true;   // can lose focus
    private boolean field_2094 = true;   // editable
    private boolean field_2095 = true;   // bordered
    public int field_2101;               // highlight
    public int field_2102;               // cursor
    public String field_2092 = "";       // value
    public int field_2103;               // display position
    public class_327 field_2105;         // font
    private Predicate<String> filter = value -> true;
    private int maxLength = 32;
    private Consumer<String> responder;
    private boolean focused;
    private final int x, y, width, height;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        this(font, x, y, width, height, null, message);
    }

    public class_342(class_327 font, int x, int y, int width, int height, class_342 copy, class_2561 message) {
        this.field_2105 = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        if (copy != null) {
            method_1852(copy.method_1882());
        }
    }

    /** Set value. */
    public void method_1852(String value) {
        if (filter.test(value)) {
            field_2092 = value.length() > maxLength ? value.substring(0, maxLength) : value;
            field_2102 = field_2101 = field_2092.length();
            method_1874(field_2092);
        }
    }

    /** Insert text in place of the selection. */
    public void method_1867(String text) {
        // Takes text as given; the game's edit box first strips characters it deems invalid, such
        // as control characters and the section sign, before fitting and filtering it.
        int start = Math.min(field_2102, field_2101);
        int end = Math.max(field_2102, field_2101);
        int room = Math.max(0, maxLength - field_2092.length() + end - start);
        String inserted = text.length() > room ? text.substring(0, room) : text;
        String value = field_2092.substring(0, start) + inserted + field_2092.substring(end);
        if (filter.test(value)) {
            field_2092 = value;
            field_2102 = field_2101 = start + inserted.length();
            method_1874(field_2092);
        }
    }

    /** Delete the characters between the cursor and pos. */
    public void method_1878(int pos) {
        int start = Math.min(pos, field_2102);
        int end = Math.max(pos, field_2102);
        field_2092 = field_2092.substring(0, start) + field_2092.substring(end);
        field_2102 = field_2101 = start;
        method_1874(field_2092);
    }

    /** On value change. */
    private void method_1874(String value) {
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void method_1876(boolean focused) { this.focused = focused; }
    public void method_1856(boolean canLoseFocus) { field_2096 = canLoseFocus; }
    public void method_1888(boolean editable) { field_2094 = editable; }
    public boolean method_25370() { return focused; }
    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25364() { return height; }
    public String method_1882() { return field_2092; }
    public int method_1881() { return field_2102; }
    public void method_1890(Predicate<String> filter) { this.filter = filter; }
    public void method_1863(Consumer<String> responder) { this.responder = responder; }

    /** Render: the game draws the box here; the stand-in draws nothing of its own. */
    public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {}
}
