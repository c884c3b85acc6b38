/*
 * Attribute holds the metadata for one configurable setting: column name, description, value and
 * display types, choices, default, validation bounds, flags and dependencies on other fields. The
 * settings constructor fills each field through overloaded private getValue helpers. Each helper
 * falls back to the field's initializer value when the key is absent or cannot be parsed. Choices
 * and dependencies come from numbered child namespaces rather than single values. The static sort
 * orders a map's attributes by sort order, and equals compares the descriptive fields one by one.
 */
package oracle.oats.client.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.oats.client.enumerations.AbstractConstantEnum;
import oracle.oats.core.PropertyDependency;
import oracle.oats.exception.OperationFailedException;
import oracle.oats.services.SettingsManager.ISettingData;
import oracle.oats.services.SettingsManager.ISettingsNamespace;

public class Attribute implements Serializable {
	static final long serialVersionUID = 1L;
	
	/**
	 * Keys looked up in an attribute's settings namespace; CHOICES and DEPENDS name child
	 * namespaces, the others name single settings.
	 */
	public final static String COLUMN_NAME = "ColumnName";
	public final static String DESCRIPTION = "Description";
	public final static String TOOLTIP = "ToolTip";
	public final static String VAR_TYPE = "VarType";
	public final static String DISPLAY_TYPE = "DisplayType";
	public final static String CHOICES = "Choices";
	public final static String DEFAULT_VALUE = "DefaultValue";
	public final static String SHOW_IN_HASH_LIST = "ShowInHashList";
	public final static String USE_UNIQUE_HASH = "UseUniqueHash";
	public final static String SORT_ORDER = "SortOrder";
	public final static String IS_MAJOR = "IsMajor";
	public final static String IS_REQUIRED = "IsRequired";
	public final static String VALIDATE_TYPE = "ValidateType";
	public final static String MINIMUM = "Minimum";
	public final static String MAXIMUM = "Maximum";
	public final static String UNITS = "Units";
	public final static String DEPENDS = "Depends";
	public final static String PROCESS_SETTING = "ProcessSetting";
	public final static String PROFILE_SETTING = "ProfileSetting";
	public final static String RUNTIME_SETTING = "RuntimeSetting";
	public final static String UNIQUE_PER_PROCESS = "UniquePerProcess";
	public final static String AGENT_SETTING_ID = "AgentSettingId";
	
	/**
	 * Short and full dotted names, set only by the settings constructor; there are no setters, so
	 * both stay null for an attribute built with the no-arg constructor.
	 */
	private String m_attributeName;
	private String m_namespace;
	private String m_columnName;
	private String m_toolTip;
	
    /**
     * Orders attributes by ascending sort order and treats any pair involving null as equal.
     * Because Arrays.sort on objects is stable, attributes with the same sort order keep the order
     * the map's iteration gave them.
     */
    private static class Sorter implements Comparator<Attribute> 
    {
    	public int compare(Attribute x, Attribute y)
    	{
    		if (x != null && y != null) {
    			if (x.getSortOrder() < y.getSortOrder()) {
    				return -1;
    			} else if (x.getSortOrder() > y.getSortOrder()) {
    				return 1;
    			} else {
    				return 0;
    			}
    		} else {
    			return 0;
    		}
    	}
    }
    
    /**
     * Constants are resolved from a string by AbstractConstantEnum.toEnum, which can throw
     * OperationFailedException; getValue catches any exception and keeps the default instead.
     */
    public static final class VarType extends AbstractConstantEnum
    {
        private static final long serialVersionUID = 1L;

        public static final VarType BOOL = new VarType();
        public static final VarType INT = new VarType();
        public static final VarType STRING = new VarType();
        public static final VarType DOUBLE = new VarType();
        public static final VarType LABEL = new VarType();
        
        public static VarType toEnum( String id ) throws OperationFailedException
        {
            return (VarType) AbstractConstantEnum.toEnum( VarType.class, id );
        }
    }
    
