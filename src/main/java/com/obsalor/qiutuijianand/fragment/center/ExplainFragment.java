/*
 * Shows a static explanation layout as the header of a list that has an empty adapter. The list is
 * filled on creation without any request, and the refresh spinner is closed.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.obsalor.qiutuijianand.R;

import org.obsalor.library_main.fragment.tab.TabListFragment;

/**通用说明页
 */
public class ExplainFragment extends TabListFragment {
    public ExplainFragment() {
        super(true);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        paddingListData();
    }

    private View initHeader(){
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_explain, null);
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(initHeader());
        listView.setAdapter(new EmptyAdapter(getActivity()));
        closeSwipeRefresh();
    }
}
