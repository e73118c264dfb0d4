/*
 * A Keyword subtype that adds no fields; its own CREATOR makes unparcelling produce TrendingModel
 * rather than Keyword, with parcel reading left to Keyword's constructor.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrendingModel extends Keyword {

	public static final Parcelable.Creator<TrendingModel> CREATOR
	= new Parcelable.Creator<TrendingModel>() {
		public TrendingModel createFromParcel(Parcel in) {
			return new TrendingModel(in);
		}

		public TrendingModel[] newArray(int size) {
			return new TrendingModel[size];
		}
	};

	public TrendingModel()
	{
		super();
	}

	public TrendingModel(Parcel in)
	{
		super(in);
	}
}
