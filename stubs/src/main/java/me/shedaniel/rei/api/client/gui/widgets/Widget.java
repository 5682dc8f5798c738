// Stand-in for REI's Widget: one part of a display's layout (kept, not drawn).
package me.shedaniel.rei.api.client.gui.widgets;

public abstract class Widget {
}
