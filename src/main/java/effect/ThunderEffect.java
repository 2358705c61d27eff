package effect;

/** A dark stormy sky lit now and then by lightning. */
public class ThunderEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> hash(0, t / 2) < 50 ? (hash(i, t) < 700 ? 0xFFFFFFFF : 0xFFB0B0FF) : 0xFF101030);
    }
}
