package image.model;

/** Told about an image export; ExportOptions carries it to the exporter. */
public interface ExportListener {
}
