package oracle.oats.services.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a namespace and recursively represents all the child namespaces.
 */
class NamespaceNode implements ISettingsNamespace {

    private static final long serialVersionUID = 1L;

    private Map<String, SettingInfo> m_settings;
    private Map<String, NamespaceNode> m_children;
    private Set<ListenerInfo> m_listeners;

    private NamespaceNode m_parent;
    private String m_namespace;
    private String m_shortName;

    /**
     * The root has a null full name, so its children's full names get no leading separator.
     */
    public NamespaceNode() {
        m_settings = new HashMap<String, SettingInfo>();
        m_children = new HashMap<String, NamespaceNode>();
        // Only the listener set is a synchronized collection; the settings and children maps are
        // plain HashMaps.
        m_listeners = Collections.synchronizedSet(new HashSet<ListenerInfo>());
        m_parent = null;
        m_namespace = null;
        m_shortName = null;
    }

    public NamespaceNode(NamespaceNode parent, String name) {
        m_settings = new HashMap<String, SettingInfo>();
        m_children = new HashMap<String, NamespaceNode>();
        m_listeners = Collections.synchronizedSet(new HashSet<ListenerInfo>());
        m_parent = parent;
        m_shortName = name;

        // For example, parent "a.b" and name "c" give "a.b.c"; directly under the root the child
        // is just "c".
        if (parent != null && parent.getFullName() != null) {
            m_namespace = parent.getFullName() + ISettingsManager.SEP + name;
        } else {
            m_namespace = name;
        }
    }

    /*
     * (non-Javadoc)
     * @see oracle.oats.services.SettingsManager.ISettingsNamespace#getFullName()
     */
    @Override
    public String getFullName() {
        return m_namespace;
    }

    /*
     * (non-Javadoc)
     * @see oracle.oats.services.SettingsManager.ISettingsNamespace#getShortName()
     */
    @Override
    public String getShortName() {
        return m_shortName;
    }

    /*
     * (non-Javadoc)
     * @see oracle.oats.services.SettingsManager.ISettingsNamespace#getSettings()
     */
    @Override
    public List<ISettingData> getSettings() {
        List<ISettingData> list = new ArrayList<ISettingData>();
        gatherSettings(list, false);

        return list;
    }

    /*
     * (non-Javadoc)
     * @see oracle.oats.services.SettingsManager.ISettingsNamespace#getSetting(java.lang.String)
     */
    @Override
    public ISettingData getSetting(String name) {
        // Matches a direct setting by short name only; a dotted name finds nothing here.
        return m_settings.get(name);
    }

    /*
     * (non-Javadoc)
     * @see oracle.oats.services.SettingsManager.ISettingsNamespace#getNamespaces()
     */
    @Override
    public List<ISettingsNamespace> getNamespaces() {
        List<ISettingsNamespace> list = new ArrayList<ISettingsNamespace>();
        gatherNamespaces(list, false);

        return list;
    }

    /*
     * (non-Javadoc)
     * @see oracle.oats.services.SettingsManager.ISettingsNamespace#getNamespace(java.lang.String)
     */
    @Override
    public ISettingsNamespace getNamespace(String name) {
        return m_children.get(name);
    }

    /**
     * Lookup a setting and return its data.
     * 
     * @param name
     *            The setting name.
     * 
     * @return The setting's data; <code>null</code> if the setting doesn't exist.
     */
    public String lookupSetting(String name) {
        // look for the first separator char
        int index = name.indexOf('.');

        // Names split at the first '.' only. "a.b.c" descends into a, then b, and reads setting c
        // there.
        if (index < 0) {
            // if we didn't find a separator char then we're looking in here
            SettingInfo info = m_settings.get(name);

            if (info == null) {
                return null;
            }

            // setSetting stores "" in place of null, so a null return means only that the setting
            // is missing.
            return info.getData();
        } else {
            // else based on the separator we have a setting or namespace
            // first half before the separator is the setting or namespace
            String branch = name.substring(0, index);

            // we have the rest of the name
            String newName = name.substring(index + 1);

            // check to see if it's a namespace
            NamespaceNode nextNode = m_children.get(branch);

            // not a namespace then we have a non-existent setting
            if (nextNode == null) {
                // A missing intermediate namespace gives null; lookups never create nodes.
                return null;
            }

            // we have a namespace so call
            // into it to look up the setting recursively
            return nextNode.lookupSetting(newName);
        }
    }