    /**
     * Resolved from strings the same way as VarType; the settings constructor defaults to TEXT
     * when the key is missing or unrecognised.
     */
    public static final class DisplayType extends AbstractConstantEnum
    {
        private static final long serialVersionUID = 1L;
        
        public static final DisplayType TEXT = new DisplayType();
        public static final DisplayType LONG_TEXT = new DisplayType();
        public static final DisplayType PASSWORD = new DisplayType();
        public static final DisplayType COMBO = new DisplayType();
        public static final DisplayType TEXT_COMBO = new DisplayType();
        public static final DisplayType CHECK_BOX = new DisplayType();
        public static final DisplayType LABEL = new DisplayType();
        public static final DisplayType NONE = new DisplayType();
        
        public static DisplayType toEnum( String id ) throws OperationFailedException
        {
            return (DisplayType) AbstractConstantEnum.toEnum( DisplayType.class, id );
        }
    }

    /**
     * Resolved from strings like the other constant classes; NONE is the default when no
     * ValidateType entry resolves.
     */
    public static final class ValidateType extends AbstractConstantEnum
    {
        public static final ValidateType REQUIRED = new ValidateType();
        public static final ValidateType INT = new ValidateType();
        public static final ValidateType INT_RANGE = new ValidateType();
        public static final ValidateType INT_MINIMUM = new ValidateType();
        public static final ValidateType REQUIRED_INT = new ValidateType();
        public static final ValidateType REQUIRED_INT_RANGE = new ValidateType();
        public static final ValidateType REQUIRED_INT_MINIMUM = new ValidateType();
        public static final ValidateType FLOAT = new ValidateType();
        public static final ValidateType FLOAT_RANGE = new ValidateType();
        public static final ValidateType FLOAT_MINIMUM = new ValidateType();
        public static final ValidateType REQUIRED_FLOAT = new ValidateType();
        public static final ValidateType REQUIRED_FLOAT_RANGE = new ValidateType();
        public static final ValidateType REQUIRED_FLOAT_MINIMUM = new ValidateType();
        public static final ValidateType LENGTH_RANGE = new ValidateType();
        public static final ValidateType NONE = new ValidateType();
        
        private static final long serialVersionUID = 1L;

        public static ValidateType toEnum( String id ) throws OperationFailedException
        {
            return (ValidateType) AbstractConstantEnum.toEnum( ValidateType.class, id );
        }
    }

	public String getAttributeName() { return m_attributeName; };
	public String getNamespace() { return m_namespace; };
	
	private String m_description = null;
	/**
	 * These initializers run before the settings constructor body, which passes each current value
	 * as the fallback, so they are the results for missing keys; m_toolTip and m_units have no
	 * initializer and default to null.
	 */
	private VarType m_varType = VarType.STRING;
	private DisplayType m_displayType = DisplayType.TEXT;
	private List<String> m_choices = null;
	private String m_defaultValue = null;
	private boolean m_showInHashList = false;
	private boolean m_useUniqueHash = false;
	private int m_sortOrder = 0;
	private boolean m_isMajor = false;
	private boolean m_isRequired = false;
	private ValidateType m_validateType = ValidateType.NONE;
	private int m_minimum = 0;
	private int m_maximum = 0;
	private String m_units;
	private List<PropertyDependency> m_dependencies;
	private boolean m_isRuntimeSetting = false;
	private String m_agentSettingId = null;
	/**
	 * Not read from settings and not part of equals; it changes only through its setter.
	 */
	private boolean m_isTouched = false;
	
