// Stand-in for REI's Renderer: something a category draws as its icon (nothing is drawn here).
package me.shedaniel.rei.api.client.gui;

public interface Renderer {
}
