package eu.obdalia.antdomination;

public interface DirectionListener {
    // Device direction has been changed.
    public void onDirectionChanged( float direction );
}
