/*
 * Shows news in a ListView loaded in pages of 25 through AppHelper.getNews, with a clickable
 * footer that asks for the next page. Each response replaces both newsList and the adapter, so the
 * footer's scroll position is saved before loading and restored afterwards. The footer is attached
 * only while fewer items are shown than the total count the callback reports. A failure records
 * place 21 and swaps in reTryView.
 */
package com.valdeza.animeslayer.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.NewsAdapter;
import com.valdeza.animeslayer.data.NewsModel;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.interfaces.Newsinterface;

import java.util.List;

public class News_f extends Fragment {
    private View rootView;
    private ListView listView_item;
    NewsAdapter adapter;
    TextView loadMoreText;
    ProgressBar progressBar;
    List<NewsModel> newsList;
    View footerView;
    /**
     * Scroll position saved on a footer click: index of the first visible row and its pixel offset
     * from the list's top padding.
     */
    int firstVisiblePosition, firstVisibleOffset;

    public News_f() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_f, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        listView_item = (ListView) rootView.findViewById(R.id.Newslistview);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. It is attached to the list only by NewsCallback, once a
        // response shows that more items remain.
        footerView = layoutInflater.inflate(R.layout.loading_footer, null, false);
        loadMoreText = (TextView) footerView.findViewById(R.id.loadmore);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar3);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remember the scroll position so it can be restored after the list is reloaded
                firstVisiblePosition = listView_item.getFirstVisiblePosition();
                View v = listView_item.getChildAt(0);
                // With no child on screen the offset is 0. Otherwise it is the first row's top
                // minus the padding, so a row scrolled partly out gives a negative value.
                firstVisibleOffset = (v== null)?0:v.getTop()-listView_item.getPaddingTop();
                showLoading();
                // Requests the next 25 items starting at the current count: with 25 rows shown the
                // range is 25 to 50. The adapter is non-null here because the footer only exists
                // after a response.
                new AppHelper(new NewsCallback()).getNews(getActivity(), false, adapter.getCount(), adapter.getCount() + 25, newsList);

            }
        });
        // The first page, 0 to 25, is requested with isFirst true while newsList is still unset.
        new AppHelper(new NewsCallback()).getNews(getActivity(), true, 0, 25, newsList);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    void showLoading() {

        loadMoreText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        loadMoreText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    class NewsCallback implements Newsinterface {

        private NewsCallback() {
        }

        @Override
        public void onResponse(List<NewsModel> news, int count, boolean isFirst) {
            hideLoading();
            // The callback's list becomes the whole data set. A new adapter is bound, which resets
            // the list's scroll position.
            newsList = news;
            adapter = new NewsAdapter(getActivity(), newsList);
            listView_item.setAdapter(adapter);
            if (adapter.getCount() < count) {
                // The footer is removed before it is added so that repeated responses never leave
                // two copies. It stays only while count exceeds the rows shown: for example, 50
                // shown with count 60 keeps it, and 60 shown removes it.
                listView_item.removeFooterView(footerView);
                listView_item.addFooterView(footerView);
            } else {
                listView_item.removeFooterView(footerView);
            }
            if (!isFirst) {
                // Only later pages restore the saved position, since the new adapter would
                // otherwise jump back to the first row.
                listView_item.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
            }
        }

        @Override
        public void onFailure() {
            hideLoading();
            AppHelper.setPlace(21, getActivity());
            AppHelper.frag_replace(getActivity(), new reTryView());
        }
    }
}
