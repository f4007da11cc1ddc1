/*
 * Adds a success callback, carrying only the device id, to ControlResult's failure callback.
 */
package com.zenlavex.lib.wiwo.i;

public interface AlloneControlResult extends ControlResult {

	 void onSuccess(String deviceId);
}
