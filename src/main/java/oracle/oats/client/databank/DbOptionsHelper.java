/*
 * Turns a colon-separated databank option string such as select=SHUFFLE:whenout=STOP_USER into a
 * DatabankOptions object. stringToImprovedDBOptions splits the string into key=value tokens and
 * passes each to createUsageOption, which maps the text through the static binding tables to a
 * typed UsageOption. mapToDbOptions then fills missing settings from s_defaultDbOptions via
 * validateMap and copies each option into DatabankOptions. The tables are filled once in static
 * blocks and only read afterwards, and the getString methods walk them in reverse to turn an enum
 * mode back into its option text.
 */
package oracle.oats.client.databank;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import oracle.oats.common.databank.DatabankCreationException;
import oracle.oats.common.databank.UsageMode;
import oracle.oats.common.databank.UsageMode.LoopingMode;
import oracle.oats.common.databank.UsageMode.NextMode;
import oracle.oats.common.databank.UsageMode.SelectionMode;
import oracle.oats.common.databank.UsageMode.SourceType;
import oracle.oats.common.databank.UsageOption;
import oracle.oats.common.databank.UsageOption.LoopingOption;
import oracle.oats.common.databank.UsageOption.NextOption;
import oracle.oats.common.databank.UsageOption.NumberOption;
import oracle.oats.common.databank.UsageOption.SelectionOption;
import oracle.oats.common.databank.UsageOption.SourceTypeOption;
import oracle.oats.common.databank.UsageOption.StringOption;

import org.apache.log4j.Logger;

public class DbOptionsHelper {
	private static final Logger logger = Logger.getLogger(DbOptionsHelper.class);
	
	/**
	 * Each binding table maps exact upper-case option text to one enum constant. Lookups are
	 * case-sensitive, so values must be upper-cased first. Each constant appears under one key
	 * only, which keeps the reverse lookups unambiguous.
	 */
	private static final Map<String, UsageMode.SelectionMode> s_optSelectBindings = new HashMap<String, UsageMode.SelectionMode>();
	private static final Map<String, UsageMode.NextMode> s_optAdvanceBindings = new HashMap<String, UsageMode.NextMode>();
	private static final Map<String, UsageMode.LoopingMode> s_optWhenOutBindings = new HashMap<String, UsageMode.LoopingMode>();
	private static final Map<String, UsageMode.SourceType> s_optSourceTypeBindings = new HashMap<String, UsageMode.SourceType>();
	/**
	 * Fallback option per key, which validateMap inserts into any map that lacks the key; the same
	 * option instances are put into every caller's map.
	 */
	private static final Map<String, UsageOption> s_defaultDbOptions = new HashMap<String, UsageOption>();
	
	public static final String OPT_ALIAS_KEY 			 				= "alias";
    public static final String OPT_START_INDEX_KEY 		                = "startindex";
    public static final String OPT_WHENOUT_KEY 		 				    = "whenout";
    public static final String OPT_RANGE_MIN_KEY 		 				= "rangemin";
    public static final String OPT_RANGE_MAX_KEY 		 				= "rangemax";
    public static final String OPT_KEEP_INDEPENDENT_CURSORS_KEY 		= "independentcursors";
    public static final String OPT_SOURCE_TYPE_KEY 		 				= "sourcetype";
    /**
     * Private marker key: validateMap adds it whenever the caller supplied rangemin or rangemax,
     * and mapToDbOptions checks only whether it is present, never its value.
     */
    private static final String USE_RANGE                               = "userange";
    
