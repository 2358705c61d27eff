package effect;

/** Dark red rises through orange to warm white and stays, then begins again. */
public class SunriseEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> sun(Math.min(1f, (t % 200) / 150f), i, n));
    }

    /** The sun's colour at p (0 dark, 1 up); the beads at the start are a little ahead. */
    static int sun(float p, int i, int n) {
        p = Math.max(0f, Math.min(1f, p + 0.1f * (n - i) / n - 0.05f));
        return p < 0.5f ? blend(0xFF200000, 0xFFFF8000, p * 2) : blend(0xFFFF8000, 0xFFFFE0B0, p * 2 - 1);
    }
}
