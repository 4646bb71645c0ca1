package com.valdeza.animeslayer.interfaces;

import com.valdeza.animeslayer.data.NewsModel;

import java.util.List;

public interface Newsinterface {
    /**
     * Delivers the news loaded so far with the server's total count. isFirst is true for the first
     * page.
     */
    void onResponse(List<NewsModel> list,int total,boolean isFirst);
    void onFailure();

}
