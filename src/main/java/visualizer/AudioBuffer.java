package visualizer;

/** A slice of audio samples (one byte each) for the renderer. */
public class AudioBuffer {
    public final byte[] data;
    public final int offset;
    public final int length;

    public AudioBuffer(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
