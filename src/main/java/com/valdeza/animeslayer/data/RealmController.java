/*
 * Wraps Realm reads and writes for Animelist and Lasteps and keeps no state of its own; callers
 * pass in the Realm each method uses. Write methods open their own transaction, so calling one
 * while that Realm is already in a transaction throws. Queries return live RealmResults tied to
 * the Realm's thread. Most queries check the "chiwatch" preference (false by default) and, when it
 * is true, drop rows whose type is "1".
 */
package com.valdeza.animeslayer.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valdeza.animeslayer.helpers.AppHelper;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RealmController {


    public RealmController() {

    }

    public Realm getRealm(Context context, int version){
        // Each version has its own file: version 3 opens "3r.realm".
        RealmConfiguration config = new RealmConfiguration.Builder(context)
               .name(version+"r.realm")
                .modules(new Animelist())
                .build();
        Realm realm = null;
        try {
            realm =  Realm.getInstance(config);
        }catch (RealmMigrationNeededException e) {
            try {
                Realm.deleteRealm(config);
                //Realm file has been deleted.
                realm =  Realm.getInstance(config);
            } catch (Exception ex) {
                throw ex;
            }
        }
        return realm;
    }



    public void Add_Lasteps(List<Lasteps> last_eps, Realm realm){
        realm.beginTransaction();
        // deleteAll empties every class in this Realm, Animelist rows included, not just Lasteps.
        // The list is then upserted by id, so a later duplicate id overwrites an earlier one.
        realm.deleteAll();
        realm.copyToRealmOrUpdate(last_eps);
        realm.commitTransaction();
    }

    public void Add_Animelist(List<Animelist> anime_list, Realm realm){
        realm.beginTransaction();
        // Like Add_Lasteps, this also wipes any Lasteps rows in the same Realm.
        realm.deleteAll();
        realm.copyToRealmOrUpdate(anime_list);
        realm.commitTransaction();
    }
    public void Clear_Lasteps( Realm realm){
        realm.beginTransaction();
        // Unlike the Add_ methods, this removes only one class.
        realm.delete(Lasteps.class);
        realm.commitTransaction();
    }
    public void Clear_Animelist(Realm realm){
        realm.beginTransaction();
        realm.delete(Animelist.class);
        realm.commitTransaction();
    }
    public void Save_to(Animelist animelist, Realm realm){
        try {
            realm.beginTransaction();

            // Copies each field into a managed object and stamps create_time with
            // AppHelper.getTime() in place of the source's value.
            Animelist stored  =  realm.createObject(Animelist.class);
            stored.setId(animelist.getId());
            stored.setAnime_title(animelist.getAnime_title());
            stored.setGenre(animelist.getGenre());
            stored.setImg_url(animelist.getImg_url());
            stored.setKeyswords(animelist.getKeyswords());
            stored.setRate(animelist.getRate());
            stored.setRating(animelist.getRating());
            stored.setState(animelist.getState());
            stored.setType(animelist.getType());
            stored.setYear(animelist.getYear());
            stored.setSeason(animelist.getSeason());
            stored.setCreate_time(AppHelper.getTime());
            stored.setEps_title(animelist.getEps_title());
            stored.setRelatedID(animelist.getRelatedID());
            stored.setAnimekay(animelist.getAnimekay());
            realm.copyToRealmOrUpdate(stored);
            realm.commitTransaction();
        }catch (Exception x){
            // Cancelling keeps the Realm out of a half-open transaction, so nothing is written.
            // The exception is not rethrown, so the caller cannot see that the save failed.
            if (realm.isInTransaction()) realm.cancelTransaction();
            x.fillInStackTrace();
        }
    }

    public void From_obj_Save_to(JSONObject animelist, Realm realm){
        try {
            realm.beginTransaction();

            // Realm maps JSON keys by field name, not by @SerializedName, so the object needs keys
            // such as "id" and "anime_title". It updates any row with the same id.
            Animelist stored  =  realm.createOrUpdateObjectFromJson(Animelist.class,animelist);
            realm.copyToRealmOrUpdate(stored);
            realm.commitTransaction();
        }catch (Exception x){
            if (realm.isInTransaction()) realm.cancelTransaction();
            x.fillInStackTrace();
        }
    }
    public void Replace_to(Animelist animelist, String anime_item, Realm realm){
        // The removal and the save are two separate transactions. If Save_to then fails, the old
        // row stays deleted; if no row has that id, the removal does nothing.
        remove_byID(realm,anime_item);
        Save_to(animelist,realm);
    }

    public RealmResults<Animelist> Load_From(Realm realm){
        RealmResults<Animelist> results = realm.where(Animelist.class).findAll();
        return results;
    }

    public RealmResults<Lasteps> getLasteps(Realm realm, Context context){
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
        // true drops type "1" rows; absent or false returns every row.
        if (s.getBoolean("chiwatch", false)){
            return realm
                    .where(Lasteps.class).notEqualTo("type", "1")
                    .findAll();
        }else{
            return realm.where(Lasteps.class).findAll();
        }

    }
    public RealmResults<Animelist> getAnimelist(Realm realm, Context context){
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
        if (s.getBoolean("chiwatch", false)){
            return realm
                    .where(Animelist.class).notEqualTo("type", "1")
                    .findAllSorted("anime_title", Sort.ASCENDING);
        }else{

            return realm
                    .where(Animelist.class)
                    .findAllSorted("anime_title", Sort.ASCENDING);
        }

    }

    public int getAnimelist_count(Realm realm, Context context){
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
        if (s.getBoolean("chiwatch", false)){
            return (int) realm
                    .where(Animelist.class).notEqualTo("type", "1")
                    .count();
        }else{

            return (int) realm.where(Animelist.class).count();
        }

    }

    public RealmResults<Animelist> getAnimelist_byDate( Realm realm, Context context){
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
        if (s.getBoolean("chiwatch", false)){
            return    realm
                    .where(Animelist.class).notEqualTo("type", "1")
                    .findAllSorted("create_time", Sort.DESCENDING);

        }else{
          return  realm
                    .where(Animelist.class)
                    .findAllSorted("create_time", Sort.DESCENDING);
        }

    }

    public void remove_byID( Realm realm, final String id){
        try {
            // executeTransaction commits on success and cancels on an exception. A missing id
            // makes findFirst return null, and the resulting NullPointerException cancels the
            // transaction and is swallowed here, so nothing changes.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Animelist animelist;
                    animelist = realm.where(Animelist.class).equalTo("id",id).findFirst();
                    animelist.deleteFromRealm();
                }
            });
        }catch (Exception x){
            x.fillInStackTrace();
        }
    }

    public Lasteps getAnime_Lasteps(String id,  Realm realm){
        Lasteps lasteps = realm
                .where(Lasteps.class)
                .equalTo("id", id)
                .findFirst();
        return lasteps;
    }
    public boolean getAnime_Anime_by_id(String id, Realm realm){

        // true when at least one row has this id.
        return (int) realm
                .where(Animelist.class).equalTo("id", id).count() > 0;

    }
    public RealmResults<Animelist> getAnime_Anime_by_Title(String title, Realm realm){
        RealmResults<Animelist> animelist = realm
                .where(Animelist.class)
                .equalTo("anime_title", title)
                .findAll();
        return animelist;
    }

    public RealmResults<Animelist> Search_Animelist(String keyword, Realm realm, Context context){
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
        if (s.getBoolean("chiwatch", false)){
            // beginGroup and endGroup make the type exclusion apply to both halves of the OR.
            // Matching is a case-insensitive substring test on the title or keywords.
            RealmResults<Animelist> animelist = realm
                    .where(Animelist.class).beginGroup().contains("anime_title", keyword, Case.INSENSITIVE)
                    .or().contains("keywords", keyword, Case.INSENSITIVE).endGroup().notEqualTo("type", "1")
                    .findAll();
            return animelist;
        }else{
            RealmResults<Animelist> animelist = realm
                    .where(Animelist.class).contains("anime_title", keyword ,Case.INSENSITIVE)
                    .or().contains("keywords", keyword, Case.INSENSITIVE)
                    .findAll();

            return animelist;
        }

    }
    public RealmResults<Animelist> Search_Animelist_by_Season(String keyword, Realm realm, Context context){
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
        if (s.getBoolean("chiwatch", false)){
            // A substring match, so "2016" matches "Spring 2016".
            RealmResults<Animelist> animelist = realm
                    .where(Animelist.class).contains("season", keyword, Case.INSENSITIVE).notEqualTo("type", "1")
                    .findAll();
            return animelist;
        }else{
            RealmResults<Animelist> animelist = realm
                    .where(Animelist.class).contains("season", keyword ,Case.INSENSITIVE)
                    .findAll();

            return animelist;
        }

    }

    public RealmResults<Animelist> sort_by(String sortby, int as,  Realm realm){
        // 0 sorts ascending and any other value descending. sortby must be a field name such as
        // "anime_title", and the chiwatch filter does not apply here.
        if(as == 0){
            RealmResults<Animelist> animelist = realm
                    .where(Animelist.class)
                    .findAllSorted(sortby, Sort.ASCENDING);
            return animelist;
        }else{
            RealmResults<Animelist> animelist = realm
                    .where(Animelist.class)
                    .findAllSorted(sortby, Sort.DESCENDING);
            return animelist;
        }

    }


    public RealmResults<Animelist> Search_Animelist_gener(ArrayList<String> items, Realm realm){
        RealmQuery<Animelist> query = realm.where(Animelist.class);
                // Each item adds a contains condition, and conditions chain with AND, so a row
                // must contain every genre. For example, ["Action","Drama"] needs both substrings
                // in the stored JSON text. An empty list adds no conditions and returns all rows.
                for (int i = 0; i < items.size(); i++) {
            if (i == 0) {
                query.contains("genre", items.get(i),Case.INSENSITIVE);
            } else {
                query.contains("genre", items.get(i),Case.INSENSITIVE);
            }
        }
        return  query.findAll();
    }


}
