/*
 * The display style of a template cell; a locked cell cannot be edited by the user.
 */
package kd.taxc.bdtaxr.common.refactor.template.domain;

public class Style {

    private boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
