/*
 * Collects the user's display name and saves it before opening ListActivity. The confirm button
 * stays disabled until the field holds non-blank text. A click validates the name: it must be
 * non-empty, contain no "http" and be at least 2 characters long. Without a "fromList" extra
 * (first run), the click clears FIRSTRUN and writes a new UserRank document to the shared
 * Firestore collection under the signed-in uid. With "fromList" set to "yes" (opened from
 * ListActivity settings), it only updates username and coin on that document. Then an interstitial
 * is shown if one is ready, and saveAndStart runs either at once or from the ad's close or failure
 * callback.
 */
package com.renbetix.ema.followersfinder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

public class ConfigureActivity extends AppCompatActivity {

    EditText yt_username, yt_url;
    TextView disclaimer, add_change_here;
    Button first_next;
    String userid = "";
    /**
     * Trimmed name filled in by the click handler and later written to preferences by
     * saveAndStart.
     */
    String username = "";
    /**
     * Null on first run; "yes" when started from ListActivity's settings button, which switches
     * the screen to modify mode.
     */
    String fromlist;
    private FirebaseAuth mAuth;
    private FirebaseFirestore db;
    private InterstitialAd mInterstitialAd;

    /**
     * Firestore collection holding one document per user uid; ListActivity reads the same
     * collection name.
     */
    private static String FOLLOWERS_USERS = "followers_users";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        first_next = findViewById(R.id.first_next);
        yt_username = findViewById(R.id.yt_username);
        yt_url = findViewById(R.id.yt_url);
        add_change_here = findViewById(R.id.add_change_here);
        disclaimer = findViewById(R.id.disclaimer);


        // Starts disabled; only the text watcher below enables it.
        first_next.setEnabled(false);

        Intent intent = getIntent();
        fromlist = intent.getStringExtra("fromList");

        if(disclaimer != null ) {
            disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // A null check comes first because first-run launches carry no extra, and equals on null
        // would throw.
        if(fromlist != null ) {

            if (fromlist.equals("yes")) {
                first_next.setText(getString(R.string.confirm));
                add_change_here.setText(getString(R.string.modify_username));
                // INVISIBLE rather than GONE keeps the layout spacing unchanged in modify mode.
                disclaimer.setVisibility(View.INVISIBLE);
            }
        }

                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());


        yt_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming makes whitespace-only input count as empty, so "   " keeps the button
                // disabled, while " a" enables it.
                if (charSequence.toString().trim().length() ==0) {
                    first_next.setEnabled(false);
                    first_next.setTextColor(Color.parseColor("#000000"));


                } else {
                    first_next.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        first_next.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                username = yt_username.getText().toString().trim();


                if (username.equals("")) {
                    yt_username.setError(getString(R.string.this_mandatory));
                                    } else if (username.contains("http") || username.contains("https")) {
                    yt_username.setError(getString(R.string.no_urls));
                    Toast.makeText(ConfigureActivity.this, getString(R.string.no_urls), Toast.LENGTH_SHORT).show();
                } else {

                    if (TextUtils.isEmpty(username)) {
                        yt_username.setError(getString(R.string.this_mandatory));
                    } else if (username.length() < 2) {
                        yt_username.setError(getString(R.string.too_short));
                    } else {

                        if(fromlist == null) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConfigureActivity.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            // Clears FIRSTRUN so other code reading that flag can tell setup has
                            // been done.
                            editor.putBoolean("FIRSTRUN", false);
                            editor.apply();

                            UserRank user = new UserRank(username, "", getString(R.string.hello_check), 0);

                            // set replaces the whole document keyed by the auth uid, creating it
                            // if absent; the write is not awaited before navigation.
                            db.collection(FOLLOWERS_USERS).document(mAuth.getUid()).set(user);
                        } else {

                            // update changes only username and coin and leaves the other stored
                            // fields as they were; Firestore fails an update on a missing
                            // document, and both outcome listeners are empty, so the flow
                            // continues either way.
                            db.collection(FOLLOWERS_USERS)
                                    .document(mAuth.getUid())
                                    .update("username", username, "coin", 0)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void unused) {

                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {

                                }
                            });


                        }



                        // When no ad is ready, the app moves on immediately; otherwise moving on
                        // waits for the listener below.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            saveAndStart();
                        }

                        // The listener routes every end of the ad flow to saveAndStart, so the
                        // user always reaches ListActivity after the ad.
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {

                                // Skipped while the activity is finishing, so a late load failure
                                // after saveAndStart cannot start ListActivity a second time.
                                if (!isFinishing()) saveAndStart();

                            }

                            @Override
                            public void onAdClosed() {

                               saveAndStart();
                            }
                        });


                    }

                }
            }
        });


    }
    /**
     * Stores the name and resets the local "monete" coin count to 0; ListActivity.loadPreferences
     * reads both keys. finish() removes this screen, so Back from the list does not return to it.
     */
    private void saveAndStart() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConfigureActivity.this);
        SharedPreferences.Editor editor = prefs.edit();


        editor.putString("username", username);
        editor.putInt("monete", 0);

        editor.apply();

        Intent intent = new Intent(ConfigureActivity.this, ListActivity.class);
        startActivity(intent);
        finish();
    }

}
