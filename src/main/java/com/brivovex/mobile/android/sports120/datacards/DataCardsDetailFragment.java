/*
 * Shows a swipeable pager of full-screen data cards taken from the list in the arguments, opening
 * at a given card. Swiping down pops the back stack. initViews copies the list and drops
 * tweet-to-120 and ad cards, which createFragment has no fragment for. It then builds a pager
 * adapter that creates one DataCardFragment per remaining card. The removal shifts indexes, so the
 * starting position is corrected by matching the current card's id and applied again after layout.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.AdCard;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.TweetTo120Card;
import com.brivovex.mobile.android.sports120.util.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataCardsDetailFragment extends Fragment {

    DataCardsPagerAdapter pagerAdapter;
    ViewPager pager;
    List<DataCard> cards;
    int currentPosition;
    private OnSwipeTouchListener swipeListener;

    public static DataCardsDetailFragment newInstance(List<DataCard> datacards, DataCard curCard, int pos) {
        DataCardsDetailFragment datacardFrag = new DataCardsDetailFragment();

        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        args.putParcelableArrayList(KEY_DATACARDS_LIST, (ArrayList<DataCard>) datacards);
        args.putParcelable(KEY_CUR_DATACARD, curCard);
        args.putInt(KEY_DATACARD_POSITION, pos);

        datacardFrag.setArguments(args);

        return datacardFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_datacard_detailview, container, false);

        initViews(view);

        return view;
    }


    private void initViews(View view) {

        pager = (ViewPager) view.findViewById(R.id.pager_datacards);

        // Only a downward swipe acts, popping this fragment off the activity's back stack; the
        // other three directions do nothing.
        swipeListener = new OnSwipeTouchListener(view.getContext(), OnSwipeTouchListener.TOP_BOTTOM_SWIPE, OnSwipeTouchListener.DEFAULT_SWIPE_DISTANCE) {
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeBottom() {

                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onSwipeTop() {
            }


        };

        pager.setOnTouchListener(swipeListener);

        // Keeps two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);
        List<DataCard> dataCardListForDetailedView = getArguments().getParcelableArrayList(KEY_DATACARDS_LIST);

        cards = new ArrayList<>();

        // A single card is copied too; only a missing or empty list leaves cards empty.
        if (dataCardListForDetailedView != null && dataCardListForDetailedView.size() > 0) {

            cards.addAll(dataCardListForDetailedView);
            // Now remove the twitter-120 card and the ad card
            for (Iterator<DataCard> iterator = cards.iterator(); iterator.hasNext(); ) {
                DataCard card = iterator.next();
                if (card instanceof TweetTo120Card || card instanceof AdCard) {
                    iterator.remove();
                }
            }
        }

        // An empty cards list makes the adapter constructor throw IllegalArgumentException. This
        // happens when the argument is missing or empty, or holds only tweet-to-120 and ad cards.
        pagerAdapter = new DataCardsPagerAdapter(getChildFragmentManager(), (ArrayList<DataCard>) cards);

        pager.setAdapter(pagerAdapter);

        // This position indexes the unfiltered list. For example, with [Tweet, Ad, Photo] and pos
        // 2 for the photo, the filtered list is [Tweet, Photo], and the id match below corrects
        // the position to 1.
        currentPosition = getArguments().getInt(KEY_DATACARD_POSITION);

        pager.setCurrentItem(currentPosition);


        DataCard curCard = getArguments().getParcelable(KEY_CUR_DATACARD);

        if (curCard != null) {
            for (int i = 0; i < cards.size(); i++) {
                // The match ignores case, and the first matching card wins. If nothing matches,
                // currentPosition keeps the argument value. curCard.getCardId() must not be null,
                // or this call throws.
                if (curCard.getCardId().equalsIgnoreCase(cards.get(i).getCardId())) {
                    currentPosition = i;
                    break;
                }
            }
        }

        // Re-apply the position of the current card once the view has been laid out

        view.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the view is laid out, and moves the pager only when the corrected
                // index differs from the one set earlier.
                if (pager.getCurrentItem() != currentPosition) {
                    pager.setCurrentItem(currentPosition);
                }
            }
        });


    }

    /**
     * Builds a page fragment for a position through DataCardFragment.createFragment.
     * FragmentPagerAdapter keeps the fragments it has created in the child fragment manager, so
     * getItem runs only when a page's fragment is not already there.
     */
    public class DataCardsPagerAdapter extends FragmentPagerAdapter {
        private List<DataCard> cardList;

        public DataCardsPagerAdapter(FragmentManager fm, ArrayList<DataCard> datacards) {
            super(fm);
            this.cardList = datacards;

            if (cardList == null || cardList.size() == 0) {
                throw new IllegalArgumentException("No items to show");
            }

        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE marks every page as stale when the data set changes, so the
            // pager removes and re-adds each page.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int pos) {
            return DataCardFragment.createFragment(cardList.get(pos));

        }

        @Override
        public int getCount() {
            return cardList.size();
        }

    }

    /**
     * Argument keys shared by newInstance and initViews.
     */
    public static final String KEY_DATACARDS_LIST = "datacardsList";
    public static final String KEY_CUR_DATACARD = "curDatacard";
    public static final String KEY_DATACARD_POSITION = "datacardposition";
    public static final String TAG = "DataCardsDetailFragment";

    public static String getFragmentTag() {
        return TAG;
    }

}
