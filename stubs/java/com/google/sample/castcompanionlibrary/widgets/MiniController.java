// Stand-in for the Cast Companion Library's MiniController
// (com.google.sample.castcompanionlibrary.widgets.MiniController), written from its caller
// CastIntegrationManager: the view a layout holds for the cast mini controller. It has nothing to
// show, since no cast device is ever connected.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MiniController extends RelativeLayout implements IMiniController {

    public MiniController(Context context) {
        super(context);
    }

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
