/*
 * Holds a list of events together with the integer month they are grouped under.
 */
package com.dorvanix.unicornradio.events;

import com.dorvanix.unicornradio.dataclass.EventData;

import java.util.ArrayList;

public class MonthEvents {
    public ArrayList<EventData> eventDataArrayList = new ArrayList<EventData>();
    public int monthOfEvent = 0;
}
