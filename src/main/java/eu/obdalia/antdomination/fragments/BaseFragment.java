package eu.obdalia.antdomination.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.data.Data;

/**
 * Base for the bottom-bar screens. Subclasses get data callbacks through DataListener, and by
 * default they ignore them and leave the back key alone.
 */
public abstract class BaseFragment extends Fragment implements DataListener {

    View rootView;

    void markSelected(int id)
    {
        // The host must be a DominantActivity and the fragment must be attached, or this cast
        // fails.
        DominantActivity global =  (DominantActivity) getActivity();
        global.setActiveFragmentButton(id);
    }

    /**
     * Override this function if you want to do something else than act like a BACK button when
     * user taps the BACKspace button on the phone.
     * @return true if the keystroke has been consumed
     */
    public boolean onBackPressed() {
        // Returning false lets the activity handle the key as a normal back press.
        return false;
    }

    @Override
    public void onDataChanged(Data data) {

    }
}
