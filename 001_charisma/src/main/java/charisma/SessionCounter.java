/*
 * Counts session bindings: count goes up each time this object is bound to a session attribute and
 * down each time it is unbound.
 */
package charisma;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SessionCounter implements HttpSessionBindingListener,Serializable{

    private int count =0;

    public int getCount(){
        return count;
    }

    public void valueBound(HttpSessionBindingEvent e){
         count ++ ;
     }

    public void valueUnbound(HttpSessionBindingEvent e) {
         count -- ;
     }

}
