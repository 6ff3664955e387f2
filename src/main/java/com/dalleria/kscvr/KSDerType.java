/*
 * Mutable result holder for KSDer: each decoder fills len, ret and the value field matching its
 * tag.
 */
package com.dalleria.kscvr;

public class KSDerType {
	public int len;
	public int ret;
	public boolean bool;
	public int num;
	public byte[] dest;
	public int unusedBit;
	public int spec;

	public KSDerType() {
	}

	public KSDerType(int len) {
		dest = new byte[len];
	}
}
