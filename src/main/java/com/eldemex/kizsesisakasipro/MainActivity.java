/*
 * Main screen. It loads the whole sound catalogue from a JSON POST endpoint into the static
 * soundList, shows the distinct category names in a staggered grid, and opens SoundListActivity
 * for a tapped category. soundList, the application context and simpleFloatingWindow are static so
 * FavoriteActivity and SoundListActivity can read the loaded sounds and reuse the floating-window
 * and overlay-permission helpers. Loading starts 100 ms after onCreate, retries on error, and ends
 * when onDestroy clears the handler and queue. An interstitial ad is shown on resume and when
 * opening tumsesler.
 */
package com.eldemex.kizsesisakasipro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.eldemex.kizsesisakasipro.Adapter.CategoryAdapter;
import com.eldemex.kizsesisakasipro.Adapter.Sound_Get_Set;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stream.customalert.CustomAlertDialogue;

public class MainActivity extends AppCompatActivity {

    /**
     * Filled only by Call_Api_POST. Other activities read it, so they see nothing until a load has
     * succeeded.
     */
    public static ArrayList<Sound_Get_Set> soundList = new ArrayList<>();
    /**
     * Category names already given to the adapter; addCategory uses it to skip duplicates.
     */
    private final ArrayList<String> categoryList = new ArrayList<>();

    private CategoryAdapter adapter;

    private ProgressBar progressBar;
    /**
     * Set to the application context in onCreate; the static helpers below read it, so they need
     * onCreate to have run.
     */
    static Context context;
    /**
     * At most one window at a time, because startFloating dismisses the previous one before
     * replacing it.
     */
    public static SimpleFloatingWindow simpleFloatingWindow;

