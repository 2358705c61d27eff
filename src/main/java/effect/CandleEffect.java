package effect;

/** Each bead flickers warm orange like a flame. */
public class CandleEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> dim(0xFFFF7010, 0.55f + 0.45f * hash(i, t) / 1000f));
    }
}
