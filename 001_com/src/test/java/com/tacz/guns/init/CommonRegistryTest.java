/*
 * Starts the game with its mods and checks that the give command hands out the gun, ammo and
 * attachment items, each reply naming the held count and the item id.
 */
package com.tacz.guns.init;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.StartedGame;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommonRegistryTest {
    @Test
    void startedModsRegisterTheGunAmmoAndAttachmentItemsAndGiveThem() {
        StartedGame game = new StartedGame();
        // Given before this test touches ModItems: the start itself registered them.
        assertEquals(List.of("Holding 1 tacz:modern_kinetic_gun"), game.run("give tacz:modern_kinetic_gun"));
        assertEquals(List.of("Holding 64 tacz:ammo"), game.run("give tacz:ammo 64"));
        assertEquals(List.of("Holding 1 tacz:attachment"), game.run("give tacz:attachment"));
    }
}
