package cn.syvenia.tacz.api;

/**
 * Which side of the game an event runs on: the client's world or the server's.
 */
public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