    /**
     * Lookup a namespace and return the object.
     * 
     * @param name
     *            The namespace name.
     * 
     * @return The namespace object; <code>null</code> if the namespace doesn't exist.
     */
    public ISettingsNamespace lookupNamespace(String name) {
        // look for the first separator char
        int index = name.indexOf('.');

        // For example, "a.b" returns child b of child a, or null if either is missing.
        if (index < 0) {
            // if we didn't find a separator char then we're looking in here
            return m_children.get(name);
        } else {
            // else based on the separator we have a setting or namespace
            // first half before the separator is the setting or namespace
            String branch = name.substring(0, index);

            // we have the rest of the name
            String newName = name.substring(index + 1);

            // check to see if it's a namespace
            NamespaceNode nextNode = m_children.get(branch);

            // not a namespace then we have a non-existent namespace
            if (nextNode == null) {
                return null;
            }

            // we have a namespace so call
            // into it to get the namespace recursively
            return nextNode.lookupNamespace(newName);
        }
    }

    /**
     * Set the setting and its data.
     * 
     * @param name
     *            The setting name.
     * @param data
     *            The setting data.
     */
    public void setSetting(String name, String data) {
        // null data is ok, we just use an empty string instead
        if (data == null) {
            data = "";
        }

        // look for the first separator char
        int index = name.indexOf('.');

        if (index < 0) {
            // if we didn't find a separator char then we're looking in here
            if (m_settings.containsKey(name)) {
                SettingInfo info = m_settings.get(name);
                String oldData = info.getData();

                // can't change the data if it's the same
                if (data != null && data.equals(oldData)) {
                    // An unchanged value fires no listener.
                    return;
                }

                // change the data
                info.setData(data);

                // notify all the listeners
                Iterator<ISettingsListener> i = getListeners();

                // Listeners run after the data is updated. They iterate over a snapshot list, so a
                // listener may add or remove listeners without breaking this loop.
                while (i.hasNext()) {
                    ISettingsListener listener = i.next();
                    listener.onChangeSetting(info.getFullName(), oldData, data);
                }
            } else {
                String fullName = name;

                if (m_namespace != null) {
                    // Builds the same full name the NamespaceNode constructor would, for example
                    // "a.b" plus "c" gives "a.b.c".
                    fullName = m_namespace + '.' + name;
                }

                // doesn't exist yet, create the setting
                SettingInfo info = new SettingInfo(fullName, data);
                // The setting is stored before the create event fires, so listeners can already
                // look it up.
                m_settings.put(name, info);

                // notify all the listeners
                Iterator<ISettingsListener> i = getListeners();

                while (i.hasNext()) {
                    ISettingsListener listener = i.next();
                    listener.onCreateSetting(fullName, data);
                }
            }
        } else {
            // else based on the separator we have a setting or namespace
            // first half before the separator is the setting or namespace
            String branch = name.substring(0, index);

            // we have the rest of the name
            String newName = name.substring(index + 1);

            // Missing namespaces along the path are created. Setting "a.b.c" on an empty root
            // creates a and b, then setting c in b.
            NamespaceNode nextNode = null;

            // check to see if it's a namespace
            if (!m_children.containsKey(branch)) {
                // doesn't exist yet
                // create a new namespace
                nextNode = new NamespaceNode(this, branch);
                m_children.put(branch, nextNode);
            } else {
                // the namespace exists
                nextNode = m_children.get(branch);
            }

            // now that we are sure we have a namespace
            // call into it to set the setting within it
            nextNode.setSetting(newName, data);
        }
    }

