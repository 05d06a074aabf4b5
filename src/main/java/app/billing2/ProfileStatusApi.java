/*
 * Groups BaseStatusApi and ConnectionSettings into a single type without new members.
 */
package app.billing2;

import com.velledex.common.BaseStatusApi;

import app.api.ConnectionSettings;

public interface ProfileStatusApi extends BaseStatusApi, ConnectionSettings {
}
