package com.brivovex.mobile.android.pushservice.model;

import java.util.HashSet;
import java.util.Set;

/**
 * A push channel together with the events desired on it
 * 
 */
public class ChannelEventModel {

    /** The channel associated with the desired events listed in the events member */
    private String channel;
    /** The set of desired events to be associated with this channel */
    private Set<String> events;

    public ChannelEventModel() {
        setChannel("");
        events = new HashSet<String>();
    }

    public ChannelEventModel(final String channel) {
        setChannel(channel);
        events = new HashSet<String>();
    }

    /**
     * Keeps the given set as is, without copying it, so the new instance and its source share one
     * event set.
     */
    private ChannelEventModel(final String channel, final Set<String> events) {
        setChannel(channel);
        this.events = events;
    }

    /**
     * Adds the event to this model's set before the copy is made, so this instance and the
     * returned one both contain it. Later adds through either one show in both.
     */
    public ChannelEventModel withEvent(final String event) {
    	this.getEvents().add(event);
    	
    	// returns a new model for the same channel that shares this event set
    	return new ChannelEventModel(this.channel, this.events);
    }
    
    /**
     * Get the channel associated with the desired events
     * 
     * @return the channel associated with the desired events
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Set the channel associated with the desired events
     * 
     * @param channel
     *            the channel associated with the desired events
     */
    public void setChannel(final String channel) {
        this.channel = channel;
    }

    /**
     * Get a set of all events to be associated with the channel
     * 
     * @return a set of all events to be associated with the channel
     */
    public Set<String> getEvents() {
        return events;
    }
    
    @Override
    public String toString() {
    	return "channel=" + channel + ", events" + events;
    }

    // Equality is based on the channel and the event set.
    @Override
    public int hashCode() {
	    // The hash depends on the mutable event set. Adding an event to a model already stored in
	    // a HashSet changes its hash, and the set can then no longer find it.
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + ((channel == null) ? 0 : channel.hashCode());
	    result = prime * result + ((events == null) ? 0 : events.hashCode());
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
	    ChannelEventModel other = (ChannelEventModel) obj;
	    if (channel == null) {
		    if (other.channel != null)
			    return false;
	    } else if (!channel.equals(other.channel))
		    return false;
	    if (events == null) {
		    if (other.events != null)
			    return false;
	    } else if (!events.equals(other.events))
		    return false;
	    return true;
    }
}