    /**
     * Remove a setting or namespace from our namespace.
     * 
     * @param name
     *            The setting or namespace to remove.
     */
    public void removeSetting(String name) {
        // look for the first separator char
        int index = name.indexOf('.');

        // A single-segment name removes both a setting and a child namespace of that name if both
        // exist.
        if (index < 0) {
            // if we didn't find a separator char then we're looking in here

            // check first to see if the setting is in here
            if (m_settings.containsKey(name)) {
                SettingInfo info = m_settings.get(name);
                // The delete event fires after removal, with the full name.
                m_settings.remove(name);

                // notify all the listeners
                Iterator<ISettingsListener> i = getListeners();

                while (i.hasNext()) {
                    ISettingsListener listener = i.next();
                    listener.onDeleteSetting(info.getFullName());
                }
            }

            // check if the setting is really a namespace in here
            if (m_children.containsKey(name)) {
                // Removing a namespace fires no delete events for the settings inside it. It first
                // clears the listeners on it and on every descendant.
                NamespaceNode namespace = m_children.get(name);

                // remove all the child namespace listeners
                namespace.removeChildListeners();

                m_children.remove(name);
            }
        } else {
            // else based on the separator we have a setting or namespace
            // first half before the separator is the setting or namespace
            String branch = name.substring(0, index);

            // we have the rest of the name
            String newName = name.substring(index + 1);

            // check to see if it's a namespace
            if (m_children.containsKey(branch)) {
                // the namespace exists
                NamespaceNode nextNode = m_children.get(branch);

                // now that we are sure we have a namespace
                // call into it to remove the setting within it
                nextNode.removeSetting(newName);
            }
        }
    }

    /**
     * Checks if a specified setting exists.
     * 
     * @param name
     *            The setting's name.
     * 
     * @return <code>true</code> if the setting exists; otherwise <code>false</code>.
     */
    public boolean settingExists(String name) {
        // look for the first separator char
        int index = name.indexOf('.');

        // A dotted name whose intermediate namespace is missing gives false without creating
        // nodes.
        if (index < 0) {
            // if we didn't find a separator char then we're looking in here
            return m_settings.containsKey(name);
        } else {
            // else based on the separator we have a setting or namespace
            // first half before the separator is the setting or namespace
            String branch = name.substring(0, index);

            // we have the rest of the name
            String newName = name.substring(index + 1);

            // check to see if it's a namespace
            NamespaceNode nextNode = m_children.get(branch);

            // not a namespace
            if (nextNode == null) {
                return false;
            }

            // we have a namespace so call
            // into it to check the setting recursively
            return nextNode.settingExists(newName);
        }
    }

    /**
     * Add a listener on the specified namespace and it's child namespaces.
     * 
     * @param listener
     *            The listener to add.
     * @param namespace
     *            The namespace to add the listener to.
     * 
     * @return A new {@link ListenerInfo} object that can later be used to remove the listener.
     */
    public ListenerInfo addListener(ISettingsListener listener, String namespace) {
        // A null or empty namespace registers a non-recursive listener here. "*" registers a
        // recursive one here. Otherwise the path descends one segment at a time, so "a.b" listens
        // on a.b only and "a.*" listens on a and its subtree.
        if (namespace != null && namespace.length() != 0) {
            if (namespace.equals(ISettingsManager.ANY)) {
                // all the child namespaces as well
                ListenerInfo info = new ListenerInfo(listener, this, true);

                // create the listener in this namespace
                m_listeners.add(info);

                return info;
            } else {
                // else based on the separator we have a setting or namespace
                // first half before the separator is the setting or namespace
                String branch = namespace;

                // we have the rest of the name
                String newName = null;

                // look for the first separator char
                int index = namespace.indexOf('.');

                // if we found a separator
                if (index >= 0) {
                    // first half before the separator is the setting or namespace
                    branch = namespace.substring(0, index);

                    // we have the rest of the name
                    newName = namespace.substring(index + 1);
                }

                // check to see if it's a namespace
                NamespaceNode nextNode;

                // Missing namespaces are created for the listener. They stay empty, so
                // queryNamespaces hides them.
                if (!m_children.containsKey(branch)) {
                    // doesn't exist yet
                    // create a new namespace
                    nextNode = new NamespaceNode(this, branch);
                    m_children.put(branch, nextNode);
                } else {
                    // the namespace exists
                    nextNode = m_children.get(branch);
                }

                // now that we are sure we have a namespace
                // call into it to add the listener within it
                return nextNode.addListener(listener, newName);
            }
        } else {
            // else this namespace
            // we are the namespace they want the listener on
            // no child namespaces
            ListenerInfo info = new ListenerInfo(listener, this, false);

            // create the listener in this namespace
            m_listeners.add(info);

            return info;
        }
    }

