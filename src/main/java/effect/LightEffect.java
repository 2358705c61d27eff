package effect;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.welrerio.wifi.activity.NewSymphony.view.StripView;

/**
 * A light effect animated on a StripView: every frame gives each bead its colour, from the
 * effect's two colours and the frame count (its speed is the frame time). Not forward draws the
 * strip mirrored. start() begins from the first frame; stop() holds the strip as it is.
 */
public abstract class LightEffect {
    /** Gives bead i of n its colour in a frame. */
    protected interface Frame {
        int colorAt(int i, int n, long frame);
    }

    protected static final int BLACK = Color.BLACK;
    protected int foregroundColor = Color.WHITE;
    protected int backgroundColor = Color.BLACK;
    /** Time between two frames. */
    protected long frameMillis = 50;
    protected long frame;
    private boolean forward = true;
    private boolean running;
    private StripView stripView;
    private Runnable runnable;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LightEffect() {
    }

    protected LightEffect(int foregroundColor, int backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    protected abstract Runnable createRunnable();

    /** Back to the first frame. */
    public void initialize() {
        frame = 0;
    }

    public void start() {
        stop();
        if (runnable == null) {
            runnable = createRunnable();
        }
        if (runnable != null) {
            initialize();
            running = true;
            handler.post(runnable);
        }
    }

    public void stop() {
        running = false;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /** Stops and drops the animation; start() builds it anew, on the strip it still has. */
    public void release() {
        stop();
        runnable = null;
    }

    public void setStripView(StripView stripView) {
        this.stripView = stripView;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** The runnable of an effect: draws a frame on the strip, then the next after frameMillis. */
    protected Runnable frames(Frame effect) {
        return new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                StripView view = stripView;
                if (view != null) {
                    int n = view.getBeadCount();
                    int[] colors = new int[n];
                    for (int i = 0; i < n; i++) {
                        colors[forward ? i : n - 1 - i] = effect.colorAt(i, n, frame);
                    }
                    view.setColors(colors);
                }
                frame++;
                handler.postDelayed(this, frameMillis);
            }
        };
    }

    /** from at f = 0, to at f = 1. */
    protected static int blend(int from, int to, float f) {
        f = Math.max(0f, Math.min(1f, f));
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    /** The colour dimmed to f (0..1). */
    protected static int dim(int color, float f) {
        return blend(BLACK, color, f);
    }

    /** 0..1..0 once every period frames (a sine). */
    protected static float wave(double frame, int period) {
        return (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * frame / period));
    }

    /** A fixed pseudo-random number 0..999 for the pair (a, b). */
    protected static int hash(long a, long b) {
        long h = a * 0x9E3779B97F4A7C15L + b * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (int) Math.floorMod(h, 1000L);
    }

    protected static int hsv(float hue, float saturation, float value) {
        return Color.HSVToColor(new float[]{((hue % 360) + 360) % 360, saturation, value});
    }
}
