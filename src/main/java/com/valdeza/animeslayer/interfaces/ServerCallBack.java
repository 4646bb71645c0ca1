/*
 * Callback that hands a list of strings back to its caller.
 */
package com.valdeza.animeslayer.interfaces;

import java.util.ArrayList;

public interface ServerCallBack {
    void onCallBack(ArrayList<String> list);
}
