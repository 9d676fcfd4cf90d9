/*
 * Holds one background colour as an int, fixed at construction.
 */
package theme;

/**
 * Colours of the app's theme for views drawn in code.
 */
public final class Palette {

    public final int background;

    public Palette(int background) {
        this.background = background;
    }
}
