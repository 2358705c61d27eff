package effect;

/** The whole strip flashes between the two colours. */
public class ColorFlashEffect extends LightEffect {
    public ColorFlashEffect(int foregroundColor, int backgroundColor) {
        super(foregroundColor, backgroundColor);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> (t / 5) % 2 == 0 ? foregroundColor : backgroundColor);
    }
}
