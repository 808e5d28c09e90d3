package charisma;

import charisma.sys.exception.CharismaException;

public final class SumTypeFactory
{

    private SumTypeFactory()
    {
    }

    /**
     * Maps summary type codes 1-5 to a new instance on every call. Any other code throws error 7
     * with the code in the message.
     */
    public static IIlIllIlIllIllII create(int type) throws CharismaException
    {
        switch (type)
        {
            case 1:
                return new lllIlIIIIllIlIIl();
            case 2:
                return new llllIIIllllllllI();
            case 3:
                return new IlllIlIIllllllll();
            case 4:
                return new lIIIIlIlIlIllIII();
            case 5:
                return new IllIIIlIIllIIlIl();
            default:
                throw new CharismaException(7, "不支持的汇总类型" + type + "!");
        }
    }
}