    private InterstitialAd mInterstitialAd;
    // The screen's one request queue, and the handler that posts its calls and retries; both are
    // stopped in onDestroy.
    private RequestQueue requestQueue;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        context = getApplicationContext();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial));
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one is closed, so gecis finds one ready
                // later.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        StaggeredGridView staggeredGridView = findViewById(R.id.gridLayout);

        // The adapter gets its items from addCategory as the response is parsed. A tap passes the
        // category name as the "category" extra.
        adapter = new CategoryAdapter(context, category -> {
            Intent intent = new Intent(MainActivity.this, SoundListActivity.class);
            intent.putExtra("category",category);
            startActivity(intent);
        });

        staggeredGridView.setAdapter(adapter);
        progressBar = findViewById(R.id.progressBar);

        // Uses the same handler that schedules retries, so onDestroy cancels either one.
        handler.postDelayed(this::Call_Api_POST,100);
    }

    public static void startFloating(Activity activity, ArrayList<Sound_Get_Set> soundList){
        if(simpleFloatingWindow!=null){
            simpleFloatingWindow.dismiss();
        }
        // Built with the application context, not the caller's activity, so the window is not tied
        // to one screen.
        simpleFloatingWindow = new SimpleFloatingWindow(context, soundList);
        if(canDrawOverlays()){
            simpleFloatingWindow.show();
        }
        else{
            // The window already exists, so the calling activity's onActivityResult can show it
            // once permission is granted.
            startManageDrawOverlaysPermission(activity);
        }
    }

    public static boolean canDrawOverlays(){
        // Below API 23 (M) overlay permission is granted at install, so the result stays true.
        boolean canDraw = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                canDraw = false;
            }
        }

        return canDraw;
    }

    private static void startManageDrawOverlaysPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the system overlay settings for this package; request code 5 is what each
            // onActivityResult checks for.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), 5);
        } else {
            Toast.makeText(activity, "Cihazınız bu işlemi desteklemiyor", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not used; the permission is read again instead.
        if (requestCode == 5) {
            if (canDrawOverlays()) {
                simpleFloatingWindow.show();
            } else {
                Toast.makeText(context, "Bu işlem için izin vermeniz gerekmekte!", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Sends the catalogue request. The response listener fills soundList and the adapter, and the
     * error listener schedules another call.
     */
    private void Call_Api_POST() {
        // Clearing here makes soundList and categoryList start empty for each attempt.
        progressBar.setVisibility(View.VISIBLE);
        categoryList.clear();
        soundList.clear();
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("securityKey", "YOUR_SECURITY_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(

                Request.Method.POST,
                context.getResources().getString(R.string.sounds_api),
                postdata,
                response -> {

                    // The app cache directory is wiped on every reply, whether success or error.
                    deleteCache(context);
                    try {

                        String code = response.optString("code");
                        // Any code other than "200" adds nothing, but the sort, the refresh and
                        // the hiding of the progress bar below still run.
                        if (code.equals("200")) {
                            JSONArray jsonArray = response.optJSONArray("msg");

                            // Objects.requireNonNull makes a missing "msg" array throw
                            // NullPointerException rather than JSONException. A JSONException from
                            // any entry stops the loop, keeping the sounds added so far and
                            // leaving the progress bar visible.
                            for (int j = 0; j < Objects.requireNonNull(jsonArray).length(); j++) {
                                JSONObject object = jsonArray.getJSONObject(j);
                                String id = object.getString("id");
                                String name = object.getString("name");
                                String file_path = object.getString("file_path");
                                String category_name = object.getString("category_name");

                                addCategory(category_name);

                                soundList.add(new Sound_Get_Set(id,name,file_path,category_name));
                            }
                        }
                        // Sorts by ascending soundID and then reverses, so the highest ID comes
                        // first: IDs 4, 9, 2 become 2, 4, 9 and then 9, 4, 2.
                        Collections.sort(soundList,(item, other) -> item.getSoundID() - other.getSoundID());
                        Collections.reverse(soundList);
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }, error -> {
            deleteCache(context);
            // A failed request retries every 3 seconds with no limit while the screen lives, after
            // clearing the app cache.
            handler.postDelayed(MainActivity.this::Call_Api_POST,3000);
        }
        );

        // Created once and reused by every retry.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(MainActivity.context);
        // Allows 30000 ms per attempt, with Volley's default retry count and backoff multiplier,
        // before the error listener runs.
        int socketTimeout = 30000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(retryPolicy);

///############## Cache Temizleme Başlangıcı ####################
        requestQueue.getCache().clear();
///############## Cache Temizleme Bitişi ###################

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * A linear scan for an equal name. Only the first occurrence is added to both categoryList and
     * the adapter, so categories appear in the order the response first names them.
     */
    private void addCategory(String category){
        boolean isAdded = false;
        for (int i = 0; i< categoryList.size(); i++){
            if(categoryList.get(i).equals(category)){
                isAdded =true;
                break;
            }
        }

        if(!isAdded){
            categoryList.add(category);
            adapter.add(category);
        }
    }

    /**
     * Deletes the cache directory and everything under it. Any exception is swallowed, including
     * the NullPointerException deleteDir throws when list() returns null.
     */
    private void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete: children first, then the directory itself. It stops and returns false at
     * the first child that fails, leaving the rest in place. A null path, or one that is neither a
     * file nor a directory, also gives false.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            Objects.requireNonNull(children);
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the retry loop and the queue's threads; cancelled requests deliver nothing.
        handler.removeCallbacksAndMessages(null);
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the interstitial on every resume once one has loaded, including returns from other
        // screens.
        gecis(); // reklam
    }

    public void gecis() {
        // When no ad has loaded, nothing is shown and only a log line is written.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // Ad was not ready to be shown. Check Logcat for an explanation.
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

    }


    public void tumsesler(View view) {
        // The interstitial is shown before the new screen starts.
        gecis();
        Intent intent = new Intent(MainActivity.this, tumsesler.class);
        startActivity(intent);
    }
    public void sg(View view) {


        // The dialog's button runs In_App_Rating until a review has succeeded once. After that,
        // the isCommentReply flag makes the button open the store page through yildiz instead.
        CustomAlertDialogue.Builder alert = new CustomAlertDialogue.Builder(this)
                .setStyle(CustomAlertDialogue.Style.DIALOGUE)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Eklenmesini istediğiniz sesleri 5 yıldız ver butonuna tıklayarak uygulamanın yorum kısmına yazabilirsiniz. İstekleriniz bizim için değerlidir.")
                .setNegativeText("Tamam")
                .setOnNegativeClicked((view1, dialog) -> {
                    dialog.dismiss();
                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), MODE_PRIVATE);
                    if(!sharedPreferences.getBoolean("isCommentReply",false)){
                        In_App_Rating.init(MainActivity.this, new In_App_Rating.In_App_Rating_CallBack() {
                            @Override
                            public void onSuccess() {
                                // Only a successful flow sets the flag, so after an error the next
                                // tap tries the in-app review again.
                                sharedPreferences.edit().putBoolean("isCommentReply",true).apply();
                                Toast.makeText(context,"Görüşünüzü ilettiğiniz için teşekkür ederiz.", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(context,"Beklenmedik bir hata oluştu", Toast.LENGTH_LONG).show();
                            }
                        });
                    }else{
                        yildiz(null);
                    }

                });


        alert.setDecorView(getWindow().getDecorView())
                .build().show();

    }
    public void yildiz(View view) {
        // Opens the app's store listing with ACTION_VIEW. view is not used, so sg can pass null.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.eldemex.kizsesisakasipro"));
        startActivity(intent);
    }
    public void nasilkul(View view) {
        Intent intent = new Intent(MainActivity.this, nasilkullanilir.class);
        startActivity(intent);
    }

    public void favorite(View view) {
        startActivity(new Intent(this, FavoriteActivity.class));
    }
}
