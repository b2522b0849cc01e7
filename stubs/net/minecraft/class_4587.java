// Stand-in for Minecraft's pose stack (intermediary class_4587): keeps what was filled on it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no matrices; the game's pose stack keeps a stack of transforms pushed and popped around
 * drawing.
 */
public class class_4587 {

    /** Each rectangle filled: x1, y1, x2, y2, colour. */
    public final List<int[]> filled = new ArrayList<>();
}
