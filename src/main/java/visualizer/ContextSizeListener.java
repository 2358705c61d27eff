package visualizer;

import android.content.Context;

/**
 * Told by the renderer each time its surface gets a size; create makes the drawing area for it and
 * hands it to the renderer with attach.
 */
public abstract class ContextSizeListener {
    private VisualizerRenderer renderer;

    void setRenderer(VisualizerRenderer renderer) {
        this.renderer = renderer;
    }

    public abstract void create(Context context, int width, int height);

    protected void attach(ContextSize size) {
        if (renderer != null) renderer.setContextSize(size);
    }
}
