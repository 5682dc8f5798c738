package com.tacz.guns.api.entity;

/**
 * Where a gun user is in a reload, and how many milliseconds of it are left.
 */
public class ReloadState {
    private StateType stateType = StateType.NOT_RELOADING;
    private long countDown;

    public StateType getStateType() {
        return stateType;
    }

    public long getCountDown() {
        return countDown;
    }

    public enum StateType {
        NOT_RELOADING, RELOADING;

        public boolean isReloading() {
            return this == RELOADING;
        }
    }
}
