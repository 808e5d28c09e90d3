/*
 * Declares twenty-two int constants, CONST_1 through CONST_22, each holding the number in its
 * name.
 */
package charisma;

public interface NumberConstants {

    /**
     * Interface fields are implicitly public, static and final, so classes implementing this
     * interface can use these names unqualified.
     */
    static final int CONST_1=1;
    static final int CONST_2=2;
    static final int CONST_3=3;
    static final int CONST_4=4;
    static final int CONST_5=5;
    static final int CONST_6=6;
    static final int CONST_7=7;
    static final int CONST_8=8;
    static final int CONST_9=9;
    static final int CONST_10=10;
    static final int CONST_11=11;
    static final int CONST_12=12;
    static final int CONST_13=13;
    static final int CONST_14=14;
    static final int CONST_15=15;
    static final int CONST_16=16;
    static final int CONST_17=17;
    static final int CONST_18=18;
    static final int CONST_19=19;
    static final int CONST_20=20;
    static final int CONST_21=21;
    static final int CONST_22=22;

}
