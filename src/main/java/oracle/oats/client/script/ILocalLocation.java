package oracle.oats.client.script;

/**
 * Location on the local file system. AbsoluteLocation returns null here for an invalid path.
 */
public interface ILocalLocation extends ILocation {
    /**
     * Returns the absolute path represented by this ILocalLocation
     *
     * @return
     */
    String getAbsolutePath();

}
