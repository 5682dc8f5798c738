/*
 * Tracks which tuning scope is being edited (default, weapon type or single gun) and the selected
 * type key and gun key. The type and gun selections are kept separately, so switching scope keeps
 * each one. The constructor builds sorted key lists from the profile's keys plus every client gun
 * index, adds the held gun, and picks the starting selections and scope from the held item. The
 * other methods read, cycle or search the selection for whatever scope is currently set; callers
 * change scope directly.
 */
package com.tacz.guns.client.gui;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.tuning.TuningProfile;
import com.tacz.guns.client.tuning.TuningProfiles;

import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

final class HudAssignments {
    enum Scope {
        DEFAULT,
        TYPE,
        GUN
    }

    Scope scope = Scope.DEFAULT;

    private final List<String> types;
    private final List<String> guns;
    private final String heldGun;
    private final String heldType;
    private String type;
    private String gun;

    HudAssignments(TuningProfile profile, ItemStack stack) {
        // TreeSet sorts the keys and drops duplicates that appear both in the profile and in the
        // gun index.
        TreeSet<String> typeSet = new TreeSet<>(profile.typeKeys());
        TreeSet<String> gunSet = new TreeSet<>(profile.gunKeys());
        TimelessAPI.getAllClientGunIndex().forEach(e -> {
            gunSet.add(e.getKey().toString());
            typeSet.add(e.getValue().getType());
        });
        Identifier id = stack.getItem() instanceof IGun g ? g.getGunId(stack) : null;
        heldGun = id == null ? null : id.toString();
        heldType = id == null ? null : TuningProfiles.type(id);
        if (heldGun != null) gunSet.add(heldGun);
        guns = List.copyOf(gunSet);
        types = List.copyOf(typeSet);
        // The held gun is selected first. Otherwise the alphabetically first key is used, or null
        // when the list is empty.
        gun = heldGun != null ? heldGun : guns.isEmpty() ? null : guns.getFirst();
        type = heldType != null ? heldType : types.isEmpty() ? null : types.getFirst();
        // Start in the most specific scope the held gun already has overrides for
        if (heldGun != null && profile.overrides(heldType, heldGun)) {
            scope = Scope.GUN;
        } else if (heldType != null && profile.overrides(heldType, null)) {
            scope = Scope.TYPE;
        }
    }

    @Nullable
    String type() {
        // In GUN scope the type is derived from the selected gun rather than from the type
        // selection, so the pair always matches.
        return scope == Scope.TYPE ? type : scope == Scope.GUN ? TuningProfiles.type(Identifier.parse(gun)) : null;
    }

    @Nullable
    String gun() {
        return scope == Scope.GUN ? gun : null;
    }

    String key() {
        // Outside TYPE scope, including DEFAULT, this returns the gun selection.
        return scope == Scope.TYPE ? type : gun;
    }

    boolean available(Scope s) {
        // DEFAULT is always available; TYPE and GUN need at least one key.
        return s == Scope.DEFAULT || !(s == Scope.TYPE ? types : guns).isEmpty();
    }

    @Nullable
    String held() {
        return scope == Scope.TYPE ? heldType : heldGun;
    }

    void select(String key) {
        if (scope == Scope.TYPE) type = key;
        else gun = key;
    }

    private List<String> choices() {
        return scope == Scope.TYPE ? types : guns;
    }

    String step(int delta) {
        List<String> list = choices();
        // A selection missing from the list has index -1, so a delta of 1 moves to the first key.
        // floorMod wraps both ways: with 5 keys, +1 from index 4 gives 0 and -1 from 0 gives 4.
        // The list for the current scope must not be empty.
        return list.get(Math.floorMod(list.indexOf(key()) + delta, list.size()));
    }

    Component name(String key) {
        if (scope == Scope.TYPE) {
            return Component.translatableWithFallback("tacz.type." + key + ".name", key);
        }
        // A gun missing from the client index shows its raw key, and a missing translation falls
        // back to the key as well.
        return TimelessAPI.getClientGunIndex(Identifier.parse(key)).map(i -> Component.translatableWithFallback(i.getName(), key)).orElseGet(() -> Component.literal(key));
    }

    @Nullable
    String find(String text) {
        String query = text.strip().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) return null;
        // Exact key matches win over partial key or display name matches
        for (String key : choices()) {
            if (key.equalsIgnoreCase(query)) return key;
        }
        // Among partial matches, the first key in sorted order wins.
        for (String key : choices()) {
            if (key.toLowerCase(Locale.ROOT).contains(query) || name(key).getString().toLowerCase(Locale.ROOT).contains(query)) {
                return key;
            }
        }
        return null;
    }
}