	/**
	 * The name must be assigned first, because the column name falls back to it. For example, a
	 * namespace with short name "Port" and no ColumnName entry gives column name "Port".
	 */
	public Attribute(ISettingsNamespace setting) {
		m_attributeName = setting.getShortName();
		m_namespace = setting.getFullName();
		m_columnName = Attribute.getValue(setting, COLUMN_NAME, m_attributeName);
		m_description = Attribute.getValue(setting, DESCRIPTION, m_description);
		m_toolTip = Attribute.getValue(setting, TOOLTIP, m_toolTip);
		m_varType = Attribute.getValue(setting, VAR_TYPE, m_varType);
		m_displayType = Attribute.getValue(setting, DISPLAY_TYPE, m_displayType);
		m_choices = Attribute.getValue(setting, CHOICES, m_choices);
		m_defaultValue = Attribute.getValue(setting, DEFAULT_VALUE, m_defaultValue);
		m_showInHashList = Attribute.getValue(setting, SHOW_IN_HASH_LIST, m_showInHashList);
		m_useUniqueHash = Attribute.getValue(setting, USE_UNIQUE_HASH, m_useUniqueHash);
		m_sortOrder = Attribute.getValue(setting, SORT_ORDER, m_sortOrder);
		m_isMajor = Attribute.getValue(setting, IS_MAJOR, m_isMajor);
		m_isRequired = Attribute.getValue(setting, IS_REQUIRED, m_isRequired);
		m_validateType = Attribute.getValue(setting, VALIDATE_TYPE, m_validateType);
		m_minimum = Attribute.getValue(setting, MINIMUM, m_minimum);
		m_maximum = Attribute.getValue(setting, MAXIMUM, m_maximum);
		m_units = Attribute.getValue(setting, UNITS, m_units);
		// Passes the current null as the fallback, so an attribute without a Depends child
		// namespace keeps null dependencies rather than an empty list.
		m_dependencies = loadDependencies(setting, DEPENDS, m_dependencies);
		m_isRuntimeSetting = Attribute.getValue(setting, RUNTIME_SETTING, m_isRuntimeSetting);
		m_agentSettingId = Attribute.getValue(setting, AGENT_SETTING_ID, m_agentSettingId);
	}

	/**
	 * Leaves every field at its initializer, so names and namespace are null; getParentName needs
	 * a non-null namespace before it can be called.
	 */
	public Attribute() {
	}

	public String getColumnName() { return m_columnName; };
    public void setColumnName(String value) { m_columnName = value; };

	public String getDescription() { return m_description; };
    public void setDescription(String value) { m_description = value; };

	public String getToolTip() { return m_toolTip; };
    public void setToolTip(String value) { m_toolTip = value; };

	public VarType getVarType() { return m_varType; };
    public void setVarType(VarType value) { m_varType = value; };
    
	public DisplayType getDisplayType() { return m_displayType; };
    public void setDisplayType(DisplayType value) { m_displayType = value; };
    
	public String getDefaultValue() { return m_defaultValue; };
    public void setDefaultValue(String value) { m_defaultValue = value; };
    
	public boolean getShowInHashList() { return m_showInHashList; };
    public void setShowInHashList(boolean value) { m_showInHashList = value; };
    
	public boolean getUseUniqueHash() { return m_useUniqueHash; };
    public void setUseUniqueHash(boolean value) { m_useUniqueHash = value; };
    
	public int getSortOrder() { return m_sortOrder; };
    public void setSortOrder(int value) { m_sortOrder = value; };
    
	public boolean getIsMajor() { return m_isMajor; };
    public void setIsMajor(boolean value) { m_isMajor = value; };
    
	public boolean getIsRequired() { return m_isRequired; };
    public void setIsRequired(boolean value) { m_isRequired = value; };
    
    public ValidateType getValidateType() { return m_validateType; };
    public void setValidateType(ValidateType value) { m_validateType = value; };
    
    public int getMinimum() { return m_minimum; };
    public void setMinimum(int value) { m_minimum = value; };
    
    public int getMaximum() { return m_maximum; };
    public void setMaximum(int value) { m_maximum = value; };
    
	public String getUnits() { return m_units; };
    public void setUnits(String value) { m_units = value; };

