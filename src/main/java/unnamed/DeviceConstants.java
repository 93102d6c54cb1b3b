/*
 * Exposes RequestUtils.getVersion() as a constant, read once when the interface is initialized.
 */
package unnamed;

public interface DeviceConstants
{
    String userAgent = RequestUtils.getVersion();
}
