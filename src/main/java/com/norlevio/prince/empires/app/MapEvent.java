package com.norlevio.prince.empires.app;

import java.util.List;

/**
 * One event button of the map screen: its type code, picture, event id and the live list of items
 * still to be shown. The instance itself is the key of the button, so equals is not overridden.
 */
public class MapEvent
{
	private int eventType;
	private int imageId;
	private int eventId;
	private List<Object> eventList;

	public MapEvent(int eventType, int imageId, int eventId, List<Object> eventList)
	{
		this.eventType = eventType;
		this.imageId = imageId;
		this.eventId = eventId;
		this.eventList = eventList;
	}

	/** An event without a list; its event id is -1. */
	public MapEvent(int eventType, int imageId)
	{
		this(eventType, imageId, -1, null);
	}

	public int getEventType()
	{
		return eventType;
	}

	public void setEventType(int eventType)
	{
		this.eventType = eventType;
	}

	public int getImageId()
	{
		return imageId;
	}

	public int getEventId()
	{
		return eventId;
	}

	/** True if the list holds at least one item. */
	public boolean hasEventList()
	{
		return eventList != null && !eventList.isEmpty();
	}

	public List<Object> getEventList()
	{
		return eventList;
	}
}
