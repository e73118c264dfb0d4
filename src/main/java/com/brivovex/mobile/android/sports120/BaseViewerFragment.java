package com.brivovex.mobile.android.sports120;

import android.support.v4.app.Fragment;
import android.widget.AdapterView;

import java.util.List;

/**
 * Base of the data screens: the template methods a screen fills in (its layout, list, progress
 * view, data load, adapter and taps) and the views it shows for data, no data and errors.
 */
public abstract class BaseViewerFragment<ITEM> extends Fragment implements UpdatableFragmentInterface {

    /**
     * Set per subclass, so log lines name the concrete screen class.
     */
    protected final String TAG = getClass().getSimpleName();

    protected abstract void fetchData();

    protected abstract int getLayoutId();

    protected abstract int getListViewInsideLayoutId();

    protected abstract int getListItemLayoutId();

    protected abstract int getProgressIndicator();

    protected abstract boolean updateDataPeriodically();

    protected abstract AdapterView.OnItemClickListener getItemClickListener(List<ITEM> dataSet);

    protected abstract BaseListAdapter<ITEM> getAdapterForType(List<ITEM> dataSet);

    /**
     * Redeclared as abstract so each screen must supply its own refresh.
     */
    @Override
    public abstract void updateFragment();

    protected abstract void updateAdapterData(List<ITEM> dataSet);

    protected abstract void showErrorView();

    protected abstract void showNoDataView();

    protected abstract int getTextViewWithProgressIndicator();

    protected abstract String getTextForProgressIndicatorText();
}
