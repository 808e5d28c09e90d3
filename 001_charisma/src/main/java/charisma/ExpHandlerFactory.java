/*
 * Maps a handle type to a handler: 1 selects one implementation and every other value the other.
 * Each call returns a new instance.
 */
package charisma;

import charisma.sys.exception.CharismaException;

/**
 *
 * <p>Title:表达式处理方式的创建  </p>
 *
 */
public final class ExpHandlerFactory {
    private ExpHandlerFactory() {
    }

    public static ExpHandler create(int handleType) throws CharismaException {
        switch (handleType) {
            case 1:
                return new IllIlIlllIlIIIII();
            default:
                return new llllIlIIIIIlIIII();
        }
    }

}
