/*
 * Callbacks for an ad player's prepared, completed and error events.
 */
package com.gallebex;

public interface AdPlayerListener {

	void onPrepared();
	void onComplete();
	void onError();
	
}