    /**
     * Remove a listener.
     * 
     * @param info
     *            The listener to remove.
     */
    public void removeListener(ListenerInfo info) {
        // Matching is by identity, so pass the ListenerInfo that addListener returned.
        m_listeners.remove(info);
    }

    /**
     * Get all the settings in the namespace that match the query filter.
     * 
     * @param filter
     *            The filter to use.
     * 
     * @return The matching settings.
     */
    public List<ISettingData> query(String filter) {
        // null filter means get all the settings
        if (filter == null || filter.length() == 0) {
            // An empty filter gives the direct settings of this node; "*" gives every setting in
            // the subtree; "a.b" gives the direct settings of a.b; "a.*" gives the whole subtree
            // of a. A missing branch gives an empty list, never null.
            List<ISettingData> list = new ArrayList<ISettingData>();
            gatherSettings(list, false);

            return list;
        } else {
            // if the filter is just the any character, then gather settings in this namespace and
            // all its child namespaces
            if (filter.equals(ISettingsManager.ANY)) {
                List<ISettingData> list = new ArrayList<ISettingData>();
                gatherSettings(list, true);

                return list;
            }

            // else based on the separator we have a setting or namespace
            // first half before the separator is the setting or namespace
            String branch = filter;

            // we have the rest of the name
            String newFilter = null;

            // look for the first separator char
            int index = filter.indexOf('.');

            // if we found a separator
            if (index >= 0) {
                // first half before the separator is the setting or namespace
                branch = filter.substring(0, index);

                // we have the rest of the name
                newFilter = filter.substring(index + 1);
            }

            // check to see if it's a namespace
            if (m_children.containsKey(branch)) {
                // we have a namespace call into it to do the query
                NamespaceNode nextNode = m_children.get(branch);
                // A trailing separator, as in "a.", leaves an empty filter, so it returns the
                // direct settings of a. "*" is special only as the whole remaining filter; "*.x"
                // looks for a child literally named "*".
                return nextNode.query(newFilter);
            } else {
                // no settings to return
                // we have a non-existent subnamespace
                List<ISettingData> list = new ArrayList<ISettingData>();
                return list;
            }
        }
    }

    /**
     * Get all the namespaces in the namespace that match the query filter.
     * 
     * @param filter
     *            The filter to use.
     * 
     * @return The matching namespaces.
     */
    public List<ISettingsNamespace> queryNamespaces(String filter) {
        // null filter means get all the namespace
        if (filter == null || filter.length() == 0) {
            // Same filter rules as query, but returns namespaces; empty namespaces are always left
            // out.
            List<ISettingsNamespace> list = new ArrayList<ISettingsNamespace>();
            gatherNamespaces(list, false);

            return list;
        } else {
            // if the filter is just the any character, then gather all namespaces and child
            // namespaces of this namespace
            if (filter.equals(ISettingsManager.ANY)) {
                List<ISettingsNamespace> list = new ArrayList<ISettingsNamespace>();
                gatherNamespaces(list, true);

                return list;
            }

            // else based on the separator we have a setting or namespace
            // first half before the separator is the setting or namespace
            String branch = filter;

            // we have the rest of the name
            String newFilter = null;

            // look for the first separator char
            int index = filter.indexOf('.');

            // if we found a separator
            if (index >= 0) {
                // first half before the separator is the setting or namespace
                branch = filter.substring(0, index);

                // we have the rest of the name
                newFilter = filter.substring(index + 1);
            }

            // check to see if it's a namespace
            if (m_children.containsKey(branch)) {
                // we have a namespace call into it to do the query
                NamespaceNode nextNode = m_children.get(branch);
                return nextNode.queryNamespaces(newFilter);
            } else {
                // no namespace to return
                List<ISettingsNamespace> list = new ArrayList<ISettingsNamespace>();
                return list;
            }
        }
    }

    /**
     * Get all the listeners in this namespace and its parent namespaces.
     * 
     * @return An iterator of all the listeners.
     */
    private Iterator<ISettingsListener> getListeners() {
        // A fresh list: notification iterates over a copy, never the live listener set.
        ArrayList<ISettingsListener> list = new ArrayList<ISettingsListener>();
        getListeners(list, true);

        // return an iterator over the result
        return list.iterator();
    }