    /**
     * Returns the stored list itself, so a caller's changes to it change this attribute's choices.
     */
    public List<String> getChoices() { return m_choices; };

    public boolean getIsRuntimeSetting() { return m_isRuntimeSetting; };
    public void setIsRuntimeSetting(boolean value) { m_isRuntimeSetting = value; };

    public String getAgentSettingId() { return m_agentSettingId; };
    public void setAgentSettingId(String value) { m_agentSettingId = value; };
    
    public void setIsTouched(boolean value) { m_isTouched = value; };
    public boolean getIsTouched() { return m_isTouched; };
    
    public List<PropertyDependency> getDependencies() { return m_dependencies; };
    /**
     * Keeps the caller's list and strips null entries from it in place. It walks backwards so each
     * removal shifts only indexes already visited; if any null is present, the list must support
     * remove.
     */
    public void setDependencies(List<PropertyDependency> dependencies) { 
    	m_dependencies = dependencies;
    	if (m_dependencies != null) {
    		for (int j = m_dependencies.size() - 1; j >= 0; j--) {
    			if (m_dependencies.get(j) == null) {
    				m_dependencies.remove(j);
    			}
    		}
    	}
    }
        
    /**
     * Reads child namespaces "0", "1", ... under the named key and stops at the first missing
     * index, so a gap at "2" hides "3" and later. Each entry becomes a PropertyDependency rooted
     * at this attribute's short name; Value, Target, TargetAction and TargetValue are each
     * optional. It returns def when the key is absent and an empty list when the key exists but
     * has no "0".
     */
    public List<PropertyDependency> loadDependencies(ISettingsNamespace setting, String name, List<PropertyDependency> def) {
    	ISettingsNamespace namespace = setting.getNamespace(name);
    	if (namespace == null) {
    		return def;
    	}
    	ArrayList<PropertyDependency> list = new ArrayList<PropertyDependency>();
    	int i = 0;
    	// Post-increment looks up "0" first and leaves i at 1 for the next lookup.
    	ISettingsNamespace dep = namespace.getNamespace(Integer.toString(i++));
    	PropertyDependency prop = null;
    	while (dep != null) {
    		prop = new PropertyDependency();
    		prop.setRootField(setting.getShortName());
    		ISettingData value = dep.getSetting("Value");
    		if (value != null) {
    			prop.setRootValue(value.getData());
    		}
    		value = dep.getSetting("Target");
    		if (value != null) {
    			prop.setTargetField(value.getData());
    		}
    		value = dep.getSetting("TargetAction");
    		if (value != null) {
    			prop.setTargetAction(value.getData());
    		}
    		value = dep.getSetting("TargetValue");
    		if (value != null) {
    			prop.setTargetValue(value.getData());
    		}
    		list.add(prop);
    		// Same post-increment pattern, advancing to the next consecutive index.
    		dep = namespace.getNamespace(Integer.toString(i++));
    	}
    	for (i = list.size() - 1; i >= 0; i--) {
    		if (list.get(i) == null) {
    			list.remove(i);
    		}
    	}
    	return list;
    }
    
	/**
	 * Same in-place, backward null stripping as setDependencies, applied to the caller's list.
	 */
	public void setChoices(List<String> value) { 
		m_choices = value;
    	if (m_choices != null) {
    		for (int j = m_choices.size() - 1; j >= 0; j--) {
    			if (m_choices.get(j) == null) {
    				m_choices.remove(j);
    			}
    		}
    	}
	}	

	/**
	 * Returns the second-to-last dotted segment of the full namespace. For example, "a.b.c.Port"
	 * gives "c", "c.Port" gives "c", and "Port", with no dot, gives null.
	 */
	public String getParentName() {
		int index = m_namespace.lastIndexOf('.');
		if (index < 0) {
			return null;
		}
		String parent = m_namespace.substring(0, index);
		index = parent.lastIndexOf('.');
		if (index < 0) {
			return parent;
		}
		parent = parent.substring(index + 1, parent.length());
		return parent;
	}
	
