package effect;

/** Waves of the colour run along the strip. */
public class ColorWaveEffect extends LightEffect {
    public ColorWaveEffect(int foregroundColor) {
        super(foregroundColor, BLACK);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> dim(foregroundColor, wave(2.0 * i * 20 / n - t, 20)));
    }
}
