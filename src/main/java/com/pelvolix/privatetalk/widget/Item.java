/*
 * Gives every Item a process-wide id from one shared atomic counter, starting at 0.
 */
package com.pelvolix.privatetalk.widget;

import java.util.concurrent.atomic.AtomicLong;

public abstract class Item {
	
	private static final AtomicLong nextId = new AtomicLong(0);
	
	/** 用于记忆和显示数据编号时使用 */
	public final long id;
	
	public Item() {
		id = nextId.getAndIncrement();
	}
}
