/*
 * Dims the passed colour, the same on every bead, from black up to full and back every 40 frames;
 * frame 20 is full.
 */
package effect;

/** White fades in and out. */
public class WhiteFadeEffect extends LightEffect {
    public WhiteFadeEffect(int foregroundColor) {
        super(foregroundColor, BLACK);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> dim(foregroundColor, wave(t, 40)));
    }
}
