package driver;

/**
 * Told once a driver has started and can look for devices.
 */
public interface InitCallback {
    void onInit(DriverBase driver);
}
