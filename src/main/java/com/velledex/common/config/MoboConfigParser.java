package com.velledex.common.config;

import java.io.FileNotFoundException;

/**
 * Reads a (merged) YML file into a MoboConfig.
 */
public interface MoboConfigParser {
	MoboConfig loadMoboConfig(String filePath) throws FileNotFoundException;
}