    /**
     * Gather all the listeners in this namespace and optionally its parent namespaces.
     * 
     * @param list
     *            The list to store the results in.
     * @param alwaysInclude
     *            If <code>true</code> then add all the listeners; otherwise only add recursive
     *            listeners.
     */
    private void getListeners(List<ISettingsListener> list, boolean alwaysInclude) {
        // Iterating a synchronizedSet requires holding its own monitor.
        synchronized (m_listeners) {
            // add me to the list
            Iterator<ListenerInfo> i = m_listeners.iterator();

            while (i.hasNext()) {
                ListenerInfo info = i.next();

                // alwaysInclude is true only at the starting node, so ancestors add only their
                // recursive listeners. A change in a.b notifies every listener on a.b plus the "*"
                // listeners on a and on the root.
                if (alwaysInclude || info.isRecursive()) {
                    list.add(info.getListener());
                }
            }
        }

        // recursively add my parent's listeners
        if (m_parent != null) {
            m_parent.getListeners(list, false);
        }
    }

    /**
     * Gather all the settings.
     * 
     * @param list
     *            The list to store the results in.
     * @param recurse
     *            If <code>true</code> then also gather setting from child namespaces.
     */
    private void gatherSettings(List<ISettingData> list, boolean recurse) {
        // add myself to the list
        synchronized (m_settings) {
            // The list holds the stored SettingInfo objects themselves, not copies.
            for (SettingInfo info : m_settings.values()) {
                list.add(info);
            }
        }

        if (!recurse) {
            return;
        }

        // recusively add all my child entries to the list
        synchronized (m_children) {
            Iterator<NamespaceNode> i = m_children.values().iterator();
            while (i.hasNext()) {
                NamespaceNode branch = i.next();
                branch.gatherSettings(list, true);
            }
        }
    }

    /**
     * Gather all the namespaces.
     * 
     * @param list
     *            The list to store the results in.
     * @param recurse
     *            If <code>true</code> then also gather namespace from child namespaces.
     */
    private void gatherNamespaces(List<ISettingsNamespace> list, boolean recurse) {
        // A child counts as empty when no settings exist anywhere below it.
        synchronized (m_children) {
            Iterator<NamespaceNode> i = m_children.values().iterator();
            while (i.hasNext()) {
                NamespaceNode child = i.next();

                // don't add empty namespaces
                if (!child.isEmpty()) {
                    list.add(child);
                }
            }
        }

        // With recurse, the direct children come first, then each child's subtree. Map order is
        // unspecified. An empty child adds nothing below it either, since all its descendants are
        // empty too.
        if (!recurse) {
            return;
        }

        // recusively add all my child entries to the list
        synchronized (m_children) {
            Iterator<NamespaceNode> i = m_children.values().iterator();
            while (i.hasNext()) {
                NamespaceNode branch = i.next();
                branch.gatherNamespaces(list, true);
            }
        }
    }

    /**
     * Remove all the child listeners.
     */
    private void removeChildListeners() {
        // clear my listeners
        m_listeners.clear();

        // recurse
        synchronized (m_children) {
            // Clears the listeners on every descendant, recursive or not.
            Iterator<NamespaceNode> iter = m_children.values().iterator();

            while (iter.hasNext()) {
                NamespaceNode child = iter.next();
                child.removeChildListeners();
            }
        }
    }

    /**
     * Recursively determines if the namespace is empty.
     * 
     * @return <code>true</code> if the namespace is empty; otherwise <code>false</code>.
     */
    private boolean isEmpty() {
        // if we have some settings
        if (m_settings.size() > 0) {
            // Listeners do not count: a node that holds only listeners is empty.
            return false;
        }

        // there are no settings, but we may have child namespaces with settings
        synchronized (m_children) {
            Iterator<NamespaceNode> iter = m_children.values().iterator();

            // search all the child namespaces
            // any settings found and we return false
            while (iter.hasNext()) {
                NamespaceNode child = iter.next();

                if (!child.isEmpty()) {
                    return false;
                }
            }
        }

        // we made it here, we have no settings so return true
        return true;
    }

}
