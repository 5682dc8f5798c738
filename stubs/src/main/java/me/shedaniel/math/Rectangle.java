// Stand-in for REI's math library Rectangle: an area on screen.
package me.shedaniel.math;

public class Rectangle {
    public int x;
    public int y;
}
