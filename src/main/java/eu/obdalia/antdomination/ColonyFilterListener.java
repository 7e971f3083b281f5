/*
 * Callback that tells a listener the colony filter has changed; it passes no data.
 */
package eu.obdalia.antdomination;

public interface ColonyFilterListener {
    public void onColonyFilterChanged();
}
