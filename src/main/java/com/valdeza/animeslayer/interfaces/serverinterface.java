package com.valdeza.animeslayer.interfaces;

import java.util.ArrayList;

public interface serverinterface {
    /**
     * onStart receives the link being fetched. onResult and onError carry the server URL so the
     * caller can match replies.
     */
    void onResult(ArrayList<String> list,String serverUrl);
    void onStart(String link);
    void onError(String serverUrl);

}
