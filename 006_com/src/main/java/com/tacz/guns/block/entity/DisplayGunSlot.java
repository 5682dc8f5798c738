/*
 * Counts changes for one display slot: changed() raises both counters, transformed() raises only
 * the total, and consumeChange() turns each new total into a single true result until the next
 * change.
 */
package com.tacz.guns.block.entity;

/**
 * 描述单个枪械展示槽的稳定句柄。
 */
public final class DisplayGunSlot {
    /** 拥有该槽位的方块实体。 */
    private final GunDisplayBlockEntity owner;
    /** 该槽位在拥有者内部的唯一索引。 */
    private final int index;
    /** 内容或朝向任一变化时递增。 */
    private long revision;
    /** 仅在显示的物品身份变化时递增。 */
    private long appearanceRevision;
    /** 最后一次被消费的修订号。 */
    private long notifiedRevision = Long.MIN_VALUE;

    /** 创建绑定到方块实体槽位的句柄。 */
    public DisplayGunSlot(GunDisplayBlockEntity owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    /** @return 拥有该槽位的方块实体 */
    public GunDisplayBlockEntity owner() {
        return this.owner;
    }

    /** @return 槽位在方块内部的唯一索引 */
    public int index() {
        return this.index;
    }

    /** @return 外观版本号；旋转更新不会改变该值 */
    public long appearanceRevision() {
        return this.appearanceRevision;
    }

    /** 记录物品身份变化，同时递增总修订号。 */
    public void changed() {
        this.revision++;
        this.appearanceRevision++;
    }

    /**
     * Raises only the total revision, so consumeChange() reports it while appearanceRevision()
     * stays the same.
     */
    public void transformed() {
        this.revision++;
    }

    /** 自上次消费后有变化时返回 true，并记录当前修订号。 */
    public boolean consumeChange() {
        // notifiedRevision starts at Long.MIN_VALUE, so the first call returns true even at
        // revision 0; a second call with no change in between returns false.
        if (this.notifiedRevision == this.revision) {
            return false;
        }
        this.notifiedRevision = this.revision;
        return true;
    }
}
