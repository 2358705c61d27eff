package effect;

/** The whole strip fades from one colour to the other and back. */
public class ColorFadeEffect extends LightEffect {
    public ColorFadeEffect(int foregroundColor, int backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> blend(foregroundColor, backgroundColor, wave(t, 40)));
    }
}
