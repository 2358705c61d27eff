package effect;

/** Sand and sun colours shimmer in the heat. */
public class DesertEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> blend(0xFFC06010, 0xFFF0C060, wave(i * 7 + t / 2.5, 60)));
    }
}
