/*
 * Base for fragments that show one data card on its own. onCreateView reads the card from the
 * "datacard" argument and lets the subclass's createView build the root view. onViewCreated then
 * calls the subclass's bindView, so bindView can rely on both card and rootView being set.
 * createFragment picks the subclass from the card's class.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovex.mobile.android.sports120.model.ArticleCard;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.InfoCard;
import com.brivovex.mobile.android.sports120.model.PhotoCard;
import com.brivovex.mobile.android.sports120.model.QuoteCard;
import com.brivovex.mobile.android.sports120.model.TweetCard;

public abstract class DataCardFragment extends Fragment {

    protected DataCard card;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must have been set, as the newInstance factories do. A fragment created
        // without arguments fails here with a NullPointerException.
        card = getArguments().getParcelable("datacard");

        if (card == null) {
            throw new IllegalArgumentException("No items to show");
        }

        rootView = createView(inflater.getContext());


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView();

    }

    /**
     * Subclasses cast this to the view their createView returned, as in bindView.
     */
    public View getRootView() {

        return rootView;
    }

    public void setRootView(View mFragmentView) {
        this.rootView = mFragmentView;
    }

    protected abstract View createView(Context context);

    protected abstract void bindView();


    public static Fragment createFragment(DataCard card) {
        // Returns null for a null card or for classes not listed, such as TweetTo120Card and
        // AdCard. The detail pager removes those two classes before it asks for fragments.
        DataCardFragment fragment = null;

        if (card != null) {

            if (card instanceof TweetCard) {
                fragment = TweetCardFragment.newInstance(card);
            } else if (card instanceof PhotoCard) {
                fragment = PhotoCardFragment.newInstance(card);
            } else if (card instanceof ArticleCard) {
                fragment = ArticleCardFragment.newInstance(card);
            } else if (card instanceof QuoteCard) {
                fragment = QuoteCardFragment.newInstance(card);
            } else if (card instanceof InfoCard) {
                fragment = InfoCardFragment.newInstance(card);
            }
        }

        return fragment;
    }
}
