/*
 * Mutable holder for one text value and one flag, starting as empty text and false; the setters
 * accept any value, including null.
 */
package model;

public class StateHolder {
    private String text = "";
    private boolean enabled = false;
 
    public void setText(String text) {
        this.text = text;
    }
 
    public String getText() {
        return text;
    }
 
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
 
    public boolean isEnabled() {
        return enabled;
    }
}
