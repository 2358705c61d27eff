package effect;

/** Every bead keeps the colour. */
public class StaticEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> foregroundColor);
    }
}
