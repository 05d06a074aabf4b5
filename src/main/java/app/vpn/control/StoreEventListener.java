/*
 * Receives Flag events from the event bus through a final subscriber and passes each one to
 * handleEvent.
 */
package app.vpn.control;

import app.settings.Flag;
import com.google.common.eventbus.Subscribe;

public abstract class StoreEventListener {

	@Subscribe
	public final void onEvent(Flag requestRunningEvent) {
		this.handleEvent(requestRunningEvent);
	}
	
	public abstract void handleEvent(Flag requestRunningEvent);
}
