/*
 * Builds a copy of a storage tree in which a node is flagged as shown when it, or a leaf below it,
 * names a script file by extension. The copy constructor copies children first, so each child's
 * flag is already set when its parent computes its own; isAScript then walks the copied subtree
 * again.
 */
package oracle.oats.services.StorageManager;

import java.io.Serializable;

public class ScriptTreeNode extends StorageTreeNode  implements Serializable{
	private static final long serialVersionUID = 1L;
    /**
     * Suffixes that mark a leaf as a script; they are matched with case-sensitive endsWith, so
     * "a.JWG" does not count.
     */
    protected static final String MOM_EXT = ".mom";
    protected static final String WG_EXT = ".wg";
    protected static final String JWG_EXT = ".jwg";

    /**
     * Sets only location and parent; the shown flag keeps its default of false.
     */
    public ScriptTreeNode(ILocationInfo location, StorageTreeNode parent) {
        super(location, parent);
    }
    /**
     * Copies a StorageTreeNode and its subtree into ScriptTreeNode form; the copy keeps the
     * original's parent, and each copied child has its copied parent. A null argument leaves
     * location, parent and children unset.
     */
    public  ScriptTreeNode(StorageTreeNode original){
    	if (original != null){
  		this.setLocation(original.getLocation());
  		this.setParent(original.getParent());
	   		
	    		// Each child copy computes its flag in its own constructor, before setParent(this)
	    		// replaces the parent it had copied.
	    		for (int i=0 ; original != null & original.getChildren() != null & i < original.getChildren().size() ; i++){
	    			ScriptTreeNode child = new ScriptTreeNode(original.getChildren().get(i));
	    			child.setParent(this);
	    			this.addChild(child);
	    		}
	    		this.setShouldBeShown(isAScript());
    	}
    }
    public boolean isAScript(){
    	boolean ret = false;
    	if (!this.isLeaf()){
    		for (int i=0 ; i < this.getChildren().size() ; i++){
    			// The cast holds for children built by the copy constructor; a plain
    			// StorageTreeNode child would throw ClassCastException.
    			ScriptTreeNode childNode = (ScriptTreeNode)this.getChildren().get(i);
    			if (childNode.isAScript()) ret = true; 
    		}
    	}else{
    		String location = this.getLocation().getLocation();
    		
    		if (location.endsWith(MOM_EXT) | location.endsWith(WG_EXT) | location.endsWith(JWG_EXT)){
    			
    			ret = true;
    		}
    	}
    	// A node with no parent counts as a script even with no matching leaf, so a copied root is
    	// always shown.
    	if (this.getParent() == null) ret = true;
    	return ret;
    }

}
