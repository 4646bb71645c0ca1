package com.valdeza.animeslayer.helpers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class MR$20 implements Response.ErrorListener
    {
        MR$20()
        {
        }
        public void onErrorResponse(VolleyError arg0)
        {

        }
    }
