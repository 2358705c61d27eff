/*
 * Gives every bead black on each frame, keeping the strip dark.
 */
package effect;

/** Every bead off. */
public class OffEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> BLACK);
    }
}