    public static final String OPT_SELECT_KEY 			 	   			= "select";
    public static final String OPT_SELECT_SEED_KEY          			= "select-seed";
    public static final String OPT_ADVANCE_KEY 			 	   			= "advance";
    public static final String OPT_ADVANCE_COLUMN_KEY 			 		= "advance-column"; 
    public static final String OPT_ADVANCE_SCRIPT_KEY 			 		= "advance-script";
    public static final String OPT_SELECT_VALUE_SEQUENTIAL 			    = "SEQUENTIAL";	
    public static final String OPT_SELECT_VALUE_RANDOM 			        = "RANDOM";
    public static final String OPT_SELECT_VALUE_SHUFFLE 			    = "SHUFFLE";
    public static final String OPT_ADVANCE_VALUE_WHEN_SCRIPT_REQUESTS 	= "WHEN_SCRIPT_REQUESTS";
    public static final String OPT_ADVANCE_VALUE_EACH_OCCURRENCE 		= "EACH_OCCURRENCE";
    public static final String OPT_ADVANCE_VALUE_EACH_ITERATION 		= "EACH_ITERATION";
    public static final String OPT_ADVANCE_VALUE_KEEP_FIRST_RECORD 		= "KEEP_FIRST_RECORD";    
    public static final String OPT_WHENOUT_VALUE_LOOP_FOREVER 			= "LOOP_FOREVER";
    public static final String OPT_WHENOUT_VALUE_STOP_USER 				= "STOP_USER";
    public static final String OPT_WHENOUT_VALUE_KEEP_SAME 				= "KEEP_SAME";
    
    public static final String OPT_SOURCE_TYPE_FILE 				    = "FILE";
    public static final String OPT_SOURCE_TYPE_DATABASE 				= "DATABASE";
    
    // Select attribute accepted values
    static
    {
    	s_optSelectBindings.put(OPT_SELECT_VALUE_SEQUENTIAL, UsageMode.SelectionMode.SEQUENTIAL);
    	s_optSelectBindings.put(OPT_SELECT_VALUE_RANDOM, UsageMode.SelectionMode.RANDOM);
    	// SHUFFLE is the external name for RANDOM_UNIQUE; unlike the other two select bindings,
    	// its text differs from the constant name.
    	s_optSelectBindings.put(OPT_SELECT_VALUE_SHUFFLE, UsageMode.SelectionMode.RANDOM_UNIQUE);
    }	
    
    // Advance attribute accepted values
    static
    {
    	s_optAdvanceBindings.put(OPT_ADVANCE_VALUE_WHEN_SCRIPT_REQUESTS, UsageMode.NextMode.EXPLICIT);
    	// EACH_OCCURRENCE (ON_VARIABLE) is the mode under which mapToDbOptions reads
    	// advance-column, while EACH_ITERATION (ON_ITERATION) reads advance-script instead.
    	s_optAdvanceBindings.put(OPT_ADVANCE_VALUE_EACH_OCCURRENCE, UsageMode.NextMode.ON_VARIABLE);
    	s_optAdvanceBindings.put(OPT_ADVANCE_VALUE_EACH_ITERATION, UsageMode.NextMode.ON_ITERATION);
    	s_optAdvanceBindings.put(OPT_ADVANCE_VALUE_KEEP_FIRST_RECORD, UsageMode.NextMode.KEEP_FIRST_RECORD);    	
    }
    
    // Whenout attribute accepted values
    static
    {
    	s_optWhenOutBindings.put(OPT_WHENOUT_VALUE_LOOP_FOREVER, UsageMode.LoopingMode.LOOP_FOREVER);
    	s_optWhenOutBindings.put(OPT_WHENOUT_VALUE_STOP_USER, UsageMode.LoopingMode.STOP_USER);
    	// KEEP_SAME becomes SAME_RECORD; any whenout text outside these three makes
    	// getWhenOutSetting throw.
    	s_optWhenOutBindings.put(OPT_WHENOUT_VALUE_KEEP_SAME, UsageMode.LoopingMode.SAME_RECORD);
    }
    
