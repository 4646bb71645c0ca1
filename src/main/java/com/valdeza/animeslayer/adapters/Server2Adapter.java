/*
 * Fills the rows of a list shown inside a dialog, giving each link a quality label plus a download
 * and a watch button. The constructor builds a map from server labels to host substrings. getView
 * tests the single url given to the constructor against those substrings and some fixed ones, then
 * calls a label method that picks text from the list's size and the row's position. Either button
 * closes the dialog, reads one boolean preference, and passes the link's part after its last "!!!"
 * to AppHelper.NewSystemOp, along with the title and AppHelper.isdrive. getView can set
 * AppHelper.isdrive before a click reads it.
 */
package com.valdeza.animeslayer.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.helpers.AppHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Server2Adapter extends BaseAdapter {


    private Context context;
    /**
     * One entry per row. An entry may hold a label before "!!!" and the link after it. getCount,
     * the label methods and both click handlers read it by position.
     */
    private List<String> links = new ArrayList<String>();
    String title;
    public static class ViewHolder {
        public TextView row;
        public ImageButton buttonDown;
        public ImageButton buttonWatch;
    }
    /**
     * Closed by either button before the link is handed on.
     */
    Dialog dialog ;
    /**
     * The one url that every row is labelled from, so all rows of an adapter pass the same host
     * tests and differ only by position.
     */
    private String url = "";
    public Server2Adapter(Context context, ArrayList<String> links, String url,Dialog dialog , String title) {
        this.context = context;
        this.links = links;
        this.url = url;
        // hostNames and servers are parallel arrays: index i of one pairs with index i of the
        // other, so both must keep the same length and order.
        String[] hostNames = {"vid.ag","thevideo.me","tusfiles","vodlocker","uptostream","blogspot","movietv","afdah", "spruto","vshare","promptfile","allmyvideos","thevideos.tv","google","cloudy","vidup"};
        String[] servers= {"VA Server","TV Server","TS Server","VL Server","UTS Server","GG Server","MT Server","AF Server", "SP Server","VS Server","PF Server","AMV Server","TVS Server","Gg Server","CL Server","VU Server"};
        hosts = Arrays.asList(hostNames);
        serverLabels = Arrays.asList(servers);
        // For example, i = 0 maps "VA Server" to the first host substring. The labels are distinct
        // ("GG Server" and "Gg Server" differ in case), so no pair overwrites another.
        for (int i = 0; i <hosts.size() ; i++) {
            serverHosts.put(serverLabels.get(i),hosts.get(i));
        }
        this.dialog = dialog;
        this.title=  title;
    }
    /**
     * Filled only in the constructor. getView looks hosts up by label, so a label changed here but
     * not in getView makes get return null.
     */
    List<String> hosts;
    List<String> serverLabels;
    HashMap<String,String> serverHosts = new HashMap<>();
    @Override
    public int getCount() {
        return this.links.size();
    }

    @Override
    public Object getItem(int position) {
        return this.links.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its children looked up once. After that the holder is reused
        // through the view's tag when the list recycles the row.
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.server2_item, parent, false);
            holder = new ViewHolder();
            holder.row = (TextView) convertView.findViewById(R.id.textitems);

            holder.buttonDown = (ImageButton) convertView.findViewById(R.id.buttonDown);
            holder.buttonWatch = (ImageButton) convertView.findViewById(R.id.buttonD);



            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Log.d("url",url);
        // Pick the quality label according to the host found in the url
        if (url.contains(serverHosts.get("VA Server")) || url.contains(serverHosts.get("SP Server"))) {
            setStandardQualityLabel(position, holder.row);
        }

        // The host checks are separate ifs, not else-ifs. When the url contains several of the
        // substrings, each matching block runs in order and the last one to set text decides the
        // label. A url that matches none leaves the layout's text or whatever a recycled row
        // showed.
        if (url.contains(serverHosts.get("UTS Server")) || url.contains(serverHosts.get("AMV Server"))|| url.contains(serverHosts.get("VU Server"))) {
            setVeryLowQualityLabel(position, holder.row);
        }
        if (url.contains(serverHosts.get("TS Server"))||url.contains(serverHosts.get("CL Server"))) {
            holder.row.setText("متوسطة");
        }
        if (url.contains(serverHosts.get("VL Server"))||url.contains(serverHosts.get("VS Server"))||url.contains(serverHosts.get("PF Server"))) {
            holder.row.setText("منخفضة ");
        }
        if (url.contains(serverHosts.get("MT Server"))) {
            setHighQualityLabel(position, holder.row);
        }
        if (url.contains(serverHosts.get("GG Server"))|| url.contains(serverHosts.get("AF Server"))) {
            setLabelFromName(position, holder.row);
        }
        if (url.contains(serverHosts.get("Gg Server"))) {
            setLowQualityLabel(position, holder.row);
        }
        if (url.contains("tune.pk")) {
            setMixedQualityLabel(position, holder.row);
        }
        if (url.contains("photos.google")) {
            setTwoTierLabel(position, holder.row);
        }
        if (url.contains("filehoot")) {
            setRegularLabel(position, holder.row);
        }
        if (url.contains(serverHosts.get("TV Server"))|| url.contains("vidup")|| url.contains(serverHosts.get("TVS Server"))) {
            setFourTierLabel(position, holder.row);
        }

        if (url.contains("watchvideo")) {
            setTwoLevelLabel(position, holder.row);
        }



        if (url.contains("watchers.to")) {
            setTwoLevelLabel(position, holder.row);
        }
        if (url.contains("videoz.bz")) {
            setLowQualityLabel(position, holder.row);
        }
        if (url.contains("vk.com")) {
            setMixedQualityLabel(position, holder.row);
        }
        if (url.contains("ok.ru")) {
            setMultiTierLabel(position, holder.row);
        }
        // These blocks set one fixed text, so every row gets the same label whatever its position.
        if (url.contains("openload.co")||url.contains("oloadcdn")) {
            holder.row.setText("الاعتيادية");
        }
        if (url.contains("vodmine")) {
            holder.row.setText("الاعتيادية");
        }
        if (url.contains("zstream.to")) {
            holder.row.setText("الاعتيادية");
        }
        if (url.contains("vidfile.net")) {
            holder.row.setText("الاعتيادية");
        }
        if (url.contains("rapidvideo.com")) {
            holder.row.setText("الاعتيادية");
        }
        // This match depends only on the path substring, so it can replace a label set by an
        // earlier host check.
        if (url.contains("files/")) {
            holder.row.setText("متوسطة");
        }
        // These run after the plain check on the same host. A url with both substrings therefore
        // ends with the low-quality labels instead of the mixed ones.
        if (url.contains("ra.php") && url.contains("tune.pk")) {
            setLowQualityLabel(position, holder.row);
        }
        if (url.contains("gdrive.php") && url.contains("tune.pk")) {
            setLowQualityLabel(position, holder.row);
        }
        // Only this host changes the download button's visibility and AppHelper.isdrive. Other hosts never
        // reset them, so a value set here stays on recycled rows and in AppHelper for later clicks.
        if (url.contains("reslayer.com")) {
            // With MenvS 0 the download button is hidden, and with 1 or 2 it is shown. Any other
            // value leaves both the flag and the button as they were, while the label is still set
            // below.
            if(AppHelper.MenvS==0) {
                AppHelper.isdrive=true;
                holder.buttonDown.setVisibility(View.INVISIBLE);
            }
            else if(AppHelper.MenvS==1) {AppHelper.isdrive=true;
            holder.buttonDown.setVisibility(View.VISIBLE);
        }
            else if(AppHelper.MenvS==2) {AppHelper.isdrive=true;
                holder.buttonDown.setVisibility(View.VISIBLE);
            }
            setLowQualityLabel(position, holder.row);
        }
        if (url.contains("estream")) {
            setLowQualityLabel(position, holder.row);
        }
        if (url.contains("vidto.me")) {
            setMixedQualityLabel(position, holder.row);
        }
        if (url.contains("rapidvideo")) {
            holder.row.setText("الاعتيادية");
        }
        // As the last check, this overrides any earlier label when one of these substrings
        // appears. A url that also matched the mixed-quality check above ends with the low labels.
        if (url.contains("govid")||url.contains("vidbom")||url.contains("vidlox")||url.contains("vidoza")||url.contains("vidshare")||url.contains("vidto")) {
            setLowQualityLabel(position, holder.row);
        }



        // Listeners are set again on every bind, so the captured position matches the row that a
        // recycled view now shows.
        holder.buttonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("download", links.get(position));

                dialog.dismiss();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                // AutoAdm is false when the preference has never been saved.
                boolean isAdm = sharedPref.getBoolean("AutoAdm", false);
                // The greedy "^.*!!!" removes everything up to the last "!!!", so "a!!!b" gives
                // "b" and a link with no "!!!" passes unchanged. The final true marks the download
                // path, and the watch button passes false.
                AppHelper.NewSystemOp(context, links.get(position).replaceAll("^.*!!!", ""),title,isAdm,AppHelper.isdrive,true);


            }
        });

        holder.buttonWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("watch", links.get(position));

                dialog.dismiss();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                // The watch path reads a different preference key but calls the same method with
                // the same stripped link.
                boolean useAsPlayer = sharedPref.getBoolean("asplayer", false);
                AppHelper.NewSystemOp(context, links.get(position).replaceAll("^.*!!!", ""),title,useAsPlayer,AppHelper.isdrive,false);

            }
        });


        return convertView;
    }
    /**
     * Labels by list size. One link is medium; two are medium then low; three are high, medium,
     * low. Any other size sets nothing, so the row keeps its previous text.
     */
    private void setStandardQualityLabel(int position, TextView row) {
        // Check how many links there are to give each a different quality label
        if (this.links.size() == 1) {
            row.setText("متوسطة");
        }
        if (this.links.size() == 2) {
            if (position == 0) {
                row.setText("متوسطة");
            }

            if (position == 1) {
                row.setText("منخفضة ");
            }

        }
        if (this.links.size() == 3) {
            if (position == 0) {
                row.setText("عالية");
            }

            if (position == 1) {
                row.setText("متوسطة");
            }


            if (position == 2) {
                row.setText("منخفضة ");
            }


        }

    }
    /**
     * Matches setStandardQualityLabel for two and three links, but a single link is low rather
     * than medium. It adds a four-link scale that starts at very high. Sizes above four set
     * nothing.
     */
    private void setLowQualityLabel(int position, TextView row) {
        // Check how many links there are to give each a different quality label
        if (this.links.size() == 1) {
            row.setText("منخفضة ");
        }
        if (this.links.size() == 2) {
            if (position == 0) {
                row.setText("متوسطة");
            }

            if (position == 1) {
                row.setText("منخفضة ");
            }

        }
        if (this.links.size() == 3) {
            if (position == 0) {
                row.setText("عالية");
            }

            if (position == 1) {
                row.setText("متوسطة");
            }


            if (position == 2) {
                row.setText("منخفضة ");
            }


        }
        if (this.links.size() == 4) {
            if (position == 0) {
                row.setText("عالية جدا");
            }

            if (position == 1) {
                row.setText("عالية");
            }
            if (position == 2) {
                row.setText("متوسطة");
            }


            if (position == 3) {
                row.setText("منخفضة ");
            }


        }

    }
    /**
     * Runs the other way: position 0 is always the lowest label and quality rises with position.
     * For example, four links give very low, low, high, very high.
     */
    private void setVeryLowQualityLabel(int position, TextView row) {
        // Check how many links there are to give each a different quality label
        if (this.links.size() == 1) {
            row.setText("منخفضة جدا ");
        }
        if (this.links.size() == 2) {
            if (position == 0) {
                row.setText("منخفضة جدا ");
            }

            if (position == 1) {
                row.setText("منخفضة ");
            }

        }
        if (this.links.size() == 3) {
            if (position == 0) {
                row.setText("منخفضة جدا ");
            }

            if (position == 1) {
                row.setText("منخفضة ");
            }


            if (position == 2) {
                row.setText("عالية");
            }


        }
        if (this.links.size() == 4) {
            if (position == 0) {
                row.setText("منخفضة جدا ");
            }

            if (position == 1) {
                row.setText("منخفضة ");
            }
            if (position == 2) {
                row.setText("عالية");
            }


            if (position == 3) {
                row.setText("عالية جدا");
            }


        }

    }
    /**
     * Only one or two links get text. With two, position 1 gets the higher label, very high.
     */
    private void setHighQualityLabel(int position, TextView row) {
        // Check how many links there are to give each a different quality label
        if (this.links.size() == 1) {
            row.setText("عالية");
        }
        if (this.links.size() == 2) {
            if (position == 0) {
                row.setText("عالية");
            }

            if (position == 1) {
                row.setText("عالية جدا");
            }

        }
    }
    // Uses the part of the link before "!!!" as the label
    private void setLabelFromName(int position, TextView row) {
        // The loop only reaches the entry equal to position, so a position outside the list sets
        // nothing. split("!!!")[0] gives "a" for "a!!!b" and the whole link when there is no
        // "!!!".
        for (int a = 0; a < this.links.size(); a++) {

            if (position == a) {

                row.setText(links.get(position).split("!!!")[0]);


            }
        }
    }
    /**
     * Handles up to five links, best first. Each added link puts one better label at the top, so
     * one link is very low and five are very high, high, medium, low, very low.
     */
    private void setMixedQualityLabel(int position, TextView row) {
        // Check how many links there are to give each a different quality label
        if (this.links.size() == 1) {
            row.setText("منخفضة جدا ");
        }
        if (this.links.size() == 2) {
            if (position == 0) {
                row.setText("منخفضة ");
            }

            if (position == 1) {
                row.setText("منخفضة جدا ");
            }

        }
        if (this.links.size() == 3) {
            if (position == 0) {
                row.setText("متوسطة");
            }

            if (position == 1) {
                row.setText("منخفضة ");
            }


            if (position == 2) {
                row.setText("منخفضة جدا ");
            }


        }
        if (this.links.size() == 4) {
            if (position == 0) {
                row.setText("عالية");
            }

            if (position == 1) {
                row.setText("متوسطة");
            }
            if (position == 2) {
                row.setText("منخفضة ");
            }


            if (position == 3) {
                row.setText("منخفضة جدا ");
            }


        }
        if (this.links.size() == 5) {
            if (position == 0) {
                row.setText("عالية جدا");
            }

            if (position == 1) {
                row.setText("عالية");
            }
            if (position == 2) {
                row.setText("متوسطة");
            }


            if (position == 3) {
                row.setText("منخفضة ");
            }
            if (position == 4) {
                row.setText("منخفضة جدا ");
            }


        }

    }
    /**
     * Handles up to six links on a scale one step lower than setMixedQualityLabel. The last
     * position always gets the doubled "very very low", which is also the only label for a single
     * link.
     */
    private void setMultiTierLabel(int position, TextView row) {
        // Check how many links there are to give each a different quality label
        if (this.links.size() == 1) {
            row.setText("منخفضة جدا جدا");
        }
        if (this.links.size() == 2) {
            if (position == 0) {
                row.setText("منخفضة جدا");
            }

            if (position == 1) {
                row.setText("منخفضة جدا جدا");
            }

        }
        if (this.links.size() == 3) {
            if (position == 0) {
                row.setText("منخفضة");
            }

            if (position == 1) {
                row.setText("منخفضة جدا");
            }


            if (position == 2) {
                row.setText("منخفضة جدا جدا");
            }


        }
        if (this.links.size() == 4) {
            if (position == 0) {
                row.setText("متوسطة");
            }

            if (position == 1) {
                row.setText("منخفضة");
            }
            if (position == 2) {
                row.setText("منخفضة جدا");
            }


            if (position == 3) {
                row.setText("منخفضة جدا جدا");
            }


        }
        if (this.links.size() == 5) {
            if (position == 0) {
                row.setText("عالية");
            }

            if (position == 1) {
                row.setText("متوسطة");
            }
            if (position == 2) {
                row.setText("منخفضة");
            }


            if (position == 3) {
                row.setText("منخفضة جدا");
            }
            if (position == 4) {
                row.setText("منخفضة جدا جدا");
            }


        }
        if (this.links.size() == 6) {
            if (position == 0) {
                row.setText("عالية جدا");
            }

            if (position == 1) {
                row.setText("عالية");
            }
            if (position == 2) {
                row.setText("متوسطة");
            }
            if (position == 3) {
                row.setText("منخفضة");
            }


            if (position == 4) {
                row.setText("منخفضة جدا");
            }
            if (position == 5) {
                row.setText("منخفضة جدا جدا");
            }

        }

    }
    /**
     * With 3, 4 or 5 links only indexes 0 to 2 are labelled, and the rest keep the text of the
     * recycled view.
     */
    private void setTwoTierLabel(int position, TextView row) {
        // Check how many links there are to give each a different quality label
        if (this.links.size() == 1) {
            row.setText("منخفضة");
        }
        if (this.links.size() == 2) {
            if (position == 0) {
                row.setText("منخفضة");
            }

            if (position == 1) {
                row.setText("منخفضة جدا");
            }

        }

        if (this.links.size() == 3 || this.links.size() == 4) {
            if (position == 0) {
                row.setText("عالية");
            }

            if (position == 1) {
                row.setText("منخفضة");
            }


            if (position == 2) {
                row.setText("منخفضة جدا");
            }


        }
        if (this.links.size() == 5) {
            if (position == 0) {
                row.setText("عالية");
            }

            if (position == 1) {
                row.setText("منخفضة");
            }


            if (position == 2) {
                row.setText("منخفضة جدا");
            }


        }


    }
    /**
     * With more than one link this sets nothing, so those rows show the text they had before.
     */
    private void setRegularLabel(int position, TextView row) {
        // Only a single link gets a label here
        if (this.links.size() == 1) {
            row.setText("اعتيادية");
        }


    }
    /**
     * Gives the same labels as setMixedQualityLabel for one to four links but stops there, so a
     * fifth link gets no text.
     */
    private void setFourTierLabel(int position, TextView row) {
        // Check how many links there are to give each a different quality label
        if (this.links.size() == 1) {
            row.setText("منخفضة جدا ");
        }
        if (this.links.size() == 2) {
            if (position == 0) {
                row.setText("منخفضة ");
            }

            if (position == 1) {
                row.setText("منخفضة جدا ");
            }

        }
        if (this.links.size() == 3) {
            if (position == 0) {
                row.setText("متوسطة");
            }

            if (position == 1) {
                row.setText("منخفضة ");
            }


            if (position == 2) {
                row.setText("منخفضة جدا ");
            }


        }
        if (this.links.size() == 4) {
            if (position == 0) {
                row.setText("عالية");
            }

            if (position == 1) {
                row.setText("متوسطة");
            }
            if (position == 2) {
                row.setText("منخفضة ");
            }


            if (position == 3) {
                row.setText("منخفضة جدا ");
            }


        }

    }
    /**
     * With two links, position 0 is high and position 1 is low. A single link is low, and larger
     * lists set nothing.
     */
    private void setTwoLevelLabel(int position, TextView row) {
        // Check how many links there are to give each a different quality label
        if (this.links.size() == 1) {
            row.setText("منخفضة");
        }
        if (this.links.size() == 2) {
            if (position == 0) {
                row.setText("عالية");
            }

            if (position == 1) {
                row.setText("منخفضة");
            }

        }

    }
}
