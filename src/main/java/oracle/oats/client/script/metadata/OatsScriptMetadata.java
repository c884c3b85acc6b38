/*
 * Holds one script's name, version and required modules as the metadata factory found them, and
 * toString lists all three.
 */
package oracle.oats.client.script.metadata;

import java.util.Arrays;
import java.util.Collection;

/** 
 * Holds information about an OATS Script.
 */
public class OatsScriptMetadata {
    
	private final String scriptName;
	private final ScriptVersion scriptVersion;
	private final ModuleMetadata[] oseModules;
	
	public OatsScriptMetadata(String scriptName, ScriptVersion scriptVersion, Collection<ModuleMetadata> oseModules) {
	    this.scriptName = scriptName;
	    this.scriptVersion = scriptVersion;
	    // The collection is copied into an array here, and a null collection stays null.
	    this.oseModules = oseModules == null ? null : oseModules.toArray(new ModuleMetadata[oseModules.size()]);
	}

	public ModuleMetadata[] getOseModules() {
        // Returns the stored array itself, so a caller that changes it changes this object's
        // modules.
        return oseModules;
    }

    public String getScriptName() {
		return scriptName;
	}

	public ScriptVersion getScriptVersion() {
		return scriptVersion;
	}

    @Override
    public String toString() {
        return new StringBuilder("OatsScriptMetadata[").append(scriptName).append(", ").append(scriptVersion).append(", ").append(Arrays.toString(oseModules)).append("]").toString();
    }
}
