/*
 * Callback for walking a storage location tree, as taken by IStorageManager.walkChildTree.
 * onLocation receives each location together with its parent, its depth and whether it ends a
 * branch. It returns a WalkPlan that tells the walk how to go on.
 */
package oracle.oats.services.StorageManager;

import oracle.oats.client.enumerations.AbstractConstantEnum;
import oracle.oats.exception.OperationFailedException;

public interface ITreeWalker
{
    public static class WalkPlan extends AbstractConstantEnum
    {
        public static WalkPlan toEnum(String plan) throws OperationFailedException
        {
            // The string is converted through AbstractConstantEnum.toEnum against WalkPlan's
            // constants, which may throw OperationFailedException.
            return (ITreeWalker.WalkPlan)toEnum(WalkPlan.class, plan);
        }
        private static final long serialVersionUID = 1L;
        final public static WalkPlan CONTINUE = new ITreeWalker.WalkPlan();
        final public static WalkPlan STOP = new ITreeWalker.WalkPlan();
        final public static WalkPlan SKIP_CHILDREN = new ITreeWalker.WalkPlan();
        final public static WalkPlan BACK_UP_TREE = new ITreeWalker.WalkPlan();
    }

    abstract public WalkPlan onLocation(ILocationInfo location, ILocationInfo parent, int level, boolean endOfBranch);
}
