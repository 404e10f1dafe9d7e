/*
 * Once its size reaches limit, each add moves every element in insertion order into a fresh list
 * and passes it to the listener, whose Boolean result is not read. With a limit of 1 or less,
 * every add flushes at once.
 */
package com.garmenex.pr.signalprocessing;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;

// Buffers added items and hands them to the listener in batches of emitSize.
class EmitQueue<E> extends LinkedList<E> {
	private int limit;
	private Function<List<E>, Boolean> queueListener;

	public EmitQueue(int emitSize, Function<List<E>, Boolean> listener) {
		this.limit =emitSize;
		this.queueListener=listener;
	} 

	@Override
	public boolean add(E o) {
		boolean added = super.add(o);
		if (size() > limit-1) {
			List<E> dataSet=new ArrayList<>();
			while (size() > 0) {
				dataSet.add(super.remove());
			}
			queueListener.apply(dataSet);
		}
		return added;
	}
}
