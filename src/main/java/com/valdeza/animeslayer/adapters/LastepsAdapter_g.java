package com.valdeza.animeslayer.adapters;

import android.app.Activity;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.data.Lasteps;

import java.util.List;

/**
 * Grid version of LastepsAdapter for the latest-episodes GridView: the same binding and tap, in
 * grid cells.
 */
public class LastepsAdapter_g extends LastepsAdapter {

    public LastepsAdapter_g(Activity activity, List<Lasteps> lastEps) {
        super(activity, lastEps, R.layout.lasteps_row_g);
    }
}
