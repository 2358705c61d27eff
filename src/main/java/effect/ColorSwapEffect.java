package effect;

/** The halves of the strip show one colour each and swap them. */
public class ColorSwapEffect extends LightEffect {
    public ColorSwapEffect(int foregroundColor, int backgroundColor) {
        super(foregroundColor, backgroundColor);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> (i < n / 2) == ((t / 15) % 2 == 0) ? foregroundColor : backgroundColor);
    }
}
