/*
 * Card view for photo cards that shows the card's small image and its caption. Images go through
 * imageLoader with displayOptions, and a missing URL shows a placeholder. Subclasses swap the
 * layout and may bind other fields through the public setters.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.ImageModel;
import com.brivovex.mobile.android.sports120.model.PhotoCard;

/**
 * {@link DataCardView} for {@link PhotoCard}.
 *
 */
public class PhotoDataCardView extends DataCardView<PhotoCard> {

    /**
     * {@inheritDoc}
     */
    public PhotoDataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public PhotoDataCardView(Context context) {
        super(context);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void inflateLayout() {
        super.inflateLayout();
        if (inflatedView != null) {
            // The image and caption views stay null until inflation succeeds, and the image
            // setters check for that.
            socialIcon = (ImageView) inflatedView.findViewById(R.id.iv_social_icon);
            imageView = (ImageView) inflatedView.findViewById(R.id.iv_image);
            captionView = (TextView) inflatedView.findViewById(R.id.tv_caption);
        }
    }


    public void setImage(ImageModel imageModel) {
        // A missing model or URL leaves whatever image is already shown.
        if (imageView != null && imageModel != null && imageModel.getUrl() != null) {
            imageLoader.displayImage(imageModel.getUrl(), imageView, displayOptions);
        }
    }

    public void setImage(String image) {
        if (imageView != null && image != null) {
            imageLoader.displayImage(image, imageView, displayOptions);
        } else if(imageView != null) {
            // The current drawable is cleared before the placeholder is set, so a reused view
            // drops its old image.
            imageView.setImageDrawable(null);
            imageView.setImageResource(R.drawable.placeholder_default);
        }
    }

    public void setCaption(String caption) {
        // A null or blank caption makes the view INVISIBLE, which hides the text but keeps its
        // space in the layout.
        if (captionView != null && caption != null && caption.trim().length() > 0) {
            captionView.setVisibility(VISIBLE);
            captionView.setText(caption);
        } else {
            captionView.setVisibility(INVISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindCard(PhotoCard card) {
        if (card != null) {
            // The small image URL is used here, while the detailed subclass uses the large one.
            setImage(card.getSmallImageUrl());
            setCaption(card.getCaption());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.item_photo_datacard;
    }

    private ImageView imageView;

    private TextView captionView;
}
