/*
 * Lazily created singleton holding the state of a slot sync: active slot data, used slot numbers,
 * deleted slots, weekdays, a sync flag and a read count. Setters keep the caller's list by
 * reference, so getters return that same list and the clear methods empty it in place. All fields
 * but totalSlotRead are static.
 */
package com.selvitia.wrapper.acdeviceconnection.connection;

import com.selvitia.wrapper.acdeviceconnection.request.MomentoResponseSlotData;

import java.util.ArrayList;
import java.util.List;

public class Control {
    private static Control INSTANCE   = null;
    private static List<MomentoResponseSlotData> activeSlots = new ArrayList<>();
    private static ArrayList usedSlotNums = new ArrayList<>();
    private static ArrayList slotDeleted = new ArrayList<>();
    private static int weekdays;
    private static boolean isCalimaSync;
    int totalSlotRead;

    private Control(){
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static Control getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new Control();
        }
        return INSTANCE;
    }

    public void setActiveSlots(List<MomentoResponseSlotData> activeSlots) {
        // Assigns the static field, replacing the shared list for every caller.
        this.activeSlots = activeSlots;
    }

    public List<MomentoResponseSlotData> getActiveSlots() {
        return activeSlots;
    }

    public void clearData() {
        // Empties the list in place, so any list obtained earlier from getActiveSlots is emptied
        // too.
        this.activeSlots.clear();
    }

    public void setUsedSlotNums(ArrayList usedSlotNums){
        this.usedSlotNums = usedSlotNums;
    }

    public ArrayList getUsedSlotNums(){
        return usedSlotNums;
    }

    public void setSlotDeleted(ArrayList sDeleted){
        this.slotDeleted = sDeleted;
    }

    public void clearSlotDeletedData() {
       slotDeleted.clear();
    }

    public ArrayList getSlotDeleted(){
        return slotDeleted;
    }

    public void setWeekdays(int weekdays){
        this.weekdays = weekdays;
    }

    public int getWeekdays(){
        return weekdays;
    }

    public void setTotalSlotRead(int totalNum){
        totalSlotRead = totalNum;
    }

    public int getTotalSlotRead(){
        return totalSlotRead;
    }

    public void setIsCalimaSync(boolean isSync){
        this.isCalimaSync = isSync;
    }

    public boolean getIsCalimaSync(){
        return isCalimaSync;
    }
}
