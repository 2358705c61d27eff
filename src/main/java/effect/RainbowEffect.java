package effect;

/** The colours of the rainbow spread over the strip and turn along it. */
public class RainbowEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> hsv(360f * i / n - 6 * t, 1f, 1f));
    }
}
