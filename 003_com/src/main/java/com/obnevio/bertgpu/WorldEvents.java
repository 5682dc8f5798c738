/*
 * Uninstantiable class with no members besides its private constructor.
 */
package com.obnevio.bertgpu;

public final class WorldEvents { private WorldEvents(){} }
