package effect;

/** The colour rolls over the background in waves. */
public class WaveEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> blend(backgroundColor, foregroundColor, wave(30.0 * i / n - t, 30)));
    }
}
