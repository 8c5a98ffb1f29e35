/*
 * Shows names from a subclass as a list sorted by the uppercase first letter of each name's
 * pinyin, under a four-column grid the subclass fills. paddingListData pulls the names, builds one
 * SortModel per name, lets the subclass attach data while the original index is still known, then
 * sorts and binds the adapter. The adapter prints the letter only on the first row of each letter
 * group.
 */
package org.obsalor.library_main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.obsalor.library_main.widget.sortlist.SortModel;

/**
 * 按拼音首字母排序的列表, 上方有一个网格(如热门城市)。
 * 子类在 onPaddingListData() 返回名称, 在 onFilledCustomData() 给每项附加 id。
 */
public abstract class SortListFragment extends LoadingFragment {

    protected GridView gridview;
    protected ListView sortListView;
    /**
     * Rebuilt on each paddingListData call; after sorting, its order matches the list rows.
     */
    private final List<SortModel> mSourceDateList = new ArrayList<SortModel>();

    public SortListFragment(boolean momentInit) {
        super(momentInit);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        gridview = new GridView(getActivity());
        gridview.setNumColumns(4);
        root.addView(gridview, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sortListView = new ListView(getActivity());
        root.addView(sortListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /** 取名称、排序并显示 */
    public void paddingListData() {
        String[] names = onPaddingListData(sortListView);
        mSourceDateList.clear();
        // onFilledCustomData runs before sorting, so pos is the index into the subclass's array,
        // not the final row.
        for (int i = 0; i < names.length; i++) {
            SortModel sm = new SortModel();
            sm.setName(names[i]);
            sm.setSortLetters(firstLetter(names[i]));
            onFilledCustomData(i, sm);
            mSourceDateList.add(sm);
        }
        // Collections.sort is stable, so names with the same letter keep their input order; "#"
        // sorts before "A" because its character code is lower.
        Collections.sort(mSourceDateList, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel a, SortModel b) {
                return a.getSortLetters().compareTo(b.getSortLetters());
            }
        });
        sortListView.setAdapter(new SortAdapter());
    }

    /** 名称首字的拼音首字母(大写), 非字母为 "#" */
    static String firstLetter(String name) {
        if (name == null || name.length() == 0) {
            return "#";
        }
        char c = name.charAt(0);
        // For a Chinese character, pinyin4j returns readings such as zhong1, and the first letter
        // of the first reading is used. For a Latin letter it returns null and the character
        // itself is kept.
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0) {
            c = pinyin[0].charAt(0);
        }
        c = Character.toUpperCase(c);
        // Digits, symbols and anything else outside A–Z become "#".
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** 排序后的数据, 与列表的行一一对应 */
    public List<SortModel> getSourceDateList() {
        return mSourceDateList;
    }

    protected abstract String[] onPaddingListData(ListView sortListView);

    /** 给第 pos 个名称(排序前的序号)对应的项附加数据 */
    public void onFilledCustomData(int pos, SortModel origData) {
    }

    private class SortAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSourceDateList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSourceDateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when it is a TextView.
            TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity());
            int pad = DensityUtil.dip2px(getActivity(), 12);
            t.setPadding(pad, pad, pad, pad);
            SortModel sm = mSourceDateList.get(position);
            // A row starts a group when it is first or its letter differs from the row above. For
            // letters A, A, B, rows 0 and 2 show the letter and row 1 is only indented.
            boolean first = position == 0
                    || !sm.getSortLetters().equals(mSourceDateList.get(position - 1).getSortLetters());
            t.setText(first ? sm.getSortLetters() + "    " + sm.getName() : "       " + sm.getName());
            return t;
        }
    }
}
