package me.melnerex.lrtactical.resource.index;

import com.google.gson.annotations.SerializedName;

/** A consumable of a pack (index/consumables/<name>.json): the ticks it takes to use. */
public class ConsumableIndex {
    @SerializedName("use_duration")
    private int useDuration = 32;

    public int getUseDuration() {
        return useDuration;
    }
}
