// Stand-in for Fabric Loader: thrown when a version or version predicate string is malformed.
package net.fabricmc.loader.api;

public class VersionParsingException extends Exception {
    private static final long serialVersionUID = 1L;

    public VersionParsingException(String message) {
        super(message);
    }

    public VersionParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
