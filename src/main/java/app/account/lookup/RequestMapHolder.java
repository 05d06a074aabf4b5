package app.account.lookup;

import java.util.HashMap;

public class RequestMapHolder {

	public RequestMapHolder() {
		// The map is created but not kept.
		new HashMap<>();
	}

}
