package devicetypes;

/** Marks the device classes of white bulbs (colour temperature, warm and cool levels). */
public interface BulbDeviceType {
}
