package com.velledex.common.config;

import java.io.Serializable;

/**
 * Common interface of every config bean read from the merged YML. validate() checks the values
 * after loading and throws when one is unusable.
 */
public interface MoboConfigBase extends Serializable {
	void validate() throws IllegalArgumentException;
}