 // SourceType attribute accepted values
    static
    {
    	// This table is read only by getStringBySourceType. Parsing a sourcetype value goes
    	// through SourceType.valueOf instead, so parsing accepts any SourceType constant name.
    	s_optSourceTypeBindings.put(OPT_SOURCE_TYPE_FILE, UsageMode.SourceType.FILE);
    	s_optSourceTypeBindings.put(OPT_SOURCE_TYPE_DATABASE, UsageMode.SourceType.DATABASE);    	
    }
    
    
  //Default setting for db options
    static
    {
    	// Defaults are start index and range minimum 1, range maximum -1, whenout LOOP_FOREVER,
    	// select SEQUENTIAL and advance WHEN_SCRIPT_REQUESTS. Static blocks run in source order,
    	// and the three get...Setting calls below look their values up in the binding tables. If
    	// this block ran before those tables were filled, each lookup would miss and throw, and
    	// the three modal defaults would be left out.
    	s_defaultDbOptions.put(OPT_START_INDEX_KEY, new NumberOption(1));
    	s_defaultDbOptions.put(OPT_RANGE_MIN_KEY, new NumberOption(1));
    	s_defaultDbOptions.put(OPT_RANGE_MAX_KEY, new NumberOption(-1));
    	
    	try {
    		s_defaultDbOptions.put(OPT_WHENOUT_KEY, getWhenOutSetting(OPT_WHENOUT_VALUE_LOOP_FOREVER));
    		s_defaultDbOptions.put(OPT_SELECT_KEY, getSelectSetting(OPT_SELECT_VALUE_SEQUENTIAL));
    		s_defaultDbOptions.put(OPT_ADVANCE_KEY, getAdvanceSetting(OPT_ADVANCE_VALUE_WHEN_SCRIPT_REQUESTS));
    	} catch (CLIException cliException) {
    	}
    }
    
	
    /**
     * Create the appropriate UsageOption object for the specified setting.
     * @param settingKey : the CLI option key.
     * @param settingValue : the CLI option value.
     * @return A complete UsageOption object.
     */
    public static UsageOption createUsageOption(String settingKey, String settingValue) throws CLIException
    {
    	// Keys match case-insensitively, but value lookups in the binding tables are
    	// case-sensitive. So select=random is rejected unless the value is upper-cased first, as
    	// stringToImprovedDBOptions does.
    	if(settingKey.equalsIgnoreCase(OPT_WHENOUT_KEY))
    	{
        	return getWhenOutSetting(settingValue);    		
    	}
    	else if(settingKey.equalsIgnoreCase(OPT_SELECT_KEY))
    	{
    		return getSelectSetting(settingValue);
    	}
    	else if(settingKey.equalsIgnoreCase(OPT_ADVANCE_KEY))
    	{
    		return getAdvanceSetting(settingValue);
    	}    	
    	else if(settingKey.equalsIgnoreCase(OPT_START_INDEX_KEY))
    	{
            return getStartIndexSetting(settingValue);        		
    	}
    	else if(settingKey.equalsIgnoreCase(OPT_RANGE_MIN_KEY))
    	{
            return getRangeMinSetting(settingValue);        		
    	}
    	else if(settingKey.equalsIgnoreCase(OPT_RANGE_MAX_KEY))
    	{
            return getRangeMaxSetting(settingValue);        		
    	}
    	else if(settingKey.equalsIgnoreCase(OPT_KEEP_INDEPENDENT_CURSORS_KEY))
    	{
            return getIndependentCursor(settingValue);        		
    	}
    	else if(settingKey.equalsIgnoreCase(OPT_SOURCE_TYPE_KEY))
    	{
            return getSourceType(settingValue);        		
    	}    	
    	else{
    		// Every other key, including alias, select-seed, advance-column, advance-script and
    		// unknown keys, is stored as a raw StringOption without checking its content; only
    		// here is a null value rejected outright.
    		if (settingValue == null) {
    			logger.error("Option value for " + settingKey + " cannot be null or empty ");
    			throw new CLIException("Option value for " + settingKey + " cannot be null or empty ");
    		}
    		return new StringOption(settingValue);
    	}
    }
    
