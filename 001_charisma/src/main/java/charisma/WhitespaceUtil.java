package charisma;

/**
 * <code>WhitespaceUtil</code> is a utility class used
 * for detection and collapsing of whitespaces in text.
 */
public final class WhitespaceUtil {
    
    private WhitespaceUtil() {
        // not intended for instantiation
    }
    
    private static final char[] WHITESPACE = new char[] {
            ' ', '\r', '\n', '\f', '\t'
        };
    
    private static final char[] LEFT_DELIMS = new char[] {
            ' ', '(', '\r', '\n', '\t', '\f'
        };
    
    private static final char[] RIGHT_DELIMS = new char[] {
            ' ', ')', '\r', '\n', '\t', '\f'
        };    
    
    /**
     * <code>isWhitespace</code> returns true if given character is a whitespace.
     * The following <code>char</code> values are considered as white space:
     * ' ', '\r', '\n', '\f', '\t'  
     * 
     * @param c the character to investigate
     * @return true if given character is a whitespace. False otherwise.
     */
    public static boolean isWhitespace(char c) {
        for (int i = 0; i < WHITESPACE.length; i++) {
            if (c == WHITESPACE[i]) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * <code>collapseWhitespace</code> takes given string and 
     * returns a compressed version of the same with white space chacters
     * merged to single spaces. However the whitespaces inside single or double quotes
     * will be preserved as is. 
     * 
     * @param str the string to clean-up
     * @return the new string with collapsed whitespaces.
     */
    public static final String collapseWhitespace(String str) {
        // Collapses each run of whitespace outside quotes to one space, with no trimming. For
        // example, " a \t b" becomes " a b", while "x 'a  b'" is kept unchanged. A null str throws
        // NullPointerException.
        boolean inQuote = false; // indicates whether we are inside a quoted String
        char quoter = '\''; // hold a quoter type
        // Holds a space after any whitespace, so a following whitespace character is dropped.
        char last = 0x0; // ensures escaped state
        
        StringBuffer result = new StringBuffer();
        char current = 0x0;
        int len = str.length();
        
        for(int i = 0; i < len; i++) {
            current = str.charAt(i);
            
            if(inQuote) {
                result.append(current);
                
                // A quote preceded by a backslash does not end the quoted section. Only the
                // character that opened it can close it.
                if(current == quoter && last != '\\') { // escaped quotes
                    if (!(last == '\'' && current == '\'')) { // skip over duplicate quotes
                        inQuote = false;
                    }
                }
                
                last = current;
                
            } else {
                // The other quote character inside a quoted section is copied as plain text.
                switch (current) {
                    case '\'': // fall through
                    case '"': {
                        inQuote = true;
                        result.append(current);
                        last = current;
                        quoter = current;
                        
                        break;
                    }
                    
                    default: {
                        if(isWhitespace(current)) {
                            if(last != ' ') {
                                result.append(' ');
                            }
                            
                            last = ' ';
                        } else {
                            result.append(current);
                            last = current;
                        }
                    }
                }
            }
        }
        
        return result.toString();
    }
    
}
