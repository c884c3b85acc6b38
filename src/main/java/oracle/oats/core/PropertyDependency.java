package oracle.oats.core;

import java.io.Serializable;

/**
 * Mapping a trigger value in a parent attribute to an action on a child attribute. 
 */

public class PropertyDependency implements Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * Action names are compared as plain strings. The field holds these exact values.
	 */
	public static final String TARGET_ACTION_ENABLE = "ENABLE";
	
	public static final String TARGET_ACTION_DISABLE = "DISABLE";
	
	public static final String TARGET_ACTION_HIDE = "HIDE";
	
	public static final String TARGET_ACTION_SHOW = "SHOW";

	public static final String TARGET_ACTION_SET_VALUE = "SET_VALUE";

	public static final String TARGET_ACTION_SET_VALUE_COMPLEX = "SET_VALUE_COMPLEX";

	public static final String TARGET_ACTION_SET_LABEL = "SET_LABEL";

	public static final String TARGET_ACTION_SET_NAME = "SET_NAME";

		
	/** The name of the parent attribte */
	private String m_rootField;

	/** The name of the attribute that is supposed to be triggered. */
	private String m_targetField;

	/** The value of the parent attribute that triggers a dependency */
	private String m_rootValue;

	/** 
	 * The action to take on the target attribute based on the parent property value 
	 * @see TARGET_ACTION_* constants 
	 */
	private String m_targetAction;

	/** The value to set on the target attribute when its parent is set to a particular 
	 * value, depending on the action. */	
	private String m_targetValue;

	/**
	 * No argument is checked, so any of them may be null.
	 */
	public PropertyDependency(String rootField, 
	                          String rootValue, 
	                          String targetField,
	                          String targetAction,
	                          String targetValue)
	{
		m_rootField = rootField;
		m_rootValue = rootValue;
		m_targetField = targetField;
		m_targetAction = targetAction;
		m_targetValue = targetValue;
	}

	/** Default constructor, for populating a dependency using bean setters. */
	public PropertyDependency()
	{
		
	}
	
	/**
	 *  Make a new PropertyDependency as a copy of a previously filled instance.
	 *  
	 * @param dependency An existing instance that has been filled with property values.
	 */
	public PropertyDependency(PropertyDependency dependency)
	{
		// A null argument throws NullPointerException. All five fields are copied by reference.
		m_rootField = dependency.getRootField();
		m_rootValue = dependency.getRootValue();
		m_targetField = dependency.getTargetField();
		m_targetAction = dependency.getTargetAction();
		m_targetValue = dependency.getTargetValue();
	}
	
	public String getRootField()
	{
		return m_rootField;
	}

	public void setRootField(String rootField)
	{
		this.m_rootField = rootField;
	}

	public String getRootValue()
	{
		return m_rootValue;
	}

	public void setRootValue(String rootValue)
	{
		this.m_rootValue = rootValue;
	}

	public String getTargetAction()
	{
		return m_targetAction;
	}

	public void setTargetAction(String targetAction)
	{
		this.m_targetAction = targetAction;
	}

	public String getTargetField()
	{
		return m_targetField;
	}

	public void setTargetField(String targetField)
	{
		this.m_targetField = targetField;
	}

	public String getTargetValue()
	{
		return m_targetValue;
	}

	public void setTargetValue(String targetValue)
	{
		this.m_targetValue = targetValue;
	}

}