    private static NumberOption getStartIndexSetting(String externalValue) throws CLIException
    {
    	// parseInt yields null for null or non-numeric text, so "abc" ends in the CLIException
    	// below, and so does "0" through the range check, while "3" passes.
    	Integer startIndex = parseInt(externalValue);
        if (startIndex == null || startIndex < 1) {
        	logger.error("Invalid value for Option :startIndex "+externalValue +" minimum accepted value is 1");
        	throw new CLIException("Invalid value for Option :startIndex "+externalValue +" minimum accepted value is 1");
        }
        return new NumberOption(startIndex);
    }  
        
    private static NumberOption getRangeMinSetting(String externalValue) throws CLIException
    {
    	// Same rule as the start index: the value must parse as an int of at least 1.
    	Integer rangeMin = parseInt(externalValue);
        if (rangeMin == null || rangeMin < 1) {
        	logger.error("Invalid value for Option :rangeMin "+externalValue +" minimum accepted value is 1");
        	throw new CLIException("Invalid value for Option :rangeMin "+externalValue +" minimum accepted value is 1");
        }
        return new NumberOption(rangeMin);
    }
    
    private static NumberOption getRangeMaxSetting(String externalValue) throws CLIException
    {
    	Integer rangeMax = parseInt(externalValue);
        // Unlike the minimum, -1 is accepted here, matching the -1 default in s_defaultDbOptions;
        // -2 or non-numeric text is rejected.
        if (rangeMax == null || rangeMax < -1) {
        	logger.error("Invalid value for Option :rangeMax "+externalValue +" minimum accepted value is -1");
        	throw new CLIException("Invalid value for Option :rangeMax "+externalValue +" minimum accepted value is -1");
        }
        return new NumberOption(rangeMax);
    }
    
	private static LoopingOption getWhenOutSetting(String externalValue)
			throws CLIException {
		// Exact, case-sensitive lookup; a null value also misses and is reported as unavailable.
		final LoopingMode mode = s_optWhenOutBindings.get(externalValue);
		if (mode == null) {
			logger.error("LoopingMode unavailable for :whenOut setting "
					+ externalValue);
			throw new CLIException(
					"LoopingMode unavailable for :whenOut setting "
							+ externalValue);
		}
		return new LoopingOption(mode);
	}
    
    private static StringOption getIndependentCursor(String externalValue) throws CLIException
    {
    	// The value is kept as text. mapToDbOptions later treats only "true", in any case, as
    	// enabling independent cursors, and any other text as disabled.
    	return new StringOption(externalValue);
    }

    private static SourceTypeOption getSourceType(String externalValue) throws CLIException
    {
    	// Bypasses s_optSourceTypeBindings and upper-cases the input itself before Enum.valueOf.
    	// An unknown name therefore throws IllegalArgumentException rather than CLIException.
    	return new SourceTypeOption(SourceType.valueOf(externalValue.toUpperCase()));
    }
    private static SelectionOption getSelectSetting(String externalValue) throws CLIException
    {
    	// Case-sensitive lookup: "SHUFFLE" gives RANDOM_UNIQUE, while "shuffle" or "RANDOM_UNIQUE"
    	// misses and throws.
    	final UsageMode.SelectionMode mode = s_optSelectBindings.get(externalValue);
    	if (mode == null)
    	{
    		logger.error("SelectionMode unavailable for :select setting "+externalValue);
    		throw new CLIException("SelectionMode unavailable for :select setting "+externalValue);
    	}
    	return new SelectionOption(mode);
    }
    
    private static NextOption getAdvanceSetting(String externalValue) throws CLIException
    {
    	// Case-sensitive lookup of the external advance text; most NextMode names themselves, such
    	// as EXPLICIT, are not accepted.
    	final UsageMode.NextMode mode = s_optAdvanceBindings.get(externalValue);
    	if (mode == null)
    	{
    		logger.error("NextMode unavailable for :advance setting "+externalValue);
    		throw new CLIException("NextMode unavailable for :advance setting "+externalValue);    		
    	}
    	return new NextOption(mode);
    }
	
