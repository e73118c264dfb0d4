/*
 * Detailed article card view that sends taps on its placeholder and source views to a handler's
 * onDetailClick. The handler comes only from the two-argument constructor that takes it. The other
 * constructors leave it null, so taps then do nothing.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brivovex.mobile.android.sports120.R;

/**
 * Detailed {@link ArticleDataCardView} that forwards clicks to an {@link ArticleCardHandler}.
 *
 */
public class DetailedArticleDataCardView extends ArticleDataCardView {

    /**
     * {@inheritDoc}
     */
    public DetailedArticleDataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public DetailedArticleDataCardView(Context context) {
        super(context);

    }

    /**
     * Besides the handler, this constructor is the only one here that turns on the detailed flag.
     */
    public DetailedArticleDataCardView(Context context, ArticleCardHandler handler) {
        super(context);
        cardHandler = handler;
        setDetailedView(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void inflateLayout() {
        super.inflateLayout();
        // Listeners are attached only when inflation produced a view, because the target views
        // come from the inflated layout.
        if (inflatedView != null) {
            setClickListeners();
        }
    }

    private void setClickListeners() {

        // One listener serves both views, and both lead to the same callback. It reads cardHandler
        // when tapped, so the handler in effect at tap time is used.
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cardHandler != null) {
                    cardHandler.onDetailClick();
                }
            }
        };
        if (placeholderView != null) {
            placeholderView.setOnClickListener(onClickListener);
        }

        if (sourceView != null) {
            sourceView.setOnClickListener(onClickListener);
        }
    }

    /**
     * @see com.brivovex.mobile.android.sports120.datacards.ArticleDataCardView#getLayoutId()
     */
    @Override
    protected int getLayoutId() {
        return R.layout.item_detailedarticle_datacard;
    }

    /**
     * Required interface that the container should implement.
     */
    public interface ArticleCardHandler extends DataCardHandler {
        void onDetailClick();
    }

    protected ArticleCardHandler cardHandler;

}
