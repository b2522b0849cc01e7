// The host's part, which can't be had here, in one short program: it builds an edit box as the
// game does, then does one command a line from standard input as the player, the screen or the
// operating system's input method would, and prints the box and its IME wrapper after each.
package host;

import dev.bl.feathercaramel.controller.EditBoxController;
import dev.bl.feathercaramel.wrapper.WrapperEditBox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_342;
import net.minecraft.class_4587;

/**
 * Reads lines until end of input, splits each at its first space into a command and an argument,
 * and prints the box text, both cursor fields, then the wrapper's status, origin and two
 * positions. Any runtime failure prints an error line, and the loop goes on.
 */
public class Example {

    public static void main(String[] args) throws IOException {
        class_342 box = new class_342(new class_327(), 10, 20, 120, 20, new class_2561());
        box.method_1890(value -> !value.contains("#"));
        box.method_1863(value -> System.out.println("responder: " + value));
        WrapperEditBox wrapper = ((EditBoxController) box).featherCaramel$wrapper();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "focus" -> box.method_1876(flag(arg));
                    case "canlosefocus" -> box.method_1856(flag(arg));
                    case "editable" -> box.method_1888(flag(arg));
                    case "cursor" -> box.field_2102 = box.field_2101 = Integer.parseInt(arg);
                    case "type" -> box.method_1867(arg);
                    case "set" -> box.method_1852(arg);
                    case "delete" -> box.method_1878(Integer.parseInt(arg));
                    case "preview" -> wrapper.setPreviewText(arg);
                    case "commit" -> wrapper.insertText(arg);
                    case "render" -> {
                        class_4587 matrices = new class_4587();
                        box.method_25359(matrices, 0, 0, 0);
                        for (int[] r : matrices.filled) {
                            System.out.printf("fill %d,%d to %d,%d colour %08X%n", r[0], r[1], r[2], r[3], r[4]);
                        }
                    }
                    default -> throw new IllegalArgumentException("unknown command " + words[0]);
                }
                System.out.printf("\"%s\" %d %d | %s \"%s\" %d %d%n",
                        box.method_1882(), box.field_2102, box.field_2101, wrapper.getStatus(), wrapper.getOrigin(),
                        wrapper.getFirstEndPos(), wrapper.getSecondStartPos());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    private static boolean flag(String arg) {
        if (!arg.equals("true") && !arg.equals("false")) throw new IllegalArgumentException("not true or false: " + arg);
        return arg.equals("true");
    }
}
