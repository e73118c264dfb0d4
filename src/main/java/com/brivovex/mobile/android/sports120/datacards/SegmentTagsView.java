/*
 * Shows a segment title above a collapsible area that holds a detailed description and up to
 * maxTags FollowTagView rows. Data come in through the four-argument constructor or through
 * setData, and both paths end in setDescription, setDetailedDescription and updateTags. Tapping
 * the title toggles the checkbox, and both routes call setExpanded to show or hide expandedView.
 * updateTags reuses existing child views by position and stores a string tag on the container so
 * that tag rows can be told apart from the emptied state.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.follow.FollowTagView;
import com.brivovex.mobile.android.sports120.model.FollowTopic;

import java.util.List;

/**
 * The SegmentTagsView consists of a CheckBox (which is used as the expand/collapse button)
 * and the title of the Segment. Beneath the title, there are FollowTagViews which show the
 * topics that are associated with the Segment.
 * The CheckBox checked state is used to track whether the tags section is in an expanded or
 * collapsed state.
 */
public class SegmentTagsView extends LinearLayout{
    
    private static final String TAG = "SegmentTagsView";

    /**
     * These strings are stored as tagsContainer's view tag. updateTags keeps the existing children
     * only when the container carries TAGS_VIEW_TAG; any other tag causes them all to be removed
     * first.
     */
    private static final String EMPTY_VIEW_TAG = "EMPTYVIEW";
    private static final String TAGS_VIEW_TAG = "TAGSVIEW";

    private String title;
    private String description;
    protected final Context context;
    protected View rootView;
    protected TextView descView;
    protected  TextView detailedDescView;
    protected CheckBox expandCollapseCheckBox;
    protected LinearLayout tagsContainer;
    protected LinearLayout expandedView;
    /**
     * Mirrors the checkbox state and is written only by setExpanded.
     */
    protected boolean expanded = false;
    /**
     * Caps the number of rows shown. A value of 0 is handled like an empty topic list.
     */
    protected int maxTags = 6;
    protected List<FollowTopic> tags;

    /**
     * Without data, initViews shows a single-space title and the not-available text, clears the
     * tag area and hides the expand checkbox, because description is still null.
     */
    public SegmentTagsView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SegmentTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SegmentTagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * The fields are assigned before initViews because initViews reads title, description and tags
     * to fill the views.
     */
    public SegmentTagsView(Context context, String title, List<FollowTopic> tags, String description) {
        super(context);
        this.context = context;
        this.tags = tags;
        this.title = title;
        this.description = description;
        initViews();
    }

