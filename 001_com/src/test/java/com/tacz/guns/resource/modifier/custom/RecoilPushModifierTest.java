/*
 * Checks RecoilPushModifier. readJson takes the recoil_push object from an attachment's JSON, and
 * eval sets the cache to the last non-null attachment value.
 */
package com.tacz.guns.resource.modifier.custom;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.tacz.guns.api.modifier.CacheValue;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.pojo.data.gun.GunRecoilPushData;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RecoilPushModifierTest {
    @Test
    void recoilPushModifierKeepsTheLastAttachmentValue() {
        RecoilPushModifier modifier = new RecoilPushModifier();
        // JSON without recoil_push reads as a null value.
        assertNull(modifier.readJson("{\"other\": 1}").getValue());
        GunRecoilPushData gun = new GunRecoilPushData();
        GunRecoilPushData first = modifier.readJson("{\"recoil_push\": {\"ground_strength\": 1}}").getValue();
        GunRecoilPushData last = CommonAssetsManager.GSON.fromJson("{\"air_strength\": 2}", GunRecoilPushData.class);
        CacheValue<GunRecoilPushData> cache = new CacheValue<>(gun);
        // Nulls stand for attachments that set no push. last is followed by a null and still wins.
        modifier.eval(Arrays.asList(first, null, last, null), cache);
        // assertSame requires the attachment's own object, not a merge of first and last.
        assertSame(last, cache.getValue());
        CacheValue<GunRecoilPushData> untouched = new CacheValue<>(gun);
        // With only nulls the cache keeps the gun's own data.
        modifier.eval(Arrays.asList(null, null), untouched);
        assertSame(gun, untouched.getValue());
    }
}
