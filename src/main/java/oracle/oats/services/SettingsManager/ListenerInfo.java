/*
 * Pairs a listener with its registration node and a flag, set only for ANY registrations, that
 * lets descendant changes reach it. Without equals overridden, removal needs the exact instance
 * addListener returned.
 */
package oracle.oats.services.SettingsManager;

/**
 * Represents a listener's namespace and listener.
 */
class ListenerInfo {

    private ISettingsListener m_listener;
    private NamespaceNode m_namespace;
    private boolean m_isRecursive;

    public ListenerInfo(ISettingsListener listener, NamespaceNode namespace, boolean recursive) {
        m_listener = listener;
        m_namespace = namespace;
        m_isRecursive = recursive;
    }

    public ISettingsListener getListener() {
        return m_listener;
    }

    public NamespaceNode getNamespace() {
        return m_namespace;
    }

    public boolean isRecursive() {
        return m_isRecursive;
    }

}
