package charisma;

import charisma.sys.exception.CharismaException;

public class CharsetConverter {
    /**
     * cstr
     */
    private CharsetConverter() {
    }

    public static final String recode(String s) throws CharismaException {
        try {
            return new String(s.getBytes(), "ISO8859-1");
        } catch (Exception e) {
            throw new CharismaException(1, "", e);
        }
    }
}
