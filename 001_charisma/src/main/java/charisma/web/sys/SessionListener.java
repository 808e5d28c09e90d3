/*
 * Counts how many times this listener has been bound to sessions, minus the unbindings, adjusting
 * the count from container binding events.
 */
package charisma.web.sys;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SessionListener implements HttpSessionBindingListener, Serializable {

    /**
     * Not synchronized; each binding event adjusts it by one.
     */
    private int count = 0;

    public SessionListener() {
    }

    public int getCount() {
        return count;
    }

    public void valueBound(HttpSessionBindingEvent event) {
        this.count++;
    }

    public void valueUnbound(HttpSessionBindingEvent event) {
        this.count--;
    }
}
