package effect;

/** Every third bead lights and the lights chase along the strip. */
public class ChaseEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> Math.floorMod(i - t / 2, 3) == 0 ? foregroundColor : backgroundColor);
    }
}
