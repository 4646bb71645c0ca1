package com.valdeza.animeslayer.helpers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class MR$22 implements Response.ErrorListener
    {
        MR$22()
        {
        }
        public void onErrorResponse(VolleyError arg0)
        {

        }
    }
