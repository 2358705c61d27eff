package effect;

/** Short flashes of the colour on the background. */
public class StrobeEffect extends LightEffect {
    public StrobeEffect(int foregroundColor, int backgroundColor) {
        super(foregroundColor, backgroundColor);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> t % 6 == 0 ? foregroundColor : backgroundColor);
    }
}
