/*
 * Carries the settings for one bitmap export: output width and height, Bitmap.CompressFormat and
 * quality, target directory and file name, and an ExportListener. All values are fixed by the
 * constructor and read through getters.
 */
package image.model;

import android.graphics.Bitmap;

public class ExportOptions {

    private int width;
    private int height;
    private Bitmap.CompressFormat format;
    private int quality;
    private String directory;
    private String fileName;
    private ExportListener listener;

    /**
     * Nothing is checked here, so nulls and out-of-range numbers are stored exactly as given; the
     * filename parameter becomes fileName.
     */
    public ExportOptions(int width, int height, Bitmap.CompressFormat format, int quality, String directory, String filename, ExportListener listener) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.quality = quality;
        this.directory = directory;
        this.fileName = filename;
        this.listener = listener;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public int getQuality() {

        return quality;
    }


    public ExportListener getListener()
    {
        return this.listener;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


}
