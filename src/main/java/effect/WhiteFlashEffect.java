package effect;

/** The whole strip flashes white on and off. */
public class WhiteFlashEffect extends LightEffect {
    public WhiteFlashEffect(int foregroundColor) {
        super(foregroundColor, BLACK);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> (t / 4) % 2 == 0 ? foregroundColor : BLACK);
    }
}
