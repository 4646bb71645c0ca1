/*
 * Runs a full-screen dialog where the user picks two anime from a searchable list stored in Realm,
 * writes at least 50 characters on how they are alike, and posts this to a server. The integer
 * step drives the flow: 1 picks the first title, 2 picks the second, and 3 shows both covers with
 * the text box. The back button and list clicks change step and switch the layout through
 * resetViews and showDetails. On creation the dialog fetches the list with Retrofit, writes it to
 * Realm and binds the stored results, and typing in the search box rebinds the list to a Realm
 * search.
 */
package com.valdeza.animeslayer.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.RecommendationChooseAdapter;
import com.valdeza.animeslayer.api.ApiClient;
import com.valdeza.animeslayer.api.ApiInterface;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.data.RealmController;
import com.valdeza.animeslayer.helpers.AppHelper;

import io.realm.Realm;
import io.realm.RealmResults;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendationsChoose extends DialogFragment {
    /**
     * Current stage of the pick flow (1, 2 or 3); onActivityCreated sets it to 1, and the click
     * handlers do nothing for any other value.
     */
    int step;
    String firstId,secondId,firstTitle,secondTitle,firstImageUrl,secondImageUrl;
    TextView instructionView,hintView ,firstTitleView,secondTitleView;
    EditText searchEdit;
    ImageButton backButton ;
    MaterialEditText textInput;
    ListView listView;
    Button submitButton;
    ImageView firstImage,secondImage;
    ProgressBar progressBar;
    ScrollView detailsScroll;
    Call<List<Animelist>> animeListCall;
    /**
     * Opened in getAnimeList and used both to store the fetched list and for every search typed
     * into searchEdit.
     */
    private Realm realm;
    /**
     * Relation group of the first pick; "0" counts as no group, so only a matching nonzero value
     * blocks the second pick.
     */
    String relatedId;
    /**
     * Replaced on every fetch and every search; the item click handler reads from whichever
     * adapter is current, so positions match the rows shown.
     */
    RecommendationChooseAdapter adapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {           RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                relativeLayout.setLayoutParams(params);
                // The dialog is built by hand with a custom style, no title and a full-screen
                // window, and every view below is looked up on the dialog itself.
                final Dialog dialog=new Dialog(getActivity(), R.style.CustomDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.recommend_choose);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                textInput=(MaterialEditText)dialog.findViewById(R.id.editText1);
                submitButton=(Button)dialog.findViewById(R.id.button6);
                backButton=(ImageButton)dialog.findViewById(R.id.imageButton67);
                listView=(ListView)dialog.findViewById(R.id.list);
                progressBar =(ProgressBar)dialog.findViewById(R.id.progressBar1);
                hintView =(TextView)dialog.findViewById(R.id.textView11);
                instructionView =(TextView)dialog.findViewById(R.id.textView56);
                detailsScroll=(ScrollView) dialog.findViewById(R.id.rScrollView);
                secondImage=(ImageView) dialog.findViewById(R.id.imageView11);
                firstImage=(ImageView) dialog.findViewById(R.id.imageView13);
                secondTitleView=(TextView) dialog.findViewById(R.id.textView59);
                firstTitleView =(TextView) dialog.findViewById(R.id.textView60);
                hintView.setVisibility(View.INVISIBLE);
                searchEdit=(EditText)dialog.findViewById(R.id.editTextff);
                // Each text change rebuilds the adapter from a Realm search on the whole current
                // text; an exception leaves the previous list and adapter in place.
                searchEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            RealmResults<Animelist> items =new RealmController().Search_Animelist(s.toString(),realm,getActivity());
                            adapter = new RecommendationChooseAdapter(getActivity(),items);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Back undoes one step: from 1 it closes the dialog, from 2 it returns to the
                // first pick, and from 3 it returns to the second pick and makes the text box
                // non-editable. The stored ids are not cleared; the next pick overwrites them.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (step==1)
                        {
                            dialog.dismiss();
                            resetViews();
                        }
                        else if (step ==2)
                        {
                            step =1;
                            instructionView.setText("أختيار الانمي الاول ");
                            resetViews();
                        }else if (step ==3)
                        {
                            step =2;
                            instructionView.setText("أختيار الانمي الثاني ");
                            resetViews();
                            textInput.setInputType(InputType.TYPE_NULL);
                        }

                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads from the adapter field rather than the parent, so it must be the
                        // adapter currently bound to listView.
                        Animelist anime=(Animelist)adapter.getItem(position);
                        Log.d("ani",anime.getId());
                        if(step ==1)
                        {   searchEdit.setText("");
                            step =2;
                            instructionView.setText("أختيار الانمي الثاني ");
                            firstId=anime.getId();
                            firstImageUrl=anime.getImg_url();
                            firstTitle=anime.getAnime_title();
                            relatedId=anime.getRelatedID();
                            new MaterialDialog.Builder(getActivity())
                                    .content("أختيار الانمي الثاني ")
                                    .positiveText(getResources().getString(R.string.ok))
                                    .show();

                        }
                        else if (step==2)
                        {
                            secondId=anime.getId();
                            // Picking the first title again does nothing visible: for example,
                            // first id 12 and second click on 12 leaves step at 2 with no message.
                            if (!firstId.equals(secondId))
                            {
                                // Example: first relatedId "7" and second "7" is refused with a
                                // message; a first relatedId of "0" never blocks any second pick.
                                if (!relatedId.equals("0")&&
                                        anime.getRelatedID().equals(relatedId) )
                                {
                                    new MaterialDialog.Builder(getActivity())
                                            .content("لا يمكنك التوصية بين الانميات المرتبطة")
                                            .positiveText(getResources().getString(R.string.ok))
                                            .show();
                                }else {
                                    secondImageUrl=anime.getImg_url();
                                    secondTitle=anime.getAnime_title();
                                    step =3;
                                    showDetails();
                                    instructionView.setText("ما هو التشابه بينهما ؟");
                                }
                            }
                        }
                    }
                });
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Length is counted after trimming, so 49 letters padded with spaces fail
                        // and exactly 50 pass; the text sent is the untrimmed input.
                        if (textInput.getText().toString().trim().length()>=50)
                        {
                            submitRecommendation();
                        }else {
                            Toast.makeText(getActivity(), "يجب ان يكون عدد الاحروف على الاقل 50", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The fetch starts here, after all views are found, so the callbacks can use
                // progressBar and listView.
                getAnimeList();
                return  dialog;
    }
    public void getAnimeList() {
        // The Realm instance must be assigned before the fetch callback writes items into it.
        realm=new RealmController().getRealm(getActivity(),2);
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        // AppHelper.Server2 picks which base URL the Retrofit client is built with.
        String url= AppHelper.Server2(getActivity()) ?
                "https://mirror.example/app/":"https://primary.example/Data/newSystem/";
        //getting the animelist
        fetchAnimeList(url);

    }
    private void fetchAnimeList(String baseUrl)
    {

        ApiInterface apiService =
                ApiClient.getClient(baseUrl).create(ApiInterface.class);
        animeListCall = apiService.GetAnimelist(2);
        animeListCall.enqueue(new Callback<List<Animelist>>() {
            @Override
            public void onResponse(Call<List<Animelist>> call, Response<List<Animelist>> response) {
                // Skips all view work once the fragment is no longer attached, since the reply can
                // arrive after the dialog closes.
                if (!isAdded()) return;
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                final List<Animelist> items = response.body();
                // Retrofit gives a null body for unsuccessful or empty replies; routing it to
                // onFailure shows the same error toast.
                if (items == null) {
                    onFailure(call, null);
                    return;
                }
                Log.d("alist",String.valueOf(items.size()));
                RealmController realmController = new RealmController();
                // Items are written to Realm first and the list then binds a Realm query, so the
                // list and the search box read the same store.
                realmController.Add_Animelist(items,realm);
                RealmResults<Animelist> results=new RealmController().getAnimelist(realm,getActivity());
                adapter = new RecommendationChooseAdapter(getActivity(),results);
                listView.setAdapter(adapter);

            }

            @Override
            public void onFailure(Call<List<Animelist>> call, Throwable t) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "خطأ", Toast.LENGTH_SHORT).show();
            }
        });
    }
    void submitRecommendation()
    {
        // Shows the shared progress dialog; every reply and error path below hides it, and a reply
        // with neither marker only hides it.
        AppHelper.showDialog(getActivity());
        StringRequest request=new StringRequest(Request.Method.POST,
                "https://203.0.113.10/LoginApi/Comment/rec.php", new com.android.volley.Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                AppHelper.hideDialog();
                try {
                    // "Done" thanks the user and closes the dialog; "AlreadyReccomd" shows a
                    // notice and keeps the dialog open so other titles can be chosen.
                    if (response.contains("Done"))
                    {
                        Toast.makeText(getActivity(), "شكرا لك , سوف يتم الاضافه بعد الموافقه عليه.",
                                Toast.LENGTH_SHORT).show();
                        dismiss();
                    }else if (response.contains("AlreadyReccomd"))
                    {
                        Toast.makeText(getActivity(), "لقد قمت بالتوصية حول هذه الانميات من قبل",
                                Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e)
                {AppHelper.hideDialog();
                    e.printStackTrace();}
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.hideDialog();
                Toast.makeText(getActivity(), getResources().getString(R.string.erroron),Toast.LENGTH_LONG).show();

            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Email comes from the default shared preferences key "email", null if none is
                // stored.
                String email= PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString("email",null);

                // The tag names the server action; both picked ids and the raw text go as form
                // fields.
                Map<String,String> map=new HashMap<>();
                map.put("tag","insertReccomd");
                map.put("email",email);
                map.put("id1",firstId);
                map.put("id2",secondId);
                map.put("text",textInput.getText().toString());
                return map;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
    /**
     * Returns to the list-picking layout: list and search visible, compose area hidden.
     */
    void resetViews()
    {
        submitButton.setVisibility(View.INVISIBLE);
        textInput.setVisibility(View.INVISIBLE);
        detailsScroll.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.INVISIBLE);
    }
    /**
     * Switches to the compose layout and clears the text, so going back from step 3 and picking
     * again discards any draft. Setting a multi-line text input type undoes the TYPE_NULL set by
     * the back button.
     */
    void showDetails()
    {   submitButton.setVisibility(View.VISIBLE);
        textInput.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        searchEdit.setVisibility(View.INVISIBLE);
        detailsScroll.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textInput.setText("");
        secondTitleView.setText(secondTitle);
        firstTitleView.setText(firstTitle);
        // Picasso loads both covers in the background into the image views.
        Picasso.with(getActivity()).load(firstImageUrl).into(firstImage);
        Picasso.with(getActivity()).load(secondImageUrl).into(secondImage);


    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog has found instructionView, so the first prompt can be set
        // here.
        step =1;
        instructionView.setText("أختيار الانمي الاول ");
        }


}
