package effect;

/** A light of the colour sweeps from end to end and back. */
public class ScanEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> scan(i, n, t));
    }

    private int scan(int i, int n, long t) {
        long p = t % (2L * n - 2);
        long position = p < n ? p : 2L * n - 2 - p;
        return blend(backgroundColor, foregroundColor, 1f - Math.abs(i - position) / 2f);
    }
}
