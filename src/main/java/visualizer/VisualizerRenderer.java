/*
 * Listens to a TextureView's surface. Each non-empty size is passed to the ContextSizeListener,
 * which answers through setContextSize. updateAudio then locks the surface canvas, clears it to
 * black and draws centred vertical bars. The surface and the drawing area are set on separate
 * paths, so frames are drawn only once both exist.
 */
package visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * Draws the microphone's waveform on a TextureView: one bar per sample (0..127 each), up to
 * captureSize samples across the width, while the view has a surface and a size.
 */
public class VisualizerRenderer implements TextureView.SurfaceTextureListener {
    private final Context context;
    private final int captureSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ContextSizeListener contextFactory;
    private ContextSize contextSize;
    private Surface surface;

    public VisualizerRenderer(Context context, int captureSize) {
        this.context = context;
        // Clamped to at least 1, so a zero or negative size still draws one bar.
        this.captureSize = Math.max(1, captureSize);
        paint.setColor(Color.rgb(0x4F, 0xC3, 0xF7));
    }

    public void setContextFactory(ContextSizeListener contextFactory) {
        this.contextFactory = contextFactory;
        // The back-link lets the listener's attach reach this renderer.
        contextFactory.setRenderer(this);
    }

    void setContextSize(ContextSize size) {
        this.contextSize = size;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // The first size is handled like any later resize.
        onSurfaceTextureSizeChanged(texture, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        // No drawing area is made for an empty size.
        if (contextFactory != null && width > 0 && height > 0) {
            contextFactory.create(context, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surface != null) surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture right away.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /** Draws the samples as the next frame. */
    public void updateAudio(AudioBuffer buffer) {
        // Read once, so a size set during the frame does not mix two sizes.
        ContextSize size = contextSize;
        if (surface == null || size == null) return;
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawColor(Color.BLACK);
            int count = Math.min(buffer.length, captureSize);
            // For example, width 1000 with 250 samples gives step 4, bars centred at 2, 6, 10 and
            // so on, and a stroke width of 2.4.
            float step = (float) size.width / Math.max(1, count);
            float middle = size.height / 2f;
            paint.setStrokeWidth(Math.max(1f, step * 0.6f));
            for (int i = 0; i < count; i++) {
                // & 0x7F keeps seven bits, so the byte 0xFF draws full height and 0x80 draws
                // nothing.
                float half = (buffer.data[buffer.offset + i] & 0x7F) / 127f * middle;
                float x = i * step + step / 2;
                canvas.drawLine(x, middle - half, x, middle + half, paint);
            }
        } finally {
            // Posting in finally releases the canvas lock even when drawing throws.
            surface.unlockCanvasAndPost(canvas);
        }
    }
}
