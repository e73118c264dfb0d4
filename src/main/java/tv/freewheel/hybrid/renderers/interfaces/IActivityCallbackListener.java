/*
 * Callback contract that receives an integer id for an activity callback.
 */
package tv.freewheel.hybrid.renderers.interfaces;

public interface IActivityCallbackListener {
    public abstract void onActivityCallback(int id);
}
