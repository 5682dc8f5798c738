// Stand-in for Minecraft's audio Channel: one playing sound source of the sound device (plain).
package com.mojang.blaze3d.audio;

public class Channel {
}
