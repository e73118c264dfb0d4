/*
 * Shows the cards of one segment in a list and forwards taps, swipes and related-segment picks to
 * the host activity. The segment id comes from the arguments, or later from a broadcast, and
 * drives the segment loader. When that load succeeds, the card list gets a tweet card and an
 * optional sponsor card. The list view also gets a tags header and a related-segments footer, and
 * then the related loader starts with the segment's tags. The header and footer views live only as
 * long as the view, and the receiver is registered only between onResume and onPause.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.BaseListViewerFragment;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.AdCard;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.model.TweetTo120Card;
import com.brivovex.mobile.android.sports120.segment.RelatedSegmentsContainerView;
import com.brivovex.mobile.android.sports120.segment.SegmentLoader;
import com.brivovex.mobile.android.sports120.tracking.Tracker;
import com.brivovex.mobile.android.sports120.util.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display a list of {@link DataCard} objects.
 */
public class DataCardsListFragment extends BaseListViewerFragment<DataCard> implements
        RelatedSegmentsContainerView.OnRelatedSegmentSelectListener {
    /**
     * Index for both the inserted tweet card and the ad card. The ad is inserted after the tweet
     * card, so the ad ends up at this index and the tweet card moves one place down.
     */
    private static final int AD_CARD_POSITION = 1;
    public static final String SEGMENT_ID_EXTRA = "SegmentId";
    /**
     * Must differ from SegmentLoader.LOADER_ID, since both appear as case labels in startLoader's
     * switch.
     */
    private static final int RELATED_LOADER_ID = 12;
    /**
     * Cards of the current segment plus any inserted tweet and ad cards. It is replaced on each
     * successful load and handed as a whole to the selection listener.
     */
    private List<DataCard> dataCards;
    private DataCardSelectedListener selectedListener;

    /** Screen name of this page. */
    public static final String SCREEN_NAME = "DataCards";

    private GestureHandler gestureHandler;

    private OnSwipeTouchListener swipeListener;

    private SegmentTagsView tagsView;

    private RelatedSegmentsContainerView relatedView;

    private String segmentId = null;
    private ArrayList<FollowTopic> tags = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // newInstance stores the id under SEGMENT_ID_EXTRA, and it is read back here.
        segmentId = getArguments().getString(SEGMENT_ID_EXTRA);
        // Only left and right swipes are reported, and each goes to the activity's GestureHandler.
        // onAttach sets gestureHandler before the view is created, because the Fragment lifecycle
        // runs onAttach first. The listener is passed to every adapter that getAdapterForType
        // builds.
        swipeListener = new OnSwipeTouchListener(view.getContext(), OnSwipeTouchListener.LEFT_RIGHT_SWIPE,
                OnSwipeTouchListener.DEFAULT_MIN_DISTANCE) {

            @Override
            public void onSwipeRight() {
                gestureHandler.onSwipe("right");
                LogHelper.debug(SCREEN_NAME, "Right Swipe on video player");
            }

            @Override
            public void onSwipeLeft() {
                gestureHandler.onSwipe("left");
                LogHelper.debug(SCREEN_NAME, "Left Swipe on video player");
            }

            @Override
            public void onSwipeBottom() {

            }

            @Override
            public void onSwipeTop() {

            }
        };
        return view;
    }

    public static DataCardsListFragment newInstance(String segment_id) {
        DataCardsListFragment frag = new DataCardsListFragment();
        Bundle args = new Bundle();
        args.putString(SEGMENT_ID_EXTRA, segment_id);
        frag.setArguments(args);
        return frag;
    }

    private void insertAdCard(Segment segment) {
        if (segment.hasSponsor()) {
            AdCard adDataCard = new AdCard(segment.getSegment_id(), segment.getSponsor());
            // On an empty list the index becomes 0, so the ad card is then the only card. For
            // example, [A, Tweet, B] becomes [A, Ad, Tweet, B].
            int index = Math.min(dataCards.size(), AD_CARD_POSITION);
            dataCards.add(index, adDataCard);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without DataCardSelectedListener is only logged, and selectedListener stays
            // null. Card taps and related-video picks are then dropped by the null checks below.
            selectedListener = (DataCardSelectedListener) activity;
        } catch (ClassCastException e) {
            LogHelper.error(SCREEN_NAME, "Container Activity must implement DataCardSelectedListener");
        }

        try {
            // Unlike the cast above, a missing GestureHandler makes attaching fail with
            // IllegalArgumentException.
            gestureHandler = (GestureHandler) activity;
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "Container class must implement GestureHandler interface");
        }
    }

    /**
     * Retrieve the data for this fragment.
     */
    @Override
    protected void fetchData() {
        // With no id yet, nothing is loaded until a broadcast supplies one.
        if (segmentId != null) {
            startLoader(SegmentLoader.LOADER_ID);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getListItemLayoutId() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.frag_datacardlist;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AdapterView.OnItemClickListener getItemClickListener(final List<DataCard> dataSet) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the list view, whose positions include the header view;
                // the index passed on is the card's index in dataCards.
                DataCard datacard = (DataCard) mListView.getItemAtPosition(position);
                if (selectedListener != null) {
                    // For example, with the tags header present, list position 3 reaches the
                    // listener as index 2.
                    selectedListener.onDataCardSelected(dataCards, datacard,
                            position - mListView.getHeaderViewsCount());
                }
                if (datacard != null) {
                    Tracker.getInstance().trackDataCardClick(datacard.getTrackName(),
                            datacard.getCardId());
                }
            }
        };
    }

    @Override
    protected BaseListAdapter<DataCard> getAdapterForType(List<DataCard> dataSet) {
        return new DataCardAdapter<DataCard>(getActivity(), dataSet, swipeListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getListViewInsideLayoutId() {
        return R.id.dataCardsList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getProgressIndicator() {
        return R.id.pb_loading_indicator;
    }

    /**
     * Gets the screen name.
     *
     * @return Screen name.
     */
    public static String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * This interface should be implemented by activities that contain this fragment to allow an
     * interaction. This activity will be notified each time
     * a user taps a datacard or a related video.
     */
    public interface DataCardSelectedListener {
        /**
         * Fired when a datacard is selected.
         *
         * @param cards The datacards shown in the list
         * @param card The datacard that was selected
         * @param position Integer defining the position of the datacard in list
         */
        void onDataCardSelected(List<DataCard> cards, DataCard card, int position);

        void onVideoSelected(int positionOfSelectedVideo, List<Segment> videoList, boolean isLive);
    }

    /**
     * Callbacks for the segment loader only. The related loader reports to relatedView instead.
     */
    private LoaderManager.LoaderCallbacks<AsyncResult<Segment>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<AsyncResult<Segment>>() {

                @Override
                public Loader<AsyncResult<Segment>> onCreateLoader(int id, Bundle args) {
                    SegmentLoader loader = new SegmentLoader(getActivity(), args);
                    // forceLoad starts the work right away rather than waiting for the loader to
                    // be started.
                    loader.forceLoad();
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<AsyncResult<Segment>> loader,
                        AsyncResult<Segment> result) {
                    Exception e = result.getException();
                    if (e == null) {
                        Segment segment = result.getData();
                        if (segment != null) {
                            // Cards are inserted before tags are stored, and tags must be stored
                            // before startLoader(RELATED_LOADER_ID), because that call puts tags
                            // into the related bundle.
                            dataCards = segment.getDatacards();
                            addTweetCard();
                            insertAdCard(segment);
                            tags = segment.getTags();
                            final FragmentActivity activity = getActivity();
                            // The related and tags views are created on the first load of each
                            // list view and reused afterwards, so header and footer are added once
                            // per list view.
                            if (relatedView == null) {
                                // relatedView must exist before the related loader is restarted,
                                // because it serves as that loader's callbacks.
                                relatedView = new RelatedSegmentsContainerView(activity,
                                    DataCardsListFragment.this, segment);
                            }
                            startLoader(RELATED_LOADER_ID);
                            if (tagsView == null) {
                                tagsView = new SegmentTagsView(activity, segment.getHeadline(), tags,
                                    segment.getBig_blurb());
                                // Header, footer and adapter changes are posted together to the UI
                                // thread, so the list view is touched only there.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (mListView != null) {
                                            mListView.addHeaderView(tagsView);
                                            mListView.addFooterView(relatedView);
                                        }

                                        updateAdapterData(dataCards);
                                    }
                                });

                            } else {
                                // Later loads refresh only the header's text and tags. The footer
                                // view kept from the first load is fed again by the restarted
                                // related loader.
                                tagsView.setData(segment.getHeadline(), tags,
                                    segment.getBig_blurb());
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateAdapterData(dataCards);
                                    }
                                });

                            }
                        }
                    } else {
                        // A failed load replaces the list with the error view. A successful result
                        // with a null segment changes nothing.
                        LogHelper.debug(TAG, "@@@@ " + e.toString());
                        showErrorView();
                    }
                }

                @Override
                public void onLoaderReset(Loader<AsyncResult<Segment>> loader) {

                }
            };

    private void startLoader(int loaderId) {
        switch (loaderId) {
            case SegmentLoader.LOADER_ID:
                Bundle bundle = new Bundle();
                // This key has the same value as SEGMENT_ID_EXTRA, and the bundle is handed to
                // SegmentLoader's constructor.
                bundle.putString("SegmentId", segmentId);
                // restartLoader drops any loader that already has this id, so each call reloads,
                // even for the same segment.
                getActivity().getSupportLoaderManager().restartLoader(loaderId, bundle,
                        loaderCallbacks);

                break;
            case RELATED_LOADER_ID:
                Bundle relatedBundle = new Bundle();
                relatedBundle.putString("SearchOption", "AllRelatedSegments");
                // These are the tags of the segment most recently loaded.
                relatedBundle.putParcelableArrayList("SegmentTags", tags);
                getActivity().getSupportLoaderManager().restartLoader(loaderId, relatedBundle,
                        relatedView);
                break;
            default:
                // Not a valid loader id.
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Registered here and unregistered in onPause, so broadcasts only switch the segment
            // while the fragment is resumed.
            activity.registerReceiver(segmentReceiver, new IntentFilter(
                    "com.brivovex.mobile.android.sports120.segment"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(segmentReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The header and footer belong to the list view going away; the next load builds them
        // again for the new one.
        tagsView = null;
        relatedView = null;
    }

    private BroadcastReceiver segmentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This local shadows the field, so the assignment below names the field through the
            // outer instance. A broadcast without the extra is ignored.
            String segmentId = intent
                    .getStringExtra("SegmentId");
            if (segmentId != null) {
                DataCardsListFragment.this.segmentId = segmentId;
                fetchData();
            }

        }
    };

    @Override
    protected boolean updateDataPeriodically() {
        return false;
    }

    @Override
    protected int getTextViewWithProgressIndicator() {
        return R.id.tv_loading_text;
    }

    @Override
    protected String getTextForProgressIndicatorText() {
        return getString(R.string.label_loading_datacards);
    }

    private void addTweetCard() {
        // The tweet card is only added when there is at least one card, so it never comes first.
        // For example, [A, B] becomes [A, Tweet, B].
        if (dataCards != null && !dataCards.isEmpty() && dataCards.size() >= AD_CARD_POSITION) {
            dataCards.add(AD_CARD_POSITION, new TweetTo120Card());
        }
    }

    @Override
    public void onRelatedSegmentSelected(int positionOfSelectedVideo,
            List<Segment> videoList, boolean isLive) {
        if (selectedListener != null) {
            // Picks made in the related footer are passed to the activity unchanged. They are
            // dropped if the activity lacks the listener interface.
            selectedListener.onVideoSelected(positionOfSelectedVideo, videoList, isLive);
        }
    }

}
