package effect;

/** Blocks of the two colours in turn move along the strip. */
public class DoubleColorEffect extends LightEffect {
    public DoubleColorEffect(int foregroundColor, int backgroundColor) {
        super(foregroundColor, backgroundColor);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> Math.floorMod(i - t / 3, 6) < 3 ? foregroundColor : backgroundColor);
    }
}
