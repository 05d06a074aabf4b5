package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class ByteBufferPoolConfig implements MoboConfigBase {
	private static final long serialVersionUID = 246947571968072699L;

	private int bufferSize = 16384;
	private int immediateMax = 256;
	private int allocationMax = 1024;
	private int pooledMax = 128;
	private long immediateMaxWaitTimeoutMS = 100;
	private long allocationMaxWaitTimeoutMS = 5000;

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int getImmediateMax() {
		return immediateMax;
	}

	public void setImmediateMax(int immediateMax) {
		this.immediateMax = immediateMax;
	}

	public int getAllocationMax() {
		return allocationMax;
	}

	public void setAllocationMax(int allocationMax) {
		this.allocationMax = allocationMax;
	}

	public int getPooledMax() {
		return pooledMax;
	}

	public void setPooledMax(int pooledMax) {
		this.pooledMax = pooledMax;
	}

	public long getImmediateMaxWaitTimeoutMS() {
		return immediateMaxWaitTimeoutMS;
	}

	public void setImmediateMaxWaitTimeoutMS(long immediateMaxWaitTimeoutMS) {
		this.immediateMaxWaitTimeoutMS = immediateMaxWaitTimeoutMS;
	}

	public long getAllocationMaxWaitTimeoutMS() {
		return allocationMaxWaitTimeoutMS;
	}

	public void setAllocationMaxWaitTimeoutMS(long allocationMaxWaitTimeoutMS) {
		this.allocationMaxWaitTimeoutMS = allocationMaxWaitTimeoutMS;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
