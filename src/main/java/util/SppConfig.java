package util;

public class SppConfig {

    /** The Bluetooth Serial Port Profile service UUID. */
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    public static String getSppUuid() {
        return SPP_UUID;
    }
}
