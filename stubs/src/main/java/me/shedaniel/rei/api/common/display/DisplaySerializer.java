// Stand-in for REI's DisplaySerializer: how a display kind is sent from the server (only its identity is used here).
package me.shedaniel.rei.api.common.display;

public interface DisplaySerializer<T extends Display> {
}