	/**
	 * Copies the map's values into a new array sized to the map and sorts that array; the map is
	 * not changed. Values are cast to Attribute, so any other value type throws
	 * ClassCastException, and an empty map gives an empty array.
	 */
	public static Attribute[] sort(Map attributes) {
		Attribute[] newArray = new Attribute[attributes.size()];
		Collection col = attributes.values();
		Iterator itr = col.iterator();
		int i = 0;
		while (itr.hasNext()) {
			newArray[i] = (Attribute)itr.next();
			i++;
		}
		Arrays.sort(newArray, new Sorter());
		return newArray;
	}
	
	/**
	 * Overloads equals with an Attribute parameter rather than overriding Object.equals, so
	 * collections that call equals(Object) still use identity. attr must be non-null. Namespace,
	 * dependencies, runtime flag, agent setting id and touched flag are not compared.
	 */
	public boolean equals(Attribute attr)
	{
		// Null-safe string check used for each string field: both null passes, null on only one
		// side fails, otherwise String.equals decides.
		if (m_attributeName == null && attr.m_attributeName != null) {
			return false;
		}
		if (m_attributeName != null && m_attributeName.equals(attr.m_attributeName) == false) {
			return false;
		}
		if (m_columnName == null && attr.m_columnName != null) {
			return false;
		}
		if (m_columnName != null && m_columnName.equals(attr.m_columnName) == false) {
			return false;
		}
		if (m_description == null && attr.m_description != null) {
			return false;
		}
		if (m_description != null && m_description.equals(attr.m_description) == false) {
			return false;
		}
		if (m_toolTip == null && attr.m_toolTip != null) {
			return false;
		}
		if (m_toolTip != null && m_toolTip.equals(attr.m_toolTip) == false) {
			return false;
		}
		// Each constant is a single static instance, so reference comparison is enough for the
		// three type fields.
		if (m_varType != attr.m_varType) {
			return false;
		}
		if (m_displayType != attr.m_displayType) {
			return false;
		}
		if (m_defaultValue == null && attr.m_defaultValue != null) {
			return false;
		}
		if (m_defaultValue != null && m_defaultValue.equals(attr.m_defaultValue) == false) {
			return false;
		}
		if (m_showInHashList != attr.m_showInHashList) {
			return false;
		}
		if (m_useUniqueHash != attr.m_useUniqueHash) {
			return false;
		}
		if (m_sortOrder != attr.m_sortOrder) {
			return false;
		}
		if (m_isMajor != attr.m_isMajor) {
			return false;
		}
		if (m_isRequired != attr.m_isRequired) {
			return false;
		}
		if (m_validateType != attr.m_validateType) {
			return false;
		}
		if (m_minimum != attr.m_minimum) {
			return false;
		}
		if (m_maximum != attr.m_maximum) {
			return false;
		}
		if (m_units == null && attr.m_units != null) {
			return false;
		}
		if (m_units != null && m_units.equals(attr.m_units) == false) {
			return false;
		}
		// After these two checks both choice lists are null together or non-null together, so the
		// size check and loop below can dereference attr's list.
		if (m_choices == null && attr.m_choices != null) {
			return false;
		}
		if (m_choices != null && attr.m_choices == null) {
			return false;
		}
		if (m_choices != null && m_choices.size() != attr.m_choices.size()) {
			return false;
		}
		// Choices must match position by position, so ["A","B"] and ["B","A"] are unequal.
		if (m_choices != null) {
			for (int i = 0; i < m_choices.size(); i++) {
				if (m_choices.get(i).equals(attr.m_choices.get(i)) == false) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Absent key gives def; a present entry is returned as stored, even if empty.
	 */
	private static String getValue(ISettingsNamespace setting, String name, String def) {
		ISettingData data = setting.getSetting(name);
		if (data == null) {
			return def;
		}
		return data.getData();
	}

	/**
	 * Any parse failure falls back to def. For example, SortOrder "abc" leaves 0, while "7" gives
	 * 7.
	 */
	private static int getValue(ISettingsNamespace setting, String name, int def) {
		ISettingData data = setting.getSetting(name);
		if (data == null) {
			return def;
		}
		try {
			return Integer.parseInt(data.getData());
		} catch (java.lang.Exception e) {
			return def;
		}
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any case, so an entry such as "yes" gives
	 * false rather than def.
	 */
	private static boolean getValue(ISettingsNamespace setting, String name, boolean def) {
		ISettingData data = setting.getSetting(name);
		if (data == null) {
			return def;
		}
		try {
			return Boolean.valueOf(data.getData()).booleanValue();
		} catch (java.lang.Exception e) {
			return def;
		}
	}
	
	/**
	 * An id that toEnum rejects falls back to def instead of failing construction.
	 */
	private static VarType getValue(ISettingsNamespace setting, String name, VarType def) {
		ISettingData data = setting.getSetting(name);
		if (data == null) {
			return def;
		}
		try {
			return VarType.toEnum(data.getData());
		} catch (java.lang.Exception e) {
			return def;
		}
	}
	
	private static DisplayType getValue(ISettingsNamespace setting, String name, DisplayType def) {
		ISettingData data = setting.getSetting(name);
		if (data == null) {
			return def;
		}
		try {
			return DisplayType.toEnum(data.getData());
		} catch (java.lang.Exception e) {
			return def;
		}
	}

	private static ValidateType getValue(ISettingsNamespace setting, String name, ValidateType def) {
		ISettingData data = setting.getSetting(name);
		if (data == null) {
			return def;
		}
		try {
			return ValidateType.toEnum(data.getData());
		} catch (java.lang.Exception e) {
			return def;
		}
	}
	
	/**
	 * Builds choices from child settings whose short names are list positions. The list is
	 * prefilled with nulls so set(index) works; non-numeric names and indexes outside the list
	 * size throw and are skipped, and the remaining nulls are then removed. For example, three
	 * settings "0"="A", "2"="C", "5"="X" give a size-3 list, "X" is out of range, and the result
	 * is ["A","C"].
	 */
	private static List<String> getValue(ISettingsNamespace setting, String name, List<String> def) {
		ISettingsNamespace namespace = setting.getNamespace(name);
		if (namespace == null) {
			return def;
		}
		List<ISettingData> settingsList = namespace.getSettings();
		ArrayList<ISettingData> list;
		// Reuses the returned list when it is already an ArrayList instead of copying it; the loop
		// below only reads it.
		if (settingsList instanceof ArrayList) {
			list = (ArrayList<ISettingData>)settingsList;
		} else {
			list = new ArrayList<ISettingData>(settingsList);
		}
		List<String> newList = new ArrayList<String>();
		// One slot per setting, so any index from 0 up to the number of settings minus one can be
		// filled directly.
		for (int i = 0; i < list.size(); i++) {
			newList.add(null);
		}
		// each setting's short name is its position in the choice list
		Iterator<ISettingData> iter = list.iterator();
		while (iter.hasNext()) {
			try {
				ISettingData data = iter.next();
				int index = Integer.parseInt(data.getShortName());
				newList.set(index, data.getData());
			} catch (Exception e) {
			}
		}
		// Backward removal compacts the list, so unfilled positions vanish and later choices move
		// down to fill them.
		for (int i = newList.size() - 1; i >= 0 ; i--) {
			if (newList.get(i) == null) {
				newList.remove(i);
			}
		}
		return newList;
	}

    /**
     * Produces "Attribute: " plus the short name, "@" and the hash code in hex; hashCode is not
     * overridden here, so it is Object's identity hash.
     */
    public String toString() {
        return (new StringBuilder("Attribute: ").append(m_attributeName).append("@").append(Integer.toHexString(hashCode()))).toString();
    }
}