    /**
     * Get the String for the specified SelectionMode enumeration.
     * @param selectionMode : the SelectionMode enumeration.
     * @return The String that represents the value of the specified SelectionMode enumeration.
     * @throw CLIException 
     */
    public static String getStringByUsageMode(UsageMode.SelectionMode selectionMode) throws CLIException
    {
    	// Reverse lookup by linear scan. Since each mode is bound to one key, the HashMap's
    	// iteration order does not change the result; for example, RANDOM_UNIQUE returns
    	// "SHUFFLE". A null mode matches no entry and throws.
    	final Set<String> keys = s_optSelectBindings.keySet();
    	for (final String key : keys)
    	{
    		if (s_optSelectBindings.get(key) == selectionMode)
        		return key;
    	}
    	logger.error("selection string unavailable for :next mode "+selectionMode);
    	throw new CLIException("selection string unavailable for :next mode "+selectionMode);
    }
    
    /**
     * Get the String for the specified NextMode enumeration.
     * @param nextMode : the NextMode enumeration.
     * @return The String that represents the value of the specified NextMode enumeration.
     * @throw CLIException 
     */
    public static String getStringByUsageMode(UsageMode.NextMode nextMode) throws CLIException
    {
    	// Same reverse scan over the advance table; EXPLICIT returns "WHEN_SCRIPT_REQUESTS".
    	final Set<String> keys = s_optAdvanceBindings.keySet();    	
    	for (final String key : keys)
    	{
    		if (s_optAdvanceBindings.get(key) == nextMode)
        		return key;
    	}
    	logger.error("advance string unavailable for :next mode "+nextMode);
    	throw new CLIException("advance string unavailable for :next mode "+nextMode);
    }    
    
    /**
     * Get the String for the specified LoopingMode enumeration.
     * @param loopingMode : the LoopingMode enumeration.
     * @return The String that represents the value of the specified LoopingMode enumeration.
     * @throw CLIException 
     */
    public static String getStringByUsageMode(UsageMode.LoopingMode loopingMode) throws CLIException
    {
    	// Same reverse scan over the whenout table; SAME_RECORD returns "KEEP_SAME".
    	final Set<String> keys = s_optWhenOutBindings.keySet();
    	for (final String key : keys)
    	{
    		if (s_optWhenOutBindings.get(key) == loopingMode)
        		return key;
    	}
    	logger.error("whenOut string unavailable for :looping mode "+loopingMode);
    	throw new CLIException("whenOut string unavailable for :looping mode "+loopingMode);
    }
    
