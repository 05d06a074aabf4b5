package app.vpn.control;

import app.settings.StringUtils;
import app.settings.NamedStore;
import com.google.common.eventbus.Subscribe;

/**
 * Bus listener that forwards a store event only when its name matches keyName, as decided by
 * StringUtils.matches.
 */
public abstract class KeyedEventListener {
	public final String keyName;
	
	public KeyedEventListener(String keyName) {
		this.keyName = keyName;
	}
	
	@Subscribe
	public final void onEvent(NamedStore storeEvent) {
		String key = storeEvent.getName();
		// keyName is passed as the first argument, and its exact matching rule is set by
		// StringUtils.
		if( StringUtils.matches(keyName, key) ) {
			this.handleKeyedEvent(storeEvent);
		}
	}
	
	public abstract void handleKeyedEvent(NamedStore storeEvent);
}
