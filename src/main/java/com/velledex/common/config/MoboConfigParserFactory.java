/*
 * Supplies the config parser and the YML merger used to build MoboConfig.
 */
package com.velledex.common.config;

import app.settings.FileMerger;

public interface MoboConfigParserFactory {
	public MoboConfigParser create();

	public FileMerger getYmlMerger();
}
