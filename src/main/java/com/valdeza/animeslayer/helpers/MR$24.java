package com.valdeza.animeslayer.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.valdeza.animeslayer.R;

import org.json.JSONObject;

final class MR$24 implements Response.Listener
{
    final  Activity activity;
    MR$24(Activity activity)
    {
        this.activity=activity;
    }
    public void handleResponse(String response)
    {
        if (response != null) {
            try {
                SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(activity);
                int Strlen = pref.getInt("Strleng",0);
                JSONObject jObj = new JSONObject(response);
                String result = jObj.getString("msg");
                final int len = jObj.getInt("len");

                final SharedPreferences.Editor editor = pref.edit();




                RelativeLayout vi = new RelativeLayout(activity);
                vi.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));


                final Dialog dilog1 = new Dialog(activity, R.style.CustomDialog);
                if (len != Strlen) {
                    dilog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dilog1.setContentView(R.layout.note_dilog);



                    dilog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    TextView textNote = (TextView) dilog1.findViewById(R.id.textnote);
                    TextView textNottitle = (TextView) dilog1.findViewById(R.id.textnottitle);
                    textNottitle.setText(activity.getResources().getString(R.string.notificationa));
                    textNote.setText(result);
                    dilog1.show();
                    Button btNote = (Button) dilog1.findViewById(R.id.buttonNote);
                    btNote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            editor.putInt("Strleng", len);
                            editor.apply();

                            dilog1.dismiss();
                        }
                    });

                }


            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    @Override
    public void onResponse(Object response)
    {
        handleResponse((String) response);
    }

}
