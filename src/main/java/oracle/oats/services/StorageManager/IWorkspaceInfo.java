/*
 * Deprecated serializable, comparable record of a workspace's repository and name.
 */
package oracle.oats.services.StorageManager;

import java.io.Serializable;

@Deprecated
public interface IWorkspaceInfo extends Serializable, Comparable<IWorkspaceInfo>
{
    String getRepository();

    String getName();
}
