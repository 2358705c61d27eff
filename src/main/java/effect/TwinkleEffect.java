package effect;

/** Beads light up and fade one by one, each at its own time. */
public class TwinkleEffect extends LightEffect {
    public TwinkleEffect(int foregroundColor) {
        super(foregroundColor, BLACK);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> blend(backgroundColor, foregroundColor, (float) Math.pow(wave(t + hash(i, 0) % 40, 40), 3)));
    }
}
