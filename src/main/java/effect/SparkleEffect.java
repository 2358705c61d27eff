package effect;

/** Random beads sparkle in the colour for a moment. */
public class SparkleEffect extends LightEffect {
    public SparkleEffect(int foregroundColor) {
        super(foregroundColor, BLACK);
    }

    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> hash(i, t) < 100 ? foregroundColor : backgroundColor);
    }
}
