/*
 * Lists the .mp4 files in the app's download folder and lets the user play or delete each one
 * through a context menu. A plain tap also opens that menu. The options menu opens the system
 * downloads screen. names and paths are parallel lists that share indexes, and loadDownloads
 * rebuilds both from disk on resume and, if storage permission is granted, when the activity is
 * created. isStoragePermissionGranted asks for write permission at runtime on Android 6.0 and up.
 */
package com.valdeza.animeslayer.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.helpers.AppHelper;

import java.io.File;
import java.util.ArrayList;

public class myDownloads_f extends Fragment {


    public View mView ;
    ListView listView ;
    ArrayAdapter<String> adapter ;
    /**
     * names[i] is the file name without ".mp4", and paths[i] is that same file's full path.
     */
    ArrayList<String> names = new ArrayList<>() ;
    ArrayList<String> paths = new ArrayList<>() ;
    /**
     * Written by the delete menu item and read later by the dialog's OK callback.
     */
    private int selectedPosition;

    public myDownloads_f() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        mView = inflater.inflate(R.layout.fragment_my_downloads_f, container, false);
        initViews() ;
        return mView ;
    }


    private void initViews() {

        names.clear();
        paths.clear();
        listView =(ListView)mView.findViewById(R.id.mydownloadslistview) ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Without the permission the list gets no adapter yet; the grant result only shows a
        // toast, so the list appears on the next onResume, with its listeners set here.
        if (isStoragePermissionGranted())
        {
            loadDownloads();
        }
        // Registering the list makes a long press, and the openContextMenu call below, show
        // mydownload_menu2.
        registerForContextMenu(listView);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A plain tap opens the same play and delete menu as a long press.
                getActivity().openContextMenu(view);

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu is never called, and the downloads menu
        // item does not appear.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.mydownload_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.downloadManager:
                // Opens the system's own downloads screen.
                startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)) ;
                return true ;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onResume() {
        super.onResume();


        // onResume follows onActivityCreated, so on first show with permission already granted the
        // list is built twice; each call clears both lists first.
        loadDownloads();
    }

    void loadDownloads() {





        try {
            names.clear();
            paths.clear();
            // Makes sure the download folder exists before it is listed.
            AppHelper.createDirIfNotExists();
            // Any exception from here on, such as listFiles returning null for a path that is not
            // a readable directory, is caught below, and the list gets no new adapter.
            File[] fileList = new File(AppHelper.getDownloadPath()).listFiles();
            for (File file : fileList) {
                if (file.getName().endsWith(".mp4")) {
                    // Only files ending in ".mp4" are kept, and the display name drops that
                    // extension: "ep1.mp4" shows as "ep1".
                    names.add(file.getName().replace(".mp4", ""));
                    paths.add(file.getPath());
                }
            }
            // The adapter wraps names itself, so later removals from names appear after
            // notifyDataSetChanged.
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
        catch (Exception e){
            e.fillInStackTrace() ;
        }



    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.mydownload_menu2,menu) ;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.deleteit : {

                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // For an ArrayAdapter the item id equals the position, so info.id indexes names
                // and paths directly.
                selectedPosition = (int) info.id;


                new MaterialDialog.Builder(getActivity())
                        .content(getResources().getString(R.string.Delete) +" : "+
                                listView.getItemAtPosition(selectedPosition).toString())
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The file is deleted first, then the entry at the same index is
                                // removed from both lists, which keeps them aligned.
                                new File(paths.get(selectedPosition)).delete();
                                names.remove(selectedPosition);
                                paths.remove(selectedPosition);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }

                        })
                        .show();


                return true ;
            }

            case R.id.playit : {

                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                int pos = (int) info.id;

                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_VIEW);
                // A file Uri with type video/mp4 is handed to whatever app handles video viewing.
                i.setDataAndType(Uri.fromFile(new File(paths.get(pos))),"video/mp4");
                startActivity(i);


                return true ;
            }
            default:
                return super.onContextItemSelected(item);
        }

    }

    public  boolean isStoragePermissionGranted() {
        // Runtime permissions exist from API 23 (M); below that the manifest grant is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission","Permission is granted");
                return true;
            } else {

                Log.v("Permission","Permission is revoked");
                // Request code 1; the answer comes back asynchronously in
                // onRequestPermissionsResult, so this call returns false.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            Log.v("Permission","Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is empty if the request is cancelled, which counts as a refusal.
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            // Only a toast follows a grant; the list is built on the next loadDownloads call.
            Log.v("Permission","Permission: "+permissions[0]+ "was "+grantResults[0]);
            Toast.makeText(getActivity(), "الان يمكنك التحميل", Toast.LENGTH_SHORT).show();

        }

        else {

            Toast.makeText(getActivity(), "لا يمكنك القيام بهذه العمليه الا بعد الموافقه", Toast.LENGTH_SHORT).show();

        }
    }
}
