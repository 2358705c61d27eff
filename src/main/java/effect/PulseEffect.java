package effect;

/** Pulses of the colour spread from the middle of the strip to its ends. */
public class PulseEffect extends LightEffect {
    public PulseEffect(int foregroundColor) {
        super(foregroundColor, BLACK);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> dim(foregroundColor, Math.max(0f, 1f - Math.abs(Math.abs(i - n / 2f) - (t % 20) * n / 40f) / 2f)));
    }
}
