package com.valdeza.animeslayer.helpers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class MR$25 implements Response.ErrorListener
    {
        MR$25()
        {
        }
        public void onErrorResponse(VolleyError arg0)
        {

        }
    }
