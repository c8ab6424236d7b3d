/*
 * Supplies the device id that FoundationManager.getDeviceId returns once it is registered.
 */
package com.sollenex.android.foundation;

public interface DeviceIdGenerator {
    String deviceId();
}
