package app.vpn.control;

import app.settings.Flag;
import e.e.c.d.e_2;

/**
 * Routes bus Flag events to handleEvent. onEvent is final so the routing cannot be bypassed.
 */
public abstract class StoreEventListener {

	@e_2
	public final void onEvent(Flag requestRunningEvent) {
		this.handleEvent(requestRunningEvent);
	}
	
	public abstract void handleEvent(Flag requestRunningEvent);
}
