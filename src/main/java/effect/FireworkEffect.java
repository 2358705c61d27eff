package effect;

/** Bursts of a random colour spread out from a random bead and fade. */
public class FireworkEffect extends LightEffect {
    @Override
    protected Runnable createRunnable() {
        return frames((i, n, t) -> burst(i, n, t));
    }

    /** A burst every 30 frames: a ring of sparks widening from its bead, fading as it goes. */
    private static int burst(int i, int n, long t) {
        long shot = t / 30;
        int age = (int) (t % 30);
        int centre = hash(1, shot) % n;
        int radius = age / 3;
        float fade = 1f - age / 30f;
        int distance = Math.abs(i - centre);
        if (distance > radius) {
            return BLACK;
        }
        return dim(hsv(hash(2, shot) * 0.36f, 1f, 1f), distance == radius ? fade : fade * 0.3f);
    }
}
