/*
 * Serializable data bean holding five arrays (keys, int types, values, labels, extras) and a
 * separate count, each set and read through plain accessors. Setters store the given array
 * reference and getters return that same reference, and count is set independently of the array
 * lengths.
 */
package charisma;

import charisma.sys.bean.DataBean;

import java.io.Serializable;

public class ResultArrays extends DataBean implements Serializable{

    private Object[] keys = null;
    private int[] types = null;
    private Object[] values = null;
    private Object[] labels = null;
    private Object[] extras = null;
    private int count = 0;
    
    public ResultArrays(){
    }
    
    public Object[] getKeys() {
        return keys;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setKeys(Object[] keys) {
        this.keys = keys;
    }
    public void setTypes(int[] types) {
        this.types = types;
    }
    public Object[] getExtras() {
        return extras;
    }
    public void setExtras(Object[] extras) {
        this.extras = extras;
    }
    public int[] getTypes() {
        return types;
    }
    public void setValues(Object[] values) {
        this.values = values;
    }
    public Object[] getValues() {
        return values;
    }
    public void setLabels(Object[] labels) {
        this.labels = labels;
    }
    public Object[] getLabels() {
        return labels;
    }
    public int getCount() {
        return count;
    }

}
