/*
 * Declares the two network status queries that Connection implements.
 */
package com.evnevel.connection;

public interface IConnectionStatusNotificator {
	public boolean isConnected();
	public boolean isConnectedByWifi();
}
