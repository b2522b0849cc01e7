/*
 * Checks an edit box as the mixin changes it, driven through its wrapper and through its own
 * calls, asserting value, cursor, highlight, origin and composition state. box() gives each test
 * the same fresh state. Steps within a test build on one another, so each assertion holds only for
 * the state the lines above it left.
 */
package dev.bl.feathercaramel.mixin;

import static dev.bl.feathercaramel.wrapper.AbstractIMEWrapper.InputStatus.NONE;
import static dev.bl.feathercaramel.wrapper.AbstractIMEWrapper.InputStatus.PREVIEW;
import static org.junit.jupiter.api.Assertions.*;

import dev.bl.feathercaramel.controller.EditBoxController;
import dev.bl.feathercaramel.wrapper.WrapperEditBox;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.*;

import org.junit.jupiter.api.Test;

/** Runs through the mixin as the stand-in loader applies it to the stand-in edit box. */
class MixinEditBoxTest {

    private final List<String> told = new ArrayList<>();

    /** A focused box built as the game builds it, holding "ab" with its cursor at 1. */
    private class_342 box() {
        class_342 box = new class_342(new class_327(), 10, 20, 120, 20, new class_2561());
        // Any value holding "#" is refused, so tests can tell which writes get past the filter.
        box.method_1890(value -> !value.contains("#"));
        box.method_1852("ab");
        box.method_1863(told::add);
        box.method_1876(true);
        // Set after method_1852, which moves the cursor to the end; cursor and highlight both at 1
        // leave no selection, so composition sits between "a" and "b".
        box.field_2102 = box.field_2101 = 1;
        return box;
    }

    private static WrapperEditBox wrapper(class_342 box) {
        return ((EditBoxController) box).featherCaramel$wrapper();
    }

    private static void assertBox(class_342 box, String value, int cursor, String origin) {
        assertEquals(List.of(value, cursor, cursor, origin),
                List.of(box.method_1882(), box.field_2102, box.field_2101, wrapper(box).getOrigin()));
    }

    private static List<int[]> render(class_342 box) {
        class_4587 matrices = new class_4587();
        box.method_25359(matrices, 0, 0, 0);
        return matrices.filled;
    }

    @Test
    void everyBoxGetsAWrapperOnItsText() {
        assertEquals("", wrapper(new class_342(new class_327(), 0, 0, 90, 20, new class_2561())).getOrigin());
        class_342 copy = new class_342(new class_327(), 0, 0, 90, 20, box(), new class_2561());
        assertBox(copy, "ab", 2, "ab");
    }

    @Test
    void previewShowsAtTheCursorPastTheFilter() {
        class_342 box = box();
        wrapper(box).setPreviewText("x#");
        // The value holds "#" though the filter refuses it, so the preview's write escapes the
        // filter; cursor 3 is the composition start 1 plus the preview's length 2, and origin
        // stays "ab".
        assertBox(box, "ax#b", 3, "ab");
        assertEquals(List.of(PREVIEW, 1, 3), List.of(wrapper(box).getStatus(),
                wrapper(box).getFirstEndPos(), wrapper(box).getSecondStartPos()));
        assertEquals(List.of(), told);
    }

    @Test
    void commitLandsWhereComposingBegan() {
        class_342 box = box();
        wrapper(box).setPreviewText("xy");
        wrapper(box).insertText("Z");
        // insertText first previews "", putting the value back to "ab" with cursor 1, then inserts
        // "Z" at 1, giving "aZb" with cursor 2; origin takes on the committed value.
        assertBox(box, "aZb", 2, "aZb");
        assertEquals(List.of(NONE, -1, -1), List.of(wrapper(box).getStatus(),
                wrapper(box).getFirstEndPos(), wrapper(box).getSecondStartPos()));
        assertEquals(List.of("aZb"), told);
    }

    @Test
    void outsideSetValueEndsCompositionAndBecomesOrigin() {
        class_342 box = box();
        wrapper(box).setPreviewText("xy");
        box.method_1852("cd");
        assertEquals(NONE, wrapper(box).getStatus());
        box.method_1852("c#");
        // "c#" fails the filter, so value, cursor and origin stay as "cd" left them, and told
        // holds only "cd".
        assertBox(box, "cd", 2, "cd");
        assertEquals(List.of("cd"), told);
    }

    @Test
    void typedTextEndsCompositionAndJoinsOrigin() {
        class_342 box = box();
        wrapper(box).setPreviewText("xy");
        box.method_1867("Q");
        // Typed text lands at the preview's end, cursor 3 in "axyb", so the shown "xy" stays in
        // the value and origin becomes "axyQb".
        assertBox(box, "axyQb", 4, "axyQb");
        assertEquals(NONE, wrapper(box).getStatus());
    }

    @Test
    void deletionMovesOrigin() {
        class_342 box = box();
        box.method_1878(0);
        assertBox(box, "b", 0, "b");
    }

    @Test
    void imeFocusFollowsTheBox() {
        class_342 box = box();
        // Expectations in call order: unfocusing stops composing, and making the box unable to
        // lose focus restarts it while the box is still unfocused. Making it read-only stops it,
        // and re-enabling both restarts it; the render, with the box unfocused since
        // method_1876(false), stops it again.
        assertTrue(composes(box));
        box.method_1876(false);
        assertFalse(composes(box));
        box.method_1856(false);
        assertTrue(composes(box));
        box.method_1888(false);
        assertFalse(composes(box));
        box.method_1888(true);
        box.method_1856(true);
        assertTrue(composes(box));
        render(box);
        assertFalse(composes(box));
    }

    /** Previews, then commits nothing; tells whether the preview reached the box. */
    private boolean composes(class_342 box) {
        wrapper(box).setPreviewText("x");
        boolean previewed = box.method_1882().equals("axb");
        // Committing "" clears the preview without adding text, and when unfocused both calls do
        // nothing, so either way the box must be back to "ab" at cursor 1.
        wrapper(box).insertText("");
        assertBox(box, "ab", 1, "ab");
        return previewed;
    }

    @Test
    void renderUnderlinesTheComposedText() throws ReflectiveOperationException {
        class_342 box = box();
        wrapper(box).setPreviewText("xy");
        // One fill one pixel high (35 to 36), 12 px wide for "xy" at 6 px a character, in opaque
        // white.
        assertArrayEquals(new int[] {20, 35, 32, 36, 0xFFFFFFFF}, render(box).get(0));
        var bordered = class_342.class.getDeclaredField("field_2095");
        bordered.setAccessible(true);
        bordered.setBoolean(box, false);
        List<int[]> fills = render(box);
        assertEquals(1, fills.size());
        assertArrayEquals(new int[] {16, 29, 28, 30, 0xFFFFFFFF}, fills.get(0));
    }

    @Test
    void previewEdges() {
        class_342 box = box();
        assertEquals(List.of(), render(box));
        wrapper(box).setPreviewText("");
        assertEquals(List.of(), render(box));
        wrapper(box).setPreviewText("x".repeat(40));
        // The 42-character value passes maxLength 32 untruncated; cursor 41 is 1 + 40.
        assertBox(box, "a" + "x".repeat(40) + "b", 41, "ab");
        box.field_2103 = 3;
        // With display position 3 the composition start, char 1, is scrolled off, so the underline
        // begins at 14, the bordered start 20 less one character; it ends at 14 + (41 − 3) × 6 =
        // 242, past the box's right edge at 130.
        assertArrayEquals(new int[] {14, 35, 242, 36, 0xFFFFFFFF}, render(box).get(0));
    }
}
