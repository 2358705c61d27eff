package effect;

/** The whole strip fades from one colour to the other and back. */
public class ColorFadeEffect extends LightEffect {
    public ColorFadeEffect(int foregroundColor, int backgroundColor) {
        super(foregroundColor, backgroundColor);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> blend(foregroundColor, backgroundColor, wave(t, 40)));
    }
}
