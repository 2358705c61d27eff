package effect;

/** The colour breathes in and out. */
public class BreathEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> dim(foregroundColor, wave(t, 50)));
    }
}