    protected void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_segment_tags, this);
        if (rootView != null) {
            descView = (TextView) rootView.findViewById(R.id.tvDesc);
            // toggle() goes through setChecked, so the checked-change listener below also calls
            // setExpanded with the same value; the explicit call repeats it.
            descView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Simulate toggling of checkbox
                    expandCollapseCheckBox.toggle();
                    setExpanded(expandCollapseCheckBox.isChecked());
                }
            });
            detailedDescView = (TextView) rootView.findViewById(R.id.tvDetailedDesc);
            tagsContainer = (LinearLayout)rootView.findViewById(R.id.ll_tags_container);
            expandedView = (LinearLayout)rootView.findViewById(R.id.ll_expanded_view);
            expandCollapseCheckBox = (CheckBox)rootView.findViewById(R.id.ivExpandCollapse);
            expandCollapseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setExpanded(isChecked);
                }
            });

            // The title is shown in descView and the detailed description in detailedDescView;
            // updateTags then reads the description field to decide whether the checkbox stays
            // visible.
            setDetailedDescription(description);

            setDescription(title);

            updateTags();
        }
    }

    private void setDetailedDescription(String detailedDescription) {
        if (detailedDescView != null) {
            if (detailedDescription != null) {
                detailedDescView.setText(detailedDescription);
            } else {
                // A null description falls back to a string read through the application instance
                // rather than through this view's context.
                detailedDescView.setText(Sports120Application.getInstance().getString(R.string.label_desc_not_available));
            }
        }
    }



    public void setDescription(final String title) {
        if (descView != null) {
            if (title != null) {
                descView.setText(title);
            }
            else {
                // A null title writes a single space, which clears any earlier title.
                descView.setText(" ");
            }
        }
    }

    private boolean isExpanded() {
        return expanded;
    }

    /**
     * Null or empty input clears the tags and the tag views shown.
     */
    public void setTags(final List<FollowTopic> passedTags) {
        // An empty list is normalised to null, so updateTags takes its no-tags branch for both
        // null and empty input.
        if (passedTags != null && passedTags.size() != 0) {
            tags = passedTags;
            updateTags();
        }
        else {
            tags = null;
            updateTags();
        }
    }
    
    private void updateTags() {
        // In the empty case the checkbox is hidden only when the detailed description is also null
        // or blank. Otherwise its visibility is left as it was, so the description can still be
        // expanded.
        if (tags == null || tags.size() == 0 || maxTags == 0) {
            //No tags to display
            showEmptyTags();
            if (description == null || description.trim().isEmpty()) {
                setExpandViewVisible(false);
            }
            return;
        }
        if (tagsContainer != null) {
            setExpandViewVisible(true);
            // A container already holding tag rows keeps them for reuse by position; after the
            // empty state, the container is cleared first.
            if (!TAGS_VIEW_TAG.equals(tagsContainer.getTag())) {
                tagsContainer.removeAllViews();
            }
            int count = 0;

            // Runs min(tags.size(), maxTags) times. For example, 9 topics with maxTags 6 give 6
            // rows, and count ends at 6.
            for (; count < tags.size() && count < maxTags; count++) {
                View view = null;
                if (tagsContainer != null) {
                    // getChildAt returns null past the last child, so a new FollowTagView is
                    // inserted at that index.
                    view = tagsContainer.getChildAt(count);
                }
                
                //In case tags has changed, update the showing views. If there is a different 
                // type of view now, then remove it and add a FollowTagView
                if (!(view instanceof FollowTagView)) {
                    tagsContainer.removeView(view);
                    view = null;
                }
                if (view == null) {
                    view = new FollowTagView(context);
                    ((FollowTagView) view).setTextRightAligned();
                    tagsContainer.addView(view, count);
                }
                if (view instanceof FollowTagView) {
                    ((FollowTagView)view).setTopic(tags.get(count));
                    ((FollowTagView)view).setTextRightAligned();
                }
            }
            // Children beyond the loop range are left from a longer earlier list; drop them.
            if (tagsContainer.getChildCount() > count) {
                // For example, with 6 existing children and count 4, this removes 2 views starting
                // at index 4.
                tagsContainer.removeViews(count, tagsContainer.getChildCount() - count);
            }
            tagsContainer.setTag(TAGS_VIEW_TAG);
        }
    }

    /**
     * Need this method since, in some case of no tag view, the empty view will show
     * and we will want to not show the Expand/Collapse button
     */
    private void setExpandViewVisible(boolean expandVisible) {
        if (expandCollapseCheckBox != null) {
            expandCollapseCheckBox.setVisibility(expandVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void showEmptyTags() {
        LogHelper.debug(TAG, "No Tags to display");
        if (tagsContainer != null) {
            tagsContainer.removeAllViews();
            // The empty tag forces the next non-empty updateTags to clear the container before it
            // adds rows.
            tagsContainer.setTag(EMPTY_VIEW_TAG);
        }
    }

    /**
     * Changes only expandedView's visibility. The checkbox is not touched here, so callers keep
     * the two in step.
     */
    private void setExpanded(boolean isExpanded) {
        expanded = isExpanded;
        if (expandedView != null) {
            if (!isExpanded) {
                expandedView.setVisibility(View.GONE);
            }
            else {
                expandedView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes effect only on the next setTags or setData; the rows already shown are not redrawn.
     */
    public void setMaxTags(int maxTags) {
        this.maxTags = maxTags;
    }
    
    public void setData(String desc, List<FollowTopic> tags, String detailedDescription) {
        setDescription(desc);
        // The field is assigned before setTags because updateTags reads it to decide whether to
        // hide the checkbox when there are no tags.
        description = detailedDescription;
        setDetailedDescription(detailedDescription);
        setTags(tags);
    }

}
