package com.brivovex.mobile.android.sports120.holders;

import android.widget.TextView;

/**
 * View holder class for suggested keyword(s) in Follow Topics screen.
 *
 */
public class KeyWordViewHolder {
	   /**
	    * Filled in by whoever inflates the row; null until then.
	    */
	   public TextView keywordText;
}
