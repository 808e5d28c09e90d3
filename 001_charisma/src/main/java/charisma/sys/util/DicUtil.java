package charisma.sys.util;

import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.dic.model.DicManager;
import charisma.sysmng.dic.tblbean.ST_DIC;
import charisma.sysmng.dic.tblbean.ST_STRDIC;

import java.util.List;
import java.util.Map;

/**
 * Wraps DicManager for a session. Every lookup builds a new DicManager bound to the held session.
 */
public class DicUtil 
{
    private AppSession session = null;
    
    /**
     * constructor with argument of charisma.sys.bean.AppSession
     * @param session current user session for current operation
     */
    public DicUtil( AppSession session )
    {
        this.session = session;
    }
    
    /**
     * constructor with argument of user identifier
     * @param userId current user identifier for operation
     */
    public DicUtil( String userId )
    {
        // Builds a new session from the user id alone.
        session = new AppSession( userId );
    }
    
    
    /**
     * get dictionary description of a value for any dictionary kind
     * @return dictionary description, or the value itself if it cannot be resolved
     * @param dicKind kind of dictionary
     * @param curValue dictionary value
     * @param subDicName name of specified dictionary
     * @param subDicType dictionary type, or reference value for reference dictionaries
     * @param refType integer value of reference dictionary type
     * @throws charisma.sys.exception.CharismaException if operation failed
     */
    public String getAllKindDicDesc(int dicKind, String curValue, String subDicName,
                                    String subDicType, Integer refType) throws CharismaException
    {
        // Unknown kinds and unusable inputs fall through to returning curValue unchanged. Only
        // branches that reach a lookup can return anything else.
        if( dicKind == DicConstants.DICKIND_NODIC )
            return curValue;
        
        if( dicKind == DicConstants.DICKIND_NUMDIC )
        {
            // Both the value and the dictionary type must pass the number checks before a lookup;
            // otherwise the raw value is returned.
            if( !StringHelper.isNumber(curValue) || subDicType == null 
                    || !StringHelper.isInteger(subDicType) )
                return curValue;
            
            // A numeric value with no matching entry yields "" from getDicDesc, not curValue.
            return getDicDesc(subDicName, Integer.valueOf(subDicType).intValue(), 
                            Integer.valueOf(curValue).intValue());
        }
        
        if( dicKind == DicConstants.DICKIND_STRDIC )
        {
            // Only subDicType is checked here; curValue is passed to the lookup as it is.
            if( subDicType == null || !StringHelper.isInteger(subDicType) )
                return curValue;
            
            return getStrDicDesc(subDicName, Integer.valueOf(subDicType).intValue(), curValue );
        }
        
        // Dynamic dictionaries are never resolved by this method.
        if( dicKind == DicConstants.DICKIND_DYNADIC )
        {
            return curValue;
        }
        
        if( dicKind == DicConstants.DICKIND_REFDIC )
        {
            // A null refType skips the lookup. For reference dictionaries subDicType is passed on
            // as the reference value.
            if( refType == null )
                return curValue;
            
            return getRefDicDesc(subDicName, refType.intValue(), subDicType, curValue);
        }
        
        return curValue;
    }
    
    /**
     * get dictionary description by dictionary name, dictionary type and dictionary value
     * @return dictionary description by dictionary name, dictionary type and dictionary value
     * @param dicName name of specified dictionary 
     * @param type integer value of dictionary type 
     * @param dicId  dictionary id
     * @throws charisma.sys.exception.CharismaException if operation failed
     */
    public String getDicDesc(String dicName, int type, int dicId) throws CharismaException 
    {
        ST_DIC dic = null;
        DicManager manager = new DicManager(session);
        dic = manager.getDic(dicName, type, dicId);
        // A missing entry gives an empty string, never null.
        return (dic!=null ? dic.DICDESC : "");
    }

    /**
     * get dictionary list by dictionary name and dictionary type
     * @return dictionary list by dictionary name and dictionary type
     * @param dicName name of specified dictionary 
     * @param type integer value of dictionary type 
     * @throws charisma.sys.exception.CharismaException if operation failed
     */
    public List getDicList( String dicName, int type ) throws CharismaException
    {
        List result = null;
        DicManager manager = new DicManager(session);
        result = manager.getDicList(dicName, type);
        return result;
    }
    
