/*
 * Holds one shared, static, synchronized set of Channel consumers that any code can register to or
 * read from.
 */
package cn.syvenia.tacz.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.blaze3d.audio.Channel;

public class SoundConsumerStorage {
    /**
     * Being a set, it keeps a consumer only once. Iterating a synchronizedSet still needs a manual
     * lock on the set.
     */
    public static final Set<Consumer<Channel>> soundConsumerChannels = Collections.synchronizedSet(new HashSet<>());
}
