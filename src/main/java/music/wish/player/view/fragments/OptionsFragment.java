package music.wish.player.view.fragments;

import android.os.Bundle;

/**
 * Base fragment that switches on two fragment options
 *
 *
 */
public class OptionsFragment extends BaseFragment {

    /**
     * Each subclass gets both options switched on when it is created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);

    }

}