  /**
   * Get the String for the specified SourceType enumeration.
   * @param sourceType : the SourceType enumeration.
   * @return The String that represents the value of the specified SourceType enumeration.
   * @throw CLIException 
   */
  public static String getStringBySourceType(UsageMode.SourceType sourceType) throws CLIException
  {
    // Same reverse scan over the source-type table, which holds only FILE and DATABASE, so any
    // other SourceType constant throws.
    final Set<String> keys = s_optSourceTypeBindings.keySet();
    for (final String key : keys)
    {
      if (s_optSourceTypeBindings.get(key) == sourceType)
          return key;
    }
    logger.error("source Type string unavailable for :source type "+sourceType);
    throw new CLIException("source Type string unavailable for :source type "+sourceType);
  }
    
    
    /**
     * Convert the specified Map of setting/value pairs to the DatabankOptions object that corresponds to those settings.
     * @param dbOptionsMap : the Map of setting/value pairs.
     * @return The DatabankOptions object that corresponds to the specified Map.
     * @throws CLIException if the specified Map contains an illegal setting or value.
     */
    public static DatabankOptions mapToDbOptions(Map<String, UsageOption> dbOptionsMap) throws CLIException
    {    	
    	 // Defaults are filled into the caller's map in place before anything is read, so the map
    	 // passed in comes back holding the default keys and possibly userange.
    	 validateMap(dbOptionsMap);    	
    	 DatabankOptions dbOption = new DatabankOptions();             
    	 // The casts here and below assume each key holds the option type that createUsageOption
    	 // makes for it. A map built another way, for example with a StringOption under
    	 // startindex, fails with ClassCastException.
    	 final StringOption goAlias = (StringOption)dbOptionsMap.get(OPT_ALIAS_KEY);
    	 if (goAlias != null)
    		 dbOption.setAlias(goAlias.getOptionValue());
    	 
    	 //Parse SourceType
    	 final SourceTypeOption sourceType = (SourceTypeOption)dbOptionsMap.get(OPT_SOURCE_TYPE_KEY);
    	 if (sourceType != null) {
    		 dbOption.setSourceType(sourceType.getOptionValue());
    	 }
    	 
    	 final NumberOption goStartIdx = (NumberOption)dbOptionsMap.get(OPT_START_INDEX_KEY);
    	 if (goStartIdx != null)
    		 dbOption.setStartIndex(goStartIdx.getOptionValue());
    	 
    	 final NumberOption goRangeMin = (NumberOption)dbOptionsMap.get(OPT_RANGE_MIN_KEY);
    	 if (goRangeMin != null)
    		 dbOption.setRangeMinimum(goRangeMin.getOptionValue());
    	 
    	 final NumberOption goRangeMax = (NumberOption)dbOptionsMap.get(OPT_RANGE_MAX_KEY);
    	 if (goRangeMax != null)
    		 dbOption.setRangeMaximum(goRangeMax.getOptionValue());
    	 
    	 final StringOption useRange = (StringOption)dbOptionsMap.get(USE_RANGE);
    	 // userange is present only when validateMap saw a caller-supplied rangemin or rangemax,
    	 // so the defaults alone leave range use off.
    	 dbOption.setUseRange(useRange != null);    	 
    	 final StringOption keepIndependentCursor = (StringOption)dbOptionsMap.get(OPT_KEEP_INDEPENDENT_CURSORS_KEY);
    	 // Only the text true, in any case, enables independent cursors; an absent key or any
    	 // other value disables them.
    	 dbOption.setKeepIndividualCursors(keepIndependentCursor != null && keepIndependentCursor.getOptionValue().equalsIgnoreCase("true"));    	 
    	 
    	 //Parse WhenOut 
    	 final LoopingOption loWhenOut = (LoopingOption)dbOptionsMap.get(OPT_WHENOUT_KEY);
    	 if (loWhenOut != null)
    		 dbOption.setLoopingMode(loWhenOut.getOptionValue());    	 
    	 	    	 	 
    	 //Parse Select
    	 final SelectionOption soSelect = (SelectionOption) dbOptionsMap.get(OPT_SELECT_KEY);
    	 	 
    	 // After validateMap the select key always holds at least the SEQUENTIAL default, so this
    	 // fallback only mirrors it.
    	 UsageMode.SelectionMode selectMode = SelectionMode.SEQUENTIAL;
    	 if(soSelect != null)
    	 {
    		 selectMode = soSelect.getOptionValue();
    	 }
    	 dbOption.setSelectionMode(selectMode);
    	
    	 // A seed is read only for RANDOM and SHUFFLE (RANDOM_UNIQUE); a select-seed given with
    	 // SEQUENTIAL is ignored. For example, select=RANDOM:select-seed=42 sets seed 42, while
    	 // select-seed=abc throws.
    	 if (SelectionMode.RANDOM.equals(selectMode) || 
    		SelectionMode.RANDOM_UNIQUE.equals(selectMode)) {    		
    		 final StringOption selectSeed = (StringOption) dbOptionsMap.get(OPT_SELECT_SEED_KEY);
    		 if (selectSeed != null)
    		 {
    			 Long seed = parseLong(selectSeed.getOptionValue());
    			 if (seed == null) {
    				 throw new CLIException("Invalid value for Option :"+OPT_SELECT_SEED_KEY+" "+selectSeed +" minimum accepted value is -1");
    			 }
    			 dbOption.setSeed(seed);
    		 }
    	 }    	
    	 
    	 //Parse Advance	
    	 final NextOption noAdvance = (NextOption) dbOptionsMap.get(OPT_ADVANCE_KEY);
    	 
    	 // As with select, advance is always filled by validateMap, so EXPLICIT here matches the
    	 // WHEN_SCRIPT_REQUESTS default.
    	 UsageMode.NextMode advanceMode = NextMode.EXPLICIT;
    	 if(noAdvance != null)
    	 {
    		 advanceMode = noAdvance.getOptionValue();
    	 }
    	 dbOption.setNextMode(advanceMode);    	
    	 String advanceBy = null;
    	 // Only EACH_ITERATION reads advance-script, and only EACH_OCCURRENCE reads
    	 // advance-column; the other key is ignored in each case. Neither key is required, so
    	 // setNextAdvanceBy may never be called.
    	 if (NextMode.ON_ITERATION.equals(advanceMode)) {    		
    		 final StringOption advScript = (StringOption) dbOptionsMap.get(OPT_ADVANCE_SCRIPT_KEY);    		
    		 if (advScript != null)
    		 {
    			 advanceBy = advScript.getOptionValue();
    			 // A value made only of spaces is rejected here. An empty value cannot arrive from
    			 // stringToImprovedDBOptions, because a token like advance-script= splits into one
    			 // part and is skipped there.
    			 if (advanceBy == null || advanceBy.trim().length() < 1)
    			 {
    				throw new CLIException("Invalid value for Option :"+OPT_ADVANCE_SCRIPT_KEY+". Value cannot be empty ");
    			 }
    			 dbOption.setNextAdvanceBy(advanceBy);
    		 }
    	 } else if(NextMode.ON_VARIABLE.equals(advanceMode))
    	 {
    		 final StringOption advColumn = (StringOption) dbOptionsMap.get(OPT_ADVANCE_COLUMN_KEY);
    		 if (advColumn != null)
    		 {
    			 advanceBy = advColumn.getOptionValue();
    			 if (advanceBy == null || advanceBy.trim().length() < 1)
    			 {
    				throw new CLIException("Invalid value for Option :"+OPT_ADVANCE_SCRIPT_KEY+". Value cannot be empty ");
    			 }
    			 dbOption.setNextAdvanceBy(advanceBy);
    		 }
    	 }
    	 return dbOption;    	  	 	 
    }
    
