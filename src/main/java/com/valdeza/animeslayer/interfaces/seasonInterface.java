package com.valdeza.animeslayer.interfaces;

import com.valdeza.animeslayer.data.Animelist;

import io.realm.RealmResults;

/**
 * Callback that delivers Realm query results of Animelist entries, or a failure.
 */
public interface seasonInterface {
    void onResponse(RealmResults<Animelist> list);
    void onFailure();

}
