/*
 * Orders locations case-insensitively by name, with the type appended after a dot when present. A
 * null name sorts first, and two null names are equal.
 */
package oracle.oats.services.StorageManager;

import java.util.Comparator;

public class LocationComparator implements Comparator<ILocationInfo>
{
    @Override
    public int compare(ILocationInfo xLoc, ILocationInfo yLoc)
    {
        String xKey = xLoc.getName();
        String yKey = yLoc.getName();
        if (xKey == null && yKey == null)
            return 0;
        if (xKey == null)
            return -1;
        if (yKey == null)
            return 1;
        // Example: "Foo" of type "txt" becomes "Foo.txt" and sorts after "bar" with no type, since
        // 'f' follows 'b' ignoring case.
        if (xLoc.getType() != null)
            xKey = xKey + "." + xLoc.getType();
        if (yLoc.getType() != null)
            yKey = yKey + "." + yLoc.getType();
        return xKey.compareToIgnoreCase(yKey);
    }
}
