package com.valdeza.animeslayer.interfaces;

/**
 * Handler given a URL and a second callback to answer through.
 */
public interface openloaadInterface {
    void onfirst(String openloadurl,openloaadInterface2 back);


}
