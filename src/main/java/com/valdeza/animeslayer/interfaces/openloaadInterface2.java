package com.valdeza.animeslayer.interfaces;

/**
 * Callback that receives a video URL or an error signal.
 */
public interface openloaadInterface2 {
    void onInterface(String videourl);
    void onerror();


}
