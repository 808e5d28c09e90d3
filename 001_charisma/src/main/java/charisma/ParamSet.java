/*
 * Serializable holder for three string keys, set together through the three-argument constructor
 * or one by one through setters; each key stays null until set.
 */
package charisma;

import java.io.Serializable;

public class ParamSet implements Serializable{
    private  String key1 = null;
    private String key2 = null;
    private String key3 = null;

    public ParamSet(){
    }

    /**
     * Stores the three arguments as given, without checks, so any of them may be null.
     */
    public ParamSet(String _key1, String _key2, String _key3){
        this.key1 = _key1;
        this.key2 = _key2;
        this.key3 = _key3;
    }

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public String getKey3() {
        return key3;
    }

    public void setKey3(String key3) {
        this.key3 = key3;
    }

}