    /**
     * For every default key, inserts the default when the caller's map has no non-null value
     * there; when the caller did set it, addUseRangeSetting decides whether to add userange. Keys
     * match exactly, so they must already be lower case like the constants. For example, a map
     * holding only rangemin gains startindex 1, rangemax -1, whenout, select, advance and
     * userange.
     */
    public static void validateMap(Map<String, UsageOption> dbOptionsMap)
	{
    	Iterator<Entry<String, UsageOption>> defaultEntries = s_defaultDbOptions.entrySet().iterator();
    	
    	while(defaultEntries.hasNext())
    	{
    		 Entry<String, UsageOption> defaultEntry = defaultEntries.next();
    		 String currentSettingKey = defaultEntry.getKey(); 
    		 if(dbOptionsMap.get(defaultEntry.getKey()) == null)
    		 {
    			 dbOptionsMap.put(defaultEntry.getKey(), defaultEntry.getValue());    			 
    		 }
    		 else
    		 {
    			 addUseRangeSetting(currentSettingKey,dbOptionsMap);
    		 }
    	}  
	}
    
    private static void addUseRangeSetting(String currentSettingKey, Map<String, UsageOption> dbOptionsMap)
    {
    	// Runs only for a rangemin or rangemax the caller provided, never for the defaults,
    	// because validateMap calls it only in the non-default branch.
    	if(currentSettingKey.equalsIgnoreCase(OPT_RANGE_MIN_KEY) || currentSettingKey.equalsIgnoreCase(OPT_RANGE_MAX_KEY))
    	{
    		dbOptionsMap.put(USE_RANGE, new StringOption(Boolean.toString(true)));
    	}
    }
    
