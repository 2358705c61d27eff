package effect;

/** Two lights of the colour run from both ends, pass each other and go on. */
public class DualChaseEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> i == t % n || i == n - 1 - t % n ? foregroundColor : backgroundColor);
    }
}
