package eu.obdalia.antdomination;

public interface LocationListener {

    // Player's location has changed.
    public void onLocationChanged(  );
}
