/*
 * Keeps the activity this fragment is attached to, and a LayoutInflater built from it, both set in
 * onAttach for subclasses to use.
 */
package music.wish.player.view.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

/**
 * Base fragment keeping the attached activity and its inflater
 *
 *
 */
public class BaseFragment extends Fragment {

    protected LayoutInflater inflater;
    protected Activity activity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        inflater =  LayoutInflater.from(this.activity);
    }

}
