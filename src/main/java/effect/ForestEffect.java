package effect;

/** Dark and light greens sway slowly. */
public class ForestEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> blend(0xFF0A4010, 0xFF40A020, wave(i * 9 + t / 1.5, 60)));
    }
}
