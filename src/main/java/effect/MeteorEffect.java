package effect;

/** Meteors of the colour fall along the strip, leaving broken trails. */
public class MeteorEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> meteor(i, n, t));
    }

    /** The head is full colour; the trail fades, and random trail beads are already out. */
    private int meteor(int i, int n, long t) {
        long distance = t % (2L * n) - i;
        if (distance < 0 || distance >= 6) {
            return backgroundColor;
        }
        float level = 1f - distance / 6f;
        return blend(backgroundColor, foregroundColor, distance > 0 && hash(i, t / 3) < 350 ? level / 3 : level);
    }
}
