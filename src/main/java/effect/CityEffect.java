package effect;

/** Windows of a city at night: lights go on and off now and then. */
public class CityEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> hash(i, t / 25) < 600 ? (hash(i, 1) < 500 ? 0xFFFFD070 : 0xFFF0F0FF) : 0xFF101018);
    }
}
