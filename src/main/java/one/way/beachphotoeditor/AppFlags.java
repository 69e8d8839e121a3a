/*
 * A single static flag that any screen can read or set.
 */
package one.way.beachphotoeditor;

/**
 * Process-wide flags. enabled is true while the app's settings screens are in front.
 */
public class AppFlags {
    public static boolean enabled = false;
}
