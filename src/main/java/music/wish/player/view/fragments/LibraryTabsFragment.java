/*
 * Hosts a tabbed pager of library pages and a dialog for creating, removing and opening playlists.
 * onCreateView backs a ViewPager with TabsPagerAdapter and binds it to a SlidingTabLayout. Each
 * page change is recorded and passed to MainActivity so it can adjust the visible menu items. The
 * create-playlist menu item opens showCreatePlaylistDialog, whose rows come from the inner
 * PlaylistDialogAdapter reading the application's playlists data provider. Picking a row loads
 * that playlist's videos in a DBTask and sorts them by their order field. It then puts them in the
 * tracks data provider, saves the playlist id in Settings2 and asks PlaylistsFragment to refresh.
 */
package music.wish.player.view.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.util.DimensionHelper;
import music.wish.player.util.Settings2;
import music.wish.player.model.PlayListVideo;
import music.wish.player.model.Playlist;
import music.wish.player.repository.DBTask;
import music.wish.player.view.activity.MainActivity;
import music.wish.player.view.design.SlidingTabLayout;
import music.wish.player.view.design.TabsPagerAdapter;

public class LibraryTabsFragment extends OptionsFragment {

    private SlidingTabLayout tabLayout;
    private TabsPagerAdapter pagerAdapter;
    private ViewPager pager;
    /**
     * Index of the page last reported by onPageSelected, read through getSelectedPage; it stays 0
     * until the user changes page.
     */
    private int selectedPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's menu items are not offered to onOptionsItemSelected, so the
        // create-playlist item would do nothing here.
        setHasOptionsMenu(true);
        // Inflates with the inherited inflater field, not the method argument.
        View rootView = this.inflater.inflate(R.layout.tabs_fragment, container, false);
        // The child fragment manager makes the page fragments nested under this fragment rather
        // than under the activity.
        pagerAdapter = new TabsPagerAdapter(activity, getChildFragmentManager());
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // tabs does not rebuild their views.
        pager.setOffscreenPageLimit(3);

        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabView(R.layout.custom_tab);
        // Every tab position gets a white indicator, whatever its index.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }
        });

        tabLayout.setViewPager(pager);

        // The listener is registered on the tab layout, not on the pager. On selection it stores
        // the index and casts the host to MainActivity, so the host must be that activity.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                selectedPage = i;
                ((MainActivity)activity).updateMenuVisibility(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns true only for the create-playlist item; any other id goes to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_create_playlist:
                showCreatePlaylistDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds and shows a dialog with a name field, a close button, a button that toggles remove
     * mode and a list of existing playlists. All listeners capture the final dialog, field, list
     * and adapter declared here.
     */
    public void showCreatePlaylistDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View rootView = inflater.inflate(R.layout.playlist_dialog, null);
        final EditText editField = (EditText) rootView.findViewById(R.id.new_playlist_edit);
        View closeButton = rootView.findViewById(R.id.close_button);
        View moreButton = rootView.findViewById(R.id.more_button);
        final ListView view = (ListView) rootView.findViewById(R.id.playlists);
        final PlaylistDialogAdapter adapter = new PlaylistDialogAdapter();
        view.setAdapter(adapter);

        // Acts only on IME_ACTION_DONE and returns true to consume it; any other action returns
        // false so default handling continues.
        editField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Playlist playlist = new Playlist();
                    // A new playlist is handed to the data provider with id -1 and zero videos,
                    // named from the field. The list is then redrawn and the field cleared for
                    // another name.
                    playlist.id = -1L;
                    playlist.name = v.getText().toString();
                    playlist.video_count = 0L;
                    WishApplication.getPlaylistsDataProvider().addPlaylist(playlist);
                    adapter.notifyDataSetChanged();
                    v.setText("");
                    // The interstitial is shown only when a MainActivity instance is available.
                    if(MainActivity.getInstance() != null){
                        MainActivity.getInstance().showInterstitial();
                    }
                    return true;
                }
                return false;
            }
        });

        builder.setView(rootView);

        // The dialog is created before show so the dismiss listener is in place for the first
        // dismissal.
        final AlertDialog dialog = builder.create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // On dismiss, walks only the row views currently attached to the list. For each
                // one it cancels any pending Picasso load and clears the image.
                for (int i = 0; i < view.getChildCount(); i++) {
                    View child = view.getChildAt(i);
                    ImageView artwork = (ImageView) child.findViewById(R.id.artwork_image);

                    if (artwork != null) {
                        WishApplication.getPicasso().cancelRequest(artwork);
                        artwork.setImageBitmap(null);
                    }
                }
            }
        });

        dialog.show();

        // These listeners are attached after show; they work because they reach the dialog through
        // the captured final reference.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips remove mode, which shows or hides the remove button on every row.
                adapter.toggleRemoveMode();
            }
        });

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The row position indexes the data provider directly, because the adapter's
                // getItem always returns null.
                final Playlist item = WishApplication.getPlaylistsDataProvider().getItem(position);
                // The dialog closes before the load starts; the task runs independently of it.
                dialog.dismiss();

                DBTask task = new DBTask() {

                    // Filled in getData and read in onDataReceived.
                    private List<PlayListVideo> videos;

                    @Override
                    public void getData() {
                        videos = PlayListVideo.getPlaylistVideos(item.id);
                        Collections.sort(videos, new Comparator() {

                            public int compare(Object o1, Object o2) {
                                return compareByOrder((PlayListVideo) o1, (PlayListVideo) o2);
                            }

                            public int compareByOrder(PlayListVideo p1, PlayListVideo p2) {
                                // Ascending by order, e.g. orders 3, 1, 2 become 1, 2, 3. Equal
                                // orders compare as 0, and Collections.sort is stable, so ties
                                // keep the order the query returned.
                                return p1.order < p2.order ? -1 : p1.order > p2.order ? 1 : 0;
                            }
                        });
                    }

                    @Override
                    public void onDataReceived() {
                        // Publishes the sorted list, stores the chosen playlist id, then redraws
                        // the playlists page if its view exists.
                        WishApplication.getPlaylistTracksDataProvider().setData(videos);
                        Settings2.setPlaylistId(item.id);
                        PlaylistsFragment.refreshPlaylists();
                    }
                };

                task.execute();
            }
        });

    }

    public int getSelectedPage() {
        return selectedPage;
    }

    /**
     * Row count and contents come straight from the playlists data provider. getItem returns null
     * and getItemId returns 0, so callers must look items up by position.
     */
    public class PlaylistDialogAdapter extends BaseAdapter {

        /**
         * Starts false, so rows first appear without remove buttons.
         */
        private boolean removeMode;

        public void toggleRemoveMode() {

            removeMode = !removeMode;
            // Redraws all rows so each one picks up the new remove-button visibility.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return WishApplication.getPlaylistsDataProvider().getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Playlist item = WishApplication.getPlaylistsDataProvider().getItem(position);

            // Rows are reused, so every property below is set on every bind. These are the remove
            // button visibility, its listener, the texts and the artwork.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.playlist_dialog_item, parent, false);
            }

            View removeButton = convertView.findViewById(R.id.remove_button);
            if (removeMode) {
                removeButton.setVisibility(View.VISIBLE);
            } else {
                removeButton.setVisibility(View.GONE);
            }

            TextView titleView = (TextView) convertView.findViewById(R.id.text_title);
            TextView countView = (TextView) convertView.findViewById(R.id.text_count);

            // The listener is replaced on each bind so a reused row removes its current playlist,
            // not the one it showed before.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WishApplication.getPlaylistsDataProvider().removePlaylist(item);
                    notifyDataSetChanged();
                    // After removal the track list is reloaded directly for the playlist id stored
                    // in Settings2, without the order sort used when a playlist is picked.
                    List<PlayListVideo> videos = PlayListVideo.getPlaylistVideos(Settings2.getPlaylistId());
                    WishApplication.getPlaylistTracksDataProvider().setData(videos);
                    PlaylistsFragment.refreshPlaylists();
                }
            });

            ImageView artwork = (ImageView) convertView.findViewById(R.id.artwork_image);
            // Cancels the reused row's earlier image request and clears its bitmap, so old artwork
            // neither lingers nor arrives late into this row.
            WishApplication.getPicasso().cancelRequest(artwork);
            artwork.setImageBitmap(null);
            titleView.setText(item.name);
            // A count of 5 shows as "5 Songs".
            countView.setText(item.video_count + " Songs");

            String url = item.thumbnail;
            // 50 dp in pixels; at a density of 2 this is 100, giving a 100 by 100 center-cropped
            // thumbnail.
            int size = (int) DimensionHelper.dpToPx(50.0F);

            // Only a non-null, non-empty thumbnail URL is loaded; otherwise the artwork stays
            // cleared.
            if (url != null && url.length() > 0) {

                WishApplication.getPicasso()
                        .load(url)
                        .resize(size, size)
                        .centerCrop()
                        .into(artwork);
            }

            return convertView;
        }
    }
}
