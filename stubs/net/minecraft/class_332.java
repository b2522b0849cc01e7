// Stand-in for Minecraft's drawing helper (intermediary class_332): fill records the rectangle.
package net.minecraft;

public class class_332 {

    /**
     * Only records the corners as given; the game's fill draws the rectangle and accepts corners
     * in either order.
     */
    public static void method_25294(class_4587 matrices, int x1, int y1, int x2, int y2, int color) {
        matrices.filled.add(new int[] {x1, y1, x2, y2, color});
    }
}
