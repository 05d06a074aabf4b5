package com.velledex.common.config;

public class ByteBufferPoolConfig implements MoboConfigBase {
	private static final long serialVersionUID = 204227313721814214L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
