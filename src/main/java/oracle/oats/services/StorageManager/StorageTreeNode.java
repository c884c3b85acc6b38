/*
 * Serializable tree node that holds a location, a parent link, a child list and a shown flag.
 * Callers build the tree with addChild and setParent. hasLeaf then walks it and sets the flag on
 * nodes whose subtree holds a leaf ending in one of the given suffixes, or on directory leaves.
 */
package oracle.oats.services.StorageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StorageTreeNode implements Serializable {
    static final long serialVersionUID = 1L;

    // Location info
    private ILocationInfo m_location;
    private StorageTreeNode m_parent;
    /**
     * The list wrapper synchronizes single calls; the loops in hasLeaf and toString hold no lock
     * across their iterations.
     */
    private List<StorageTreeNode> m_children = Collections.synchronizedList(new ArrayList<StorageTreeNode>());
    private boolean m_shouldBeShown;

    /**
     * Leaves the location null, so setLocation must come before isDirectory, or before hasLeaf
     * reaches this node as a leaf.
     */
    public StorageTreeNode() {
    }

    public StorageTreeNode(ILocationInfo location, StorageTreeNode parent) {

        m_location = location;
        m_parent = parent;

    }

    public ILocationInfo getLocation() {
        return m_location;
    }

    public void setLocation(ILocationInfo location) {
        m_location = location;
    }


    public StorageTreeNode  getParent() {
        return m_parent;
    }

    public void setParent(StorageTreeNode parent) {
        m_parent = parent;
    }

    public List<StorageTreeNode> getChildren() {
        return m_children;
    }

    /**
     * A leaf is any node with no children, whatever its type, so an empty directory is a leaf.
     */
    public boolean isLeaf() {
        if (m_children.size() == 0)
            return true;
        else
            return false;
    }

    public boolean isDirectory() {
        if (m_location.getType() != null && m_location.getType().equals(ILocationInfo.DIRECTORY)) return true;
        return false;
    }

    public void addChild(StorageTreeNode child) {
        m_children.add(child);
    }

    public boolean getShouldBeShown() {
        return m_shouldBeShown;
    }

    public void setShouldBeShown(boolean shown) {
        m_shouldBeShown = shown;
    }

    /**
     * Example: ".jwg|.wg" splits on the escaped pipe into [".jwg", ".wg"], and a leaf "x.wg"
     * matches the second and flags itself. An inner node flags each matching child but not itself,
     * because its own parent does that.
     */
    public boolean hasLeaf(String leafName) {
    	boolean ret=false;
    	String[] types = leafName.split("\\|");
        if (!isLeaf()) {
            for (int i = 0; i < m_children.size(); i++) {
                if (m_children.get(i).hasLeaf(leafName)){
                    m_children.get(i).setShouldBeShown(true);
                	ret=true;
                }
            }
        } else {
        	String name = this.m_location.getLocation();
        	for (int i=0 ; types!=null && i< types.length ; i++){
        		// A directory leaf matches on any suffix, so empty directories are kept visible.
        		if (isDirectory() || name.endsWith(types[i])) {
                    m_shouldBeShown = true;
                    ret = true;
                }
        	}
        }
        return ret;
    }
    
	/**
	 * Prints recursively as [shown;location;[child, child...]].
	 */
	public String toString(){
		return new StringBuilder("[").append(m_shouldBeShown).append(";").append(m_location).append(";").append(Arrays.toString(m_children.toArray())).append("]").toString();
	}
}
