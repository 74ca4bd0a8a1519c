/*
 * Callback contract: implementers get an untyped payload whenever an action fires.
 */
package app.access;

public interface ActionListener {
    public void onAction(Object data);
}
