package com.valdeza.animeslayer.interfaces;

import com.valdeza.animeslayer.data.NewsModel;

import java.util.List;

public interface Newsinterface {
    /**
     * Delivers one page of news with its page number. enablescroll tells the caller whether to
     * keep paging.
     */
    void onResponse(List<NewsModel> list,int currentpage,boolean enablescroll);
    void onFailure();

}
