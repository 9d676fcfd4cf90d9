/*
 * Plain holder of three final fields set once in the constructor; the salt array reference is
 * stored as passed.
 */
package com.talvovan.speed.meter.activation;

/**
 * What an activation is bound to: the app's salt, its package and the device's ANDROID_ID.
 */
public class DeviceIdentity {

	final byte[] salt;
	final String packageName;
	final String androidId;

	public DeviceIdentity(byte[] salt, String packageName, String androidId) {
		this.salt = salt;
		this.packageName = packageName;
		this.androidId = androidId;
	}
}
