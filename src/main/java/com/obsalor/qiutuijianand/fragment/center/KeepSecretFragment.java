/*
 * Shows a fixed page inside a list tab. The list is filled as soon as the view is created, with no
 * network request, and the inflated layout sits as a header above an empty adapter.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.obsalor.qiutuijianand.R;

import org.obsalor.library_main.fragment.tab.TabListFragment;

public class KeepSecretFragment extends TabListFragment {

    public KeepSecretFragment() {
        super(true);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        paddingListData();
    }

    private View initHeader() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_keep_secret,
                null);
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        listView.addHeaderView(initHeader());
        // The header is drawn only through an adapter, so an empty one is attached.
        listView.setAdapter(new EmptyAdapter(getActivity()));
    }
}