    /**
     * get dictionary mapping by dictionary name and dictionary type
     * @return dictionary mapping by dictionary name and dictionary type
     * @param dicName name of specified dictionary 
     * @param type integer value of dictionary type 
     * @throws charisma.sys.exception.CharismaException if operation failed
     */
    public Map getDicMap( String dicName, int type ) throws CharismaException
    {
    	DicManager manager = new DicManager(session);
        return manager.getDicMap(dicName, type);
    }
    
    /**
     * get reference dictionary description by dictionary name, dictionary type and dictionary value
     * @return reference dictionary description by dictionary name, dictionary type and dictionary value
     * @param dicName name of specified dictionary
     * @param refType integer value of reference dictionary type
     * @param refValue value of reference dictionary type 
     * @param value dictionary value
     * @throws charisma.sys.exception.CharismaException if operation failed
     */
    
    public String getRefDicDesc( String dicName, int refType, String refValue, String value ) throws CharismaException
    {
    	DicManager manager = new DicManager(session);
    	return manager.getRefDicDesc( dicName, refType, refValue, value );
    }
    
    /**
     * get referenced dictionary description by dictionary name, dictionary type and dictionary value
     * @return referenced dictionary description by dictionary name, dictionary type and dictionary value
     * @param dicName name of specified dictionary
     * @param refType integer value of reference dictionary type
     * @param refValue value of reference dictionary type
     * @param value dictionary description
     * @param depSql dependent sql script
     * @throws charisma.sys.exception.CharismaException if operation failed
     */
    
    public String getRefDicDesc( String dicName, int refType, String refValue, String value, String depSql ) throws CharismaException
    {
    	// Same lookup as the four-argument form, with the dependent SQL script passed through to
    	// DicManager.
    	DicManager manager = new DicManager(session);
    	return manager.getRefDicDesc( dicName, refType, refValue, value, depSql );
    }
    
    /**
     * get referenced dictionary mapping by dictionary name, dictionary type and dictionary value
     * @return referenced dictionary mapping by dictionary name, dictionary type and dictionary value
     * @param dicName name of specified dictionary
     * @param refType integer value of reference dictionary type
     * @param refValue value of reference dictionary type
     * @throws charisma.sys.exception.CharismaException if operation failed
     */
    
    public Map getRefDicMap( String dicName, int refType, String refValue ) throws CharismaException
    {
    	DicManager manager = new DicManager(session);
    	return manager.getRefDicMap( dicName, refType, refValue );
    }
    
    /**
     * get string dictionary description by string dictionary name, dictionary type and dictionary value
     * @return string dictionary description by string dictionary name, dictionary type and dictionary value
     * @param dicName name of specified dictionary 
     * @param type integer value of dictionary type
     * @param value value of dictionary
     * @throws charisma.sys.exception.CharismaException if operation failed
	 */
    public String getStrDicDesc( String dicName, int type, String value ) throws CharismaException 
    {
        ST_STRDIC strDic = null;
        DicManager manager = new DicManager(session);
        strDic = manager.getStrDic(dicName, type, value);
        // A missing entry gives an empty string, never null.
        return (strDic!=null ? strDic.DICDESC : "");
    }
    
    /**
     * get string dictionary list by string dictionary name and dictionary type
     * @return string dictionary list by string dictionary name and dictionary type
     * @param dicName name of specified dictionary 
     * @param type integer value of dictionary type
     * @throws charisma.sys.exception.CharismaException if operation failed
	 */
    public List getStrDicList( String dicName, int type ) throws CharismaException
    {
        DicManager manager = new DicManager(session);
        return manager.getStrDicList(dicName, type);
    }
    
    /**
     * get string dictionary mapping by string dictionary name and dictionary type
     * @return string dictionary mapping by string dictionary name and dictionary type
     * @param dicName name of specified dictionary 
     * @param type integer value of dictionary type
     * @throws charisma.sys.exception.CharismaException if operation failed
	 */
    public Map getStrDicMap( String dicName, int type ) throws CharismaException
    {
        DicManager manager = new DicManager(session);
        return manager.getStrDicMap(dicName, type);
    }
}
