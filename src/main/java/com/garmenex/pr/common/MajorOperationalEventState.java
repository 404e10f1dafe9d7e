/*
 * Represents a major operational event as a time, state type, tripping event and bit and hole
 * depths, with shared prototype instances for common events. Equality and ordering depend only on
 * the tripping event's state value: equals, compareTo and the separate comparator all ignore time,
 * state type and depths, so records at different times can be equal and sort together. main is a
 * console demo of list sorting and priority-queue draining, and clone gives a field-by-field copy.
 */
package com.garmenex.pr.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.PriorityBlockingQueue;

/*

Structure for Major Operational Events.

a. Event state time.
b. Event state type.
c. Event nature.

*/

public class MajorOperationalEventState implements Serializable, Comparable<MajorOperationalEventState>, Cloneable
{
	private static final long serialVersionUID = 1061396305736017230L;
		
	/**
	 * Prototypes with zero time and depths and UNKNOWN state; the references are final but the
	 * objects have setters, so changing a field on one changes it for every holder of that
	 * reference.
	 */
	public static final MajorOperationalEventState outOfHoleEvent = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.OutOfHole,0,0);
	public static final MajorOperationalEventState drillingEvent = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.DrillingStart,0,0);
	public static final MajorOperationalEventState stationaryEvent = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.StationaryStart,0,0);
	public static final MajorOperationalEventState trippingInEvent = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.TripInStart,0,0);
	public static final MajorOperationalEventState trippingOutEvent = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.TripOutStart,0,0);
	public static final MajorOperationalEventState tripStart = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.TripStart,0,0);
	public static final MajorOperationalEventState casingEvent = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.CasingStart,0,0);
	public static final MajorOperationalEventState linerEvent = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.LinerRunStart,0,0);
	public static final MajorOperationalEventState cementingEvent = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.CementingStart,0,0);
	public static final MajorOperationalEventState tubingEvent = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.TubbingStart,0,0);
	public static final MajorOperationalEventState Conditioning = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.Conditioning,0,0);
	public static final MajorOperationalEventState depthAdjustment = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.DepthAdjustment,0,0);

	private long eventTime;
	private StateType state;
	private TrippingEvents tripingEvent; 
	private double bitDepth;
	private double holeDepth;
	
	public MajorOperationalEventState(long eventTime, StateType state, 
			TrippingEvents tripingEvent,
			double bitDepth,
			double holeDepth)
	{
		this.eventTime = eventTime;
		this.state = state;
		this.tripingEvent = tripingEvent;
		this.bitDepth = bitDepth;
		this.holeDepth = holeDepth;
	}

	@Override
	public String toString() {
		return "MajorOperationalEventState [eventTime=" + eventTime + ", state=" + state + ", tripingEvent="
				+ tripingEvent + ", bitDepth=" + bitDepth + ", holeDepth=" + holeDepth + "]";
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public StateType getState() {
		return state;
	}

	public void setState(StateType state) {
		this.state = state;
	}

	public TrippingEvents getTripingEvent() {
		return tripingEvent;
	}

	public void setTripingEvent(TrippingEvents tripingEvent) {
		this.tripingEvent = tripingEvent;
	}

	public double getBitDepth() {
		return bitDepth;
	}

	public void setBitDepth(double bitDepth) {
		this.bitDepth = bitDepth;
	}

	public double getHoleDepth() {
		return holeDepth;
	}

	public void setHoleDepth(double holeDepth) {
		this.holeDepth = holeDepth;
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the tripping event reference; time, state type and depths do not affect the
		// hash.
		result = prime * result + ((tripingEvent == null) ? 0 : tripingEvent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MajorOperationalEventState other = (MajorOperationalEventState) obj;
		
		// Equal whenever the tripping events' state values match, so TripOutStart records at times
		// 0 and 500 compare equal.
		if(this.tripingEvent.getState() != other.tripingEvent.getState())
		return false;
		
		
		return true;
	}
	
	public static void main(String args[])
	{
		MajorOperationalEventStateComparator majorOpreationalEventStateComparator = new MajorOperationalEventStateComparator();
		
		ArrayList<MajorOperationalEventState> al =  new ArrayList<MajorOperationalEventState>();
		PriorityBlockingQueue<MajorOperationalEventState> possibleEventQ = new PriorityBlockingQueue<MajorOperationalEventState>(10,majorOpreationalEventStateComparator);
		
		MajorOperationalEventState drilling = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.DrillingStart,0,0);
		MajorOperationalEventState trippin = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.TripInStart,0,0);
		MajorOperationalEventState tripout = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.TripOutStart,0,0);
		MajorOperationalEventState stationary = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.StationaryStart,0,0);
		// Same tripping event as tripout; Collections.sort is stable, so tripout stays ahead of
		// tripout1 after sorting.
		MajorOperationalEventState tripout1 = new MajorOperationalEventState(0 ,StateType.UNKNOWN,TrippingEvents.TripOutStart,0,0);
		
		al.add(drilling);
		al.add(trippin);
		al.add(tripout);
		al.add(stationary);
		al.add(tripout1);
		
		System.out.println(" :::ArrayList Before Collection sort ::: ");
		System.out.println(al);
		System.out.println(" :::ArrayList After Collection sort ::: ");
		Collections.sort(al);
		System.out.println(al);
		
		System.out.println(" :::PriorityQ After Collection sort ::: ");
		possibleEventQ.add(tripout1);
		possibleEventQ.add(drilling);
		possibleEventQ.add(trippin);
		possibleEventQ.add(tripout);
		possibleEventQ.add(stationary);
		// Printing a PriorityBlockingQueue shows its internal heap order, not sorted order; each
		// poll removes the element with the lowest state value.
		System.out.println(possibleEventQ);
		
		possibleEventQ.poll();
		System.out.println(possibleEventQ);
		possibleEventQ.poll();
		System.out.println(possibleEventQ);
		possibleEventQ.poll();
		System.out.println(possibleEventQ);
		possibleEventQ.poll();
		System.out.println(possibleEventQ);
	}

	@Override
	public int compareTo(MajorOperationalEventState that) {
		// Negative when this event's state value is lower, so an ascending sort puts lower state
		// values first.
		return this.tripingEvent.getState()-that.tripingEvent.getState();
	}
	@Override
	public MajorOperationalEventState clone() throws CloneNotSupportedException {
		// Shallow copy: primitives are duplicated, while the StateType and TrippingEvents
		// references are shared.
		MajorOperationalEventState clone = (MajorOperationalEventState) super.clone();
		return clone;
	}
}
