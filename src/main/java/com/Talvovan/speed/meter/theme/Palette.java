package theme;

/**
 * Background and text colours of the app's theme.
 */
public final class Palette {

    public final int background;

    public final int text;

    public Palette(int background, int text) {
        this.background = background;
        this.text = text;
    }
}
