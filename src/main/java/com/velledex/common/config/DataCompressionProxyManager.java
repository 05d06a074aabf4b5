package com.velledex.common.config;

public class DataCompressionProxyManager {
}
