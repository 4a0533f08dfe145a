package tw.com.beltetia.interfaces;

/**
 * Reloads the billing page once the server knows the device's installed packages.
 */
public interface MyCardSDK_Reload_Interface {

    void Reload();
}
