/*
 * Main screen of the app. It shows the saved username and the local coin count, pages through the
 * Firestore user collection newest-first eight at a time, and lets a user with more than 4 coins
 * republish their entry with a description. iniFollList loads the first page and installs a scroll
 * listener that fetches later pages from the lastVisible cursor. It shares listUser, mAdapter,
 * lastVisible and isLastItemReached with the paging callback and with addUser, which prepends the
 * new entry and zeroes the coins. The username and coin count live in default SharedPreferences,
 * written by ConfigureActivity and reread in onResume.
 */
package com.renbetix.ema.followersfinder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends AppCompatActivity {

    EditText get_description;
    Button btn_add_user;
    ImageView settings, refresh, about;
    /**
     * foll shows the coin count; n_coin shows the saved username.
     */
    TextView foll, n_coin;
    String saved_username = "";
    String username = "";
    String description;
    String userid = "";
    /**
     * Local coin balance read from the "monete" preference; addUser resets it to 0.
     */
    int coin = 0;
    LinearLayout activity_list;
    ProgressBar progressBar;

    private FirebaseAuth mAuth;
    private FirebaseFirestore db;
    private InterstitialAd mInterstitialAd;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter mAdapter;
    private List<UserRank> listUser;

    /**
     * Set when the user starts dragging and cleared when a page request is issued, so one drag
     * triggers at most one fetch.
     */
    private boolean isScrolling = false;
    /**
     * Becomes true once a page returns fewer than 8 documents, which stops further requests until
     * iniFollList resets it.
     */
    private boolean isLastItemReached = false;
    /**
     * Last document of the most recent page, used as the startAfter cursor for the next page.
     */
    private DocumentSnapshot lastVisible;
    private static String FOLLOWERS_USERS = "followers_users";
    private LinearLayoutManager layoutManager;
    /**
     * Only printed in onCreate; nothing else reads it.
     */
    Timestamp currentDate;


    private AdView adView;

    @Override
    public void onResume() {
        // Rereads preferences before showing the count, so values saved by ConfigureActivity while
        // this screen was paused appear on return.
        loadPreferences();
        foll.setText(String.valueOf(coin));
        super.onResume();


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // A fresh interstitial is created and loaded on every resume, replacing the one from
        // onCreate.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity_list = findViewById(R.id.relative_list);
        get_description = findViewById(R.id.get_description);
        btn_add_user = findViewById(R.id.btn_add_user);
        settings = findViewById(R.id.settings);
        refresh = findViewById(R.id.refresh);
        about = findViewById(R.id.about);
        progressBar = findViewById(R.id.progressBar);
        foll = findViewById(R.id.foll);
        n_coin = findViewById(R.id.n_coin);

        currentDate = Timestamp.now();
        System.out.println(currentDate.getSeconds());

        mAuth = FirebaseAuth.getInstance();
        userid = mAuth.getUid();
        db = FirebaseFirestore.getInstance();


        loadPreferences();
        foll.setText(String.valueOf(coin));

        // May show the rating dialog on launch, depending on the library's stored counters.
        loadReviewPopup();

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListActivity.this, ActivityInfo.class);
                startActivity(intent);
            }
        });



        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        btn_add_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Promotion needs at least 5 coins: a balance of 4 shows the hint toast, while 5
                // proceeds.
                if (coin <=4) {

                    Toast.makeText(ListActivity.this, getString(R.string.follow_5_to_promo), Toast.LENGTH_SHORT).show();

                                  } else {

                    // addUser runs whether or not the ad is shown and does not wait for it to
                    // close.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }

                       Toast.makeText(ListActivity.this, getString(R.string.added), Toast.LENGTH_SHORT).show();
                       // Shows 0 at once, matching the reset that addUser then saves.
                       foll.setText(String.valueOf(0));
                       addUser();
                }

            }
        });


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "empty" is shown when no username has been saved yet.
        saved_username = prefs.getString("username", "empty");


        n_coin.setText(saved_username);


        coin = prefs.getInt("monete", 0);


        db = FirebaseFirestore.getInstance();

        // Starts empty so addUser has a list to prepend to even before the first query returns.
        listUser = new ArrayList<>();

        recyclerView = findViewById(R.id.list_recyclerView);

      iniFollList();


        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ListActivity.this, getString(R.string.refreshed), Toast.LENGTH_SHORT).show();
                // Rebuilds the list from the first page, which also resets the paging cursor and
                // the end flag.
                iniFollList();
            }
        });
        

        get_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.toString().trim().contains("http:") || charSequence.toString().trim().contains("https:") || charSequence.toString().trim().contains("www")) {
                    btn_add_user.setEnabled(false);
                    btn_add_user.setTextColor(Color.parseColor("#000000"));

                } else {
                    btn_add_user.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ListActivity.this, ConfigureActivity.class);
                // The "yes" extra makes ConfigureActivity update the existing document instead of
                // creating a new one.
                intent.putExtra("fromList", "yes");
                startActivity(intent);


            }
        });



        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });

    }






    /**
     * Each call installs a new layout manager and queries the newest 8 documents by timestamp;
     * only a successful, non-empty result replaces the list.
     */
    private void iniFollList() {

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        Query firstQuery = db.collection(FOLLOWERS_USERS).orderBy("timestamp", Query.Direction.DESCENDING).limit(8);

        firstQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {


                // On failure or an empty collection nothing changes: the old list, adapter and
                // scroll listener stay in place.
                if (task.isSuccessful() && !task.getResult().isEmpty()) {

                    // A new list object replaces the old one, so the adapter below and addUser
                    // work on this page's data from now on.
                    listUser = new ArrayList<>();
                    isLastItemReached = false;

                    for (DocumentSnapshot document : task.getResult()) {

                        // toObject maps each document's fields onto UserRank, so stored field
                        // names must match that class.
                        UserRank user = document.toObject(UserRank.class);

                        listUser.add(user);

                    }

                    mAdapter = new RecyclerViewAdapter(getApplicationContext(), listUser);

                    recyclerView.setAdapter(mAdapter);

                    if (mAdapter.getItemCount() == 0)
                        progressBar.setVisibility(View.VISIBLE);
                    else
                        progressBar.setVisibility(View.GONE);

                    // The last document of the first page becomes the cursor for the next page.
                    lastVisible = task.getResult().getDocuments().get(task.getResult().size() - 1);

                    // Loads the next page when the list is dragged to its end
                    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                isScrolling = true;

                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                            int visibleItemCount = layoutManager.getChildCount();
                            int resultListSize = layoutManager.getItemCount();
                            // The end of the list is visible when the first visible position plus
                            // the visible count equals the total; for example, 3 + 5 == 8 requests
                            // the next page.
                            if (isScrolling && (firstVisibleItemPosition + visibleItemCount == resultListSize) && !isLastItemReached) {
                                // Clearing the flag here stops further onScrolled calls in the
                                // same gesture from issuing duplicate requests.
                                isScrolling = false;

                                System.out.println("IS SCROLLING " + isScrolling);

                                Query nextQry = db.collection(FOLLOWERS_USERS).orderBy("timestamp", Query.Direction.DESCENDING).startAfter(lastVisible).limit(8);
                                nextQry.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                    @Override
                                    public void onComplete(Task<QuerySnapshot> t) {
                                        // On failure nothing is appended; because isScrolling is
                                        // already false, the next drag to the end retries.
                                        if (!t.isSuccessful()) {
                                            return;
                                        }
                                        for (DocumentSnapshot document : t.getResult()) {

                                            UserRank user = document.toObject(UserRank.class);

                                            listUser.add(user);

                                        }

                                        mAdapter.notifyDataSetChanged();


                                        // The cursor advances only when the page is non-empty, so
                                        // an empty page leaves it at the last known document.
                                        if (t.getResult().size() != 0) {
                                            lastVisible = t.getResult().getDocuments().get(t.getResult().size() - 1);
                                        }
                                        // A short page, for example 3 documents, marks the end. A
                                        // full page of 8 allows one more request, which may come
                                        // back empty and then sets the flag.
                                        if (t.getResult().size() < 8) {
                                            isLastItemReached = true;
                                        }
                                        System.out.println("IS LASTITEM" + isLastItemReached);

                                    }
                                });

                            }
                        }
                    };

                    // Old listeners are cleared first so repeated refreshes do not stack several
                    // pagers on the same view.
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(onScrollListener);
                }
            }
        });
    }

    /**
     * Builds the user's entry from the saved username and the typed description, zeroes the local
     * coins, overwrites the user's Firestore document and prepends the entry to the visible list.
     */
    private void addUser() {


        description = get_description.getText().toString();
        get_description.setText("");


        if (listUser == null) {
            // Guards the case where listUser is null before the first page arrives.
            listUser = new ArrayList<>();
        }

        UserRank user = new UserRank(saved_username, "", description, 0);

        coin = 0;


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ListActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("monete", coin);
        editor.apply();
        // set keyed by the auth uid replaces this user's single document, so a user never has more
        // than one entry in the collection.
        db.collection(FOLLOWERS_USERS).document(mAuth.getUid()).set(user);

        // Inserted at position 0 to match the newest-first ordering of the query.
        listUser.add(0, user);
        // The adapter is still null when no successful, non-empty first page has loaded yet.
        if (mAdapter == null) {
            mAdapter = new RecyclerViewAdapter(getApplicationContext(), listUser);

            recyclerView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();

    }

    private void loadReviewPopup() {

        //******* RATE POPUP ********/
        RateThisApp.Config config = new RateThisApp.Config(2, 2);
        config.setTitle(R.string.my_own_title);
        config.setMessage(R.string.my_own_message);
        config.setYesButtonText(R.string.my_own_rate);
        config.setNoButtonText(R.string.my_own_thanks);
        config.setCancelButtonText(R.string.my_own_cancel);
        RateThisApp.init(config);
        // onCreate updates the library's stored launch counters before showRateDialogIfNeeded
        // checks them.
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    /**
     * Reads the values that ConfigureActivity.saveAndStart and addUser write, defaulting to
     * "empty" and 0 when they are absent.
     */
    public void loadPreferences() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        saved_username = prefs.getString("username", "empty");
        coin = prefs.getInt("monete", 0);
    }


}
