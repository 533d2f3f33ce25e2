/*
 * A plain value holder for a start hour and minute, an end hour, an active-hour count and a
 * weekday list, set once by the constructor and read back through getters with no checks.
 */
package com.component.svara.activities.calima;

import java.util.ArrayList;

public class DataModel {

    int startHour, startMin, endHour, activeHr;
    /**
     * Raw ArrayList with no element type; the constructor keeps the caller's own list, so later
     * changes to it show through getWeekdays.
     */
    ArrayList weekdays;

    public DataModel (int hour,int min,int endHr,int activeHr,ArrayList days){

        startHour = hour;
        startMin = min;
        endHour = endHr;
        this.activeHr = activeHr;
        weekdays = days;
    }

    public int getStartHour(){
        return startHour;
    }

    public int getStartMin(){
        return startMin;
    }

    public int getEndHour(){
        return endHour;
    }

    public int getActiveHr(){
        return activeHr;
    }

    public ArrayList getWeekdays(){
        return weekdays;
    }
}
