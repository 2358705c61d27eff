package devicetypes;

/** Marks the device classes of single-channel dimmers. */
public interface DimmingDeviceType {
}
