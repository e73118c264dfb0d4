/*
 * Abstract base for card views. Each constructor chooses image display options and then inflates
 * the subclass's layout into this RelativeLayout. Subclasses bind a card of their own type through
 * bindCard. Photo cards get options with the default placeholder drawable, and every other card
 * gets the helper's default options.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.util.ImageHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public abstract class DataCardView<DATACARD extends DataCard> extends RelativeLayout {

    public interface DataCardHandler {
        public void onClick();
    }


    private boolean detailedView;

    protected View inflatedView;
    protected final ImageLoader imageLoader;
    protected final Context context;

    protected ImageView socialIcon;

    DisplayImageOptions displayOptions;


    public DataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        imageLoader = ImageHelper.getImageLoader();


        // inflateLayout runs inside this constructor, so subclass overrides of it execute before
        // subclass fields are initialized and before subclass constructor bodies run. Those
        // overrides can rely only on fields set above.
        if (this instanceof PhotoDataCardView) {
            displayOptions = ImageHelper.buildDisplayOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2, R.drawable.placeholder_default);

        } else {
            displayOptions = ImageHelper.getDefaultDisplayOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        }

        inflateLayout();

    }

    public DataCardView(Context context) {
        super(context);
        this.context = context;
        imageLoader = ImageHelper.getImageLoader();
        if (this instanceof PhotoDataCardView) {
            displayOptions = ImageHelper.buildDisplayOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2, R.drawable.placeholder_default);

        } else {
            displayOptions = ImageHelper.getDefaultDisplayOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        }
        inflateLayout();
    }

    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because a non-null root is passed, the layout is attached to this view and the call
        // returns this view itself. inflatedView is therefore the card view, and subclasses'
        // findViewById calls search its subtree.
        inflatedView = inflater.inflate(getLayoutId(), this);
    }

    public abstract void bindCard(DATACARD card);

    protected abstract int getLayoutId();

    /**
     * The flag is only stored and returned here; nothing in this class reads it.
     */
    public boolean isDetailedView() {
        return detailedView;
    }

    public void setDetailedView(boolean detailedView) {
        this.detailedView = detailedView;
    }
}
