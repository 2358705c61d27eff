package effect;

/** A gradient from one colour to the other moves along the strip. */
public class ColorTransitionEffect extends LightEffect {
    public ColorTransitionEffect(int foregroundColor, int backgroundColor) {
        super(foregroundColor, backgroundColor);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> blend(foregroundColor, backgroundColor, wave(60.0 * i / n + t, 60)));
    }
}
