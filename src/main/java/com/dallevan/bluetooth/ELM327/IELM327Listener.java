/*
 * Callbacks for a status code change and an indexed value with units.
 */
package com.dallevan.bluetooth.ELM327;

public interface IELM327Listener {
	public void OnELMStatusChanged(int status);
	public void OnValueChanged(int index, double value, String units);
}
