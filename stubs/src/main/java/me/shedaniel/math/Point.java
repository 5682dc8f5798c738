// Stand-in for REI's math library Point: a position on screen.
package me.shedaniel.math;

public class Point {
    public int x;

    public Point(int x, int y) {
        this.x = x;
    }
}
