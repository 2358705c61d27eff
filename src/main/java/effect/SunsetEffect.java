package effect;

/** Warm white sinks through orange and red into the dark, then begins again. */
public class SunsetEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> SunriseEffect.sun(1f - Math.min(1f, (t % 200) / 150f), i, n));
    }
}
