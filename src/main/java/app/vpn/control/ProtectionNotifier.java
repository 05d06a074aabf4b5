package app.vpn.control;

import com.velledex.common.config.LocalizedTextConfig;

/**
 * Shared state for the unprotected notice. The static fields are process-wide.
 */
public class ProtectionNotifier {
	public static String lastMessage;
	public static final Object lock = new Object();
	
	public static void cancelNotice(VpnBase controller) {
		hideNotice(controller);
	}

	public static void hideNotice(VpnBase controller) {
		// 20 identifies the unprotected notice
		controller.cancelNotification(20);
	}

	public static void showUnprotectedNotice(VpnBase controller, String message) {
		synchronized (lock) {
			// A repeat of the last message is skipped. lastMessage is never cleared when the
			// notice is hidden, so the same text cannot be shown again after hideNotice.
			if (lastMessage != null && lastMessage.equals(message)) {
				// tried to show something that's the same as the current message
				return;
			}
			
			lastMessage = message;
		}
		
		// Runs outside the lock, so concurrent calls with different messages may display in either
		// order.
		controller.postNotificationWithIconName(20,
			controller.resolveHost(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notifUnprotectedTitle.name())),
			controller.resolveHost(message),
			true, true, "ic_status_disabled");
	}
}
