package com.velledex.common.config;

public interface ConfigUpdateNotifierAPI {
}
