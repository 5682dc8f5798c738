package com.tacz.guns.client.resource.index;

import com.tacz.guns.resource.index.CommonBlockIndex;

/**
 * The client's view of one synced workbench block: its name.
 */
public class ClientBlockIndex {
    private final String name;

    private ClientBlockIndex(CommonBlockIndex index) {
        this.name = index.getPojo().getName();
    }

    public static ClientBlockIndex getInstance(CommonBlockIndex index) {
        return new ClientBlockIndex(index);
    }

    public String getName() {
        return name;
    }
}
