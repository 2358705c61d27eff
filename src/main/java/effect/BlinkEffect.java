package effect;

/** Odd and even beads blink in turn. */
public class BlinkEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> (i + t / 6) % 2 == 0 ? foregroundColor : backgroundColor);
    }
}
