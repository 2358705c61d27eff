package effect;

/** Deep blue and turquoise waves roll along the strip. */
public class OceanEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> blend(0xFF0030A0, 0xFF00C0C0, wave(40.0 * i / n * 1.5 - t, 40)));
    }
}