    // Returns null if the value is not an integer.
    private static Integer parseInt(String externalValue)
    {
    	try {
    		// Integer.valueOf throws NumberFormatException for null, blank or out-of-range text as
    		// well, so each of these comes back as null.
    		return Integer.valueOf(externalValue);
    	} catch (NumberFormatException e) {
    		return null;
    	}
    } 
    
    // Returns null if the value is not a long.
    private static Long parseLong(String value)
    {
    	try {
    		// Same as parseInt but for long values, so a seed such as 9999999999, which would
    		// overflow an int, is accepted.
    		return Long.valueOf(value);
    	} catch (NumberFormatException e) {
    		return null;
    	}
    }
    
    public static DatabankOptions stringToImprovedDBOptions(String dbOptsString) throws DatabankCreationException, CLIException {
		DatabankOptions databankOptions = null;
		// A null or empty string produces no options at all, and the method returns null rather
		// than a default DatabankOptions.
		if (dbOptsString != null && dbOptsString.length() > 0)
		{
			final Map<String, UsageOption> usageOptions = new HashMap<String, UsageOption>();
			String[] tokens = dbOptsString.split(":");
			// Only the first token is checked for blankness. A string starting with a colon, such
			// as :select=RANDOM, is rejected whole with a warning and yields null.
			if (tokens.length > 0 && tokens[0].trim().length() > 0)
			{
				for (int i = 0; i < tokens.length; i++)
				{
					// Only the first two parts are used, so a=b=c keeps b and drops c. A token
					// with no equals sign is logged and skipped, while the rest are still parsed.
					String[] kvp = tokens[i].split("=");
					if (kvp.length > 1)
					{
                        // Keys are lower-cased to match the constants and the lookups in
                        // mapToDbOptions. Values are upper-cased to match the case-sensitive
                        // binding tables, except the alias, whose case is kept. A repeated key
                        // replaces the earlier one in usageOptions.
                        final String settingKey = kvp[0].toLowerCase();
                        String settingValue = kvp[1];
                        if (!settingKey.equals(DbOptionsHelper.OPT_ALIAS_KEY)) {
                            settingValue = settingValue.toUpperCase();
                        }
                        UsageOption usgOpt = createUsageOption(settingKey, settingValue);
						usageOptions.put(settingKey, usgOpt);
					}
					else{
						logger.warn("Invalid databank token: "+tokens[i]);
					}
				}
			    databankOptions = mapToDbOptions(usageOptions);
				// These checks apply to RANDOM only, not SHUFFLE: random selection with
				// independent cursors, or with any whenout other than LOOP_FOREVER, is refused.
				// For example, select=random:whenout=stop_user parses fine but throws the
				// selection-settings exception here.
				if (databankOptions.getSelectionMode() == SelectionMode.RANDOM) {
					if(databankOptions.getUsageMode().getKeepIndividualCursors()) {
						throw DatabankCreationException.createInvalidDatabankSettingsException(dbOptsString);
					}
					else if (databankOptions.getLoopingMode() != LoopingMode.LOOP_FOREVER) {
						throw DatabankCreationException.createInvalidDatabankSelectionSettingsException(dbOptsString);
					}
				}				
			}
			else{
				logger.warn("Invalid databank option: "+dbOptsString);
			}			
		}		
		return databankOptions;
	}
}
