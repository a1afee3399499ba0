/*
 * Receives the advertising id info from GetAdidTask, or null if the lookup failed.
 */
package com.ellevio.man.adid;

public interface AdidListener {

	void onAdid(AdidClient.AdInfo adInfo);
}
