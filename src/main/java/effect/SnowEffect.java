package effect;

/** White snowflakes drift along a night-blue strip. */
public class SnowEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> Math.floorMod(i - t / 2, 7) == 0 ? 0xFFFFFFFF : 0xFF000820);
    }
}
