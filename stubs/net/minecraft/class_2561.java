// Stand-in for Minecraft's text component (intermediary class_2561): empty.
package net.minecraft;

/**
 * A concrete empty class here; the game's text component is an interface.
 */
public class class_2561 {
}
