package eu.obdalia.antdomination;

import eu.obdalia.antdomination.data.Data;

public interface DataListener {
    // Games data has been changed.
    public void onDataChanged( Data data );

}
