package effect;

/** A comet of the colour with a fading tail flies along the strip. */
public class CometEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> comet(i, n, t));
    }

    private int comet(int i, int n, long t) {
        int tail = 5;
        long distance = t % (n + tail) - i;
        return distance >= 0 && distance < tail ? blend(backgroundColor, foregroundColor, 1f - distance / (float) tail) : backgroundColor;
    }
}
