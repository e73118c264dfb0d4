/*
 * Overlay table with three text rows (next, then, later), found by id after the layout is inflated
 * into the table itself. updateOverlay maps the first three segments of a list onto those rows by
 * position. Each setter writes a segment's headline only when both the segment and its headline
 * are non-null, so missing data leaves the earlier text in place.
 */
package com.brivovex.mobile.android.sports120.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.Segment;

import java.util.List;

public class VideoPlayerNextThenLaterView extends TableLayout {


    private static final String TAG = VideoPlayerNextThenLaterView.class.getSimpleName();

    private View nextView;
    private View thenView;
    private View laterView;

    private final Context context;

    public VideoPlayerNextThenLaterView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews();
    }

    public VideoPlayerNextThenLaterView(final Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children to this table, so the
        // returned view is the table itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.overlay_next_then_later, this);

        this.nextView = view.findViewById(R.id.tv_next);
        this.thenView = view.findViewById(R.id.tv_then);
        this.laterView = view.findViewById(R.id.tv_later);
    }

    /**
     * The row is cast to TextView, so the layout's tv_next element must be a TextView or this
     * throws.
     */
    public void setNext(final Segment next) {
        if(this.nextView != null && next!= null) {
            if (next.getHeadline() != null) {
                ((TextView) this.nextView).setText(next.getHeadline());
            }
        }
    }

    public void setThen(final Segment then) {
        if(this.thenView != null && then != null) {
            if(then.getHeadline() != null) {
                ((TextView) this.thenView).setText(then.getHeadline());
            }
        }
    }

    public void setLater(final Segment later) {
        if(this.laterView != null && later != null) {
            if(later.getHeadline() != null) {
                ((TextView) this.laterView).setText(later.getHeadline());
            }
        }
    }

    public void updateOverlay(final List<Segment> pendingSegments) {
        LogHelper.debug(TAG, "Updating next,then,later overlay..");
        // Indexes 0, 1 and 2 go to Next, Then and Later; further segments are ignored, and a
        // two-item list leaves Later unchanged.
        if (pendingSegments !=null && pendingSegments.size()!=0) {
            this.setNext(pendingSegments.get(0));

            if(pendingSegments.size() > 1) {
                this.setThen(pendingSegments.get(1));
            }

            if(pendingSegments.size() > 2) {
                this.setLater(pendingSegments.get(2));
            }
        }
    }
}
