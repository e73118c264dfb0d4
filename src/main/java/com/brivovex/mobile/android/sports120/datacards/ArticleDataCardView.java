/*
 * Renders an article card as a RelativeLayout. The base class inflates item_article_datacard while
 * the view is being constructed. This class then looks up the title, source, social icon and click
 * placeholder views, and bindCard copies the card's text and source into them.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.ArticleCard;

public class ArticleDataCardView extends DataCardView<ArticleCard> {
    protected View placeholderView;
    protected TextView sourceView;
    protected TextView titleView;

    public ArticleDataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleDataCardView(Context context) {
        super(context);
    }

    /**
     * Runs from the DataCardView constructor, before this class's constructor body. These fields
     * have no initializers, so they keep the values assigned here once super() returns.
     */
    @Override
    protected void inflateLayout() {
        super.inflateLayout();

        if (inflatedView != null) {
            socialIcon = (ImageView) inflatedView.findViewById(R.id.iv_social_icon);
            sourceView = (TextView) inflatedView.findViewById(R.id.tv_article_source);
            titleView = (TextView) inflatedView.findViewById(R.id.tv_title);
            placeholderView = inflatedView.findViewById(R.id.tv_article_click_place_holder);
        }
    }

    /**
     * Does nothing when the layout had no tv_article_source view.
     */
    public void setArticleSource(String source) {
        // A null source clears the text, so a recycled view shows nothing from an earlier card.
        if (sourceView != null) {
            sourceView.setText(source);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void bindCard(ArticleCard datacard) {
        // A null card leaves the previous title and source in place on a recycled view.
        if (datacard != null) {
            setTitle(datacard.getText());
            setArticleSource(datacard.getSource());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_article_datacard;
    }
}
