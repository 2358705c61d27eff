package visualizer;

import android.content.Context;

/** The drawing area the renderer draws into: its context and size in pixels. */
public class ContextSize {
    public final Context context;
    public final int width;
    public final int height;

    public ContextSize(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }
}
