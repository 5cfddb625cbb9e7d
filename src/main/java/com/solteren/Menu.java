/*
 * Drives the game's main menu screen: it loads the signed-in player's profile and contact list
 * from one POST endpoint, lets the player search, add and remove contacts, send a game request in
 * a chosen category, and answer incoming requests. Every call to server() sends the fields picked
 * by the shared op string and routes the reply by that same string, so callers set op, and where
 * needed to, cat, action or keywords, before calling it. At start the info reply chains a
 * friendsls call that fills three parallel lists, which the nested adapter reads by position. A
 * background RequestPoller repeatedly queues one reusable status request keyed by specop and
 * reacts to accepted, rejected, timed-out or incoming requests; the runnable flag and w end it.
 * Background music and its mute toggle follow the static speaker string.
 */
package com.solteren;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu extends AppCompatActivity {

    TextView name, match, score;
    ImageView profileImg, speakerImg;
    /**
     * Server endpoint; the solteren.url system property overrides the built-in default, and the
     * poller reads the same property into urlw.
     */
    String url = System.getProperty("solteren.url", "https://www.game-server.example/solteren/index.php");
    /**
     * op selects both the parameters server() sends and the branch its reply handler takes; specop
     * does the same for the poller. Both are static, so they keep their last value across Menu
     * instances, which is why onCreate resets them to info. keywords, action, cat and to carry the
     * extra parameter each op needs.
     */
    public static String op = "info", specop = "info", mail, keywords = "my", action = "", cat, to;
    /**
     * Three parallel lists with one entry per listed contact in the same order; the adapter reads
     * them by position, so they are cleared and filled together.
     */
    ArrayList<String> namelist = new ArrayList<String>();
    ArrayList<String> emaillist = new ArrayList<String>();
    ArrayList<String> imglist = new ArrayList<String>();
    /**
     * Receives one MainModel per listed contact on each list load.
     */
    ArrayList<MainModel> mainmodel;
    RecyclerView recyclerView;
    MainAdapter mainAdapter;
    EditText searchField;
    /**
     * Panels of the one screen; the menu layout starts visible and replies and buttons swap the
     * others in and out.
     */
    ConstraintLayout friendsLayout, categoryLayout, loadingLayout, requestLayout, menuLayout, updatelayout;
    /**
     * runnable is written on the main thread and read by the poller thread, hence volatile; once
     * false, the poll loop ends and poll replies are ignored.
     */
    volatile boolean runnable = true, seen = false;
    /**
     * 0 means music plays, 1 means muted; static so the choice carries over when the menu is
     * opened again in the same process.
     */
    public static String speaker = "0";
    MediaPlayer bgmusic;
    /**
     * Compared with the version string from the info reply; any difference shows the update
     * layout.
     */
    String version = "0";
    /**
     * Created by the first server() call and reused by later calls; stopped in onDestroy.
     */
    RequestQueue rQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        name = findViewById(R.id.name);
        match = findViewById(R.id.match);
        score = findViewById(R.id.won);
        profileImg = findViewById(R.id.firendimgs);
        speakerImg = findViewById(R.id.speakerimg);

        // The signed-in account's mail is stored under key 0; if absent, the default 0 is sent as
        // mail.
        SharedPreferences prefs = getSharedPreferences("myloginapp", MODE_PRIVATE);
        mail = prefs.getString("0", "0");
        // Reset here because op and specop are static and may still hold values from an earlier
        // menu session.
        op = "info";
        specop = "info";
        // Starts the info then friendsls chain; Volley delivers the reply on the main thread, so
        // it only runs after onCreate has finished the setup below, including loadingLayout.
        server();

        friendsLayout = findViewById(R.id.friendslayout);
        friendsLayout.setVisibility(View.GONE);
        categoryLayout = findViewById(R.id.categorylayout);
        categoryLayout.setVisibility(View.GONE);
        updatelayout = findViewById(R.id.updatelayout);
        updatelayout.setVisibility(View.GONE);
        requestLayout = findViewById(R.id.requestlayout);
        requestLayout.setVisibility(View.GONE);
        menuLayout = findViewById(R.id.menulayout);
        menuLayout.setVisibility(View.VISIBLE);
        loadingLayout = findViewById(R.id.loadinglayout);

        searchField = findViewById(R.id.searchField);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change sends a request: non-empty text searches, and emptying the
                // field returns to the player's own contacts with op my.
                keywords = searchField.getText().toString();
                if (keywords.length() > 0) {
                    op = "search";
                    server();
                } else {
                    op = "my";
                    server();
                }
            }
        });
        recyclerView = findViewById(R.id.recyclic);

        mainmodel = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Mute state is applied at creation: when speaker is 1 the new player is stopped at once,
        // and speaker() later builds a new player instead of restarting this one.
        bgmusic = MediaPlayer.create(this, R.raw.bgmusic);
        bgmusic.setLooping(true);
        if (speaker.equals("0")) {
            bgmusic.start();
            speakerImg.setImageResource(R.drawable.speaker);
        } else {
            bgmusic.stop();
            speakerImg.setImageResource(R.drawable.mute);
        }
        // Status poller with a 3600 ms pause between polls; it keeps running until runnable goes
        // false or w is -1 at the loop check.
        new Thread(new RequestPoller(3600)).start();
    }


    /**
     * Sends one POST built from the current op and handles the reply by op. Both getParams and the
     * reply branch read op when they run, not when server() is called, so op, to, cat, action and
     * keywords must already hold this call's values, and changing op before the reply arrives
     * changes which branch handles it. Exceptions while building or queueing the request are
     * caught and dropped.
     */
    public void server() {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // Every reply, whatever its op, hides the loading overlay; this is the only
                    // effect a reply to op action has, since no branch below matches it.
                    loadingLayout.setVisibility(View.GONE);
                    // The server answers the literal fail when it cannot return the profile.
                    if (op.compareTo("info") == 0) {
                        if (s.compareTo("fail") == 0) {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "SOME THING WENT WRONG", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(5100);
                            snackbar.show();
                        } else {
                            try {
                                // The profile arrives as a one-element array; name, count, match,
                                // img and version are read from its first object.
                                JSONArray jsonArray = new JSONArray(s);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                name.setText(jsonObject.getString("name"));
                                score.setText(jsonObject.getString("count"));
                                match.setText("Matches " + jsonObject.getString("match"));
                                // The string null means no picture, so the current image is left
                                // as it is.
                                if (jsonObject.getString("img").compareTo("null") != 0) {
                                    Glide.with(Menu.this).load(jsonObject.getString("img")).into(profileImg);
                                }
                                if (jsonObject.getString("version").compareTo(version) != 0) {
                                    updatelayout.setVisibility(View.VISIBLE);
                                }
                                // The contact list loads only after the profile parses; a parse
                                // error stops the chain and leaves the list unloaded.
                                op = "friendsls";
                                server();
                            } catch (Exception e) {
                                Log.d("rrrrrrr", "" + e);
                            }
                        }
                    } else if (op.compareTo("friendsls") == 0 || op.compareTo("my") == 0 || op.compareTo("search") == 0) {
                        // Only the player's own lists (friendsls, my) rebuild frndlist; a search
                        // reply leaves it, so the adapter can still mark which found players are
                        // already contacts.
                        if (op.compareTo("search") != 0)
                            frndlist.clear();
                        // On a fail reply the rows already shown stay in place.
                        if (s.compareTo("fail") != 0) {
                            namelist.clear();
                            emaillist.clear();
                            imglist.clear();
                            recyclerView.setAdapter(null);

                            try {
                                JSONArray jsonArray = new JSONArray(s);
                                // Walks the array from last to first, so rows appear in reverse
                                // server order: [A, B, C] becomes C, B, A. Entries with the
                                // player's own mail are skipped.
                                for (int i = (jsonArray.length() - 1); i >= 0; i--) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject.getString("mail").compareTo(mail) != 0) {
                                        namelist.add(jsonObject.getString("name"));
                                        emaillist.add(jsonObject.getString("mail"));
                                        imglist.add(jsonObject.getString("img"));
                                        MainModel model = new MainModel(jsonObject.getString("mail"));
                                        mainmodel.add(model);
                                        if (op.compareTo("search") != 0)
                                            frndlist.add(jsonObject.getString("mail"));
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("eeee", "" + e);

                            }
                            if (namelist != null) {
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                            }
                            // A new adapter is built on each load; it reads the activity's lists
                            // directly, and the list passed here is the same namelist.
                            mainAdapter = new MainAdapter(Menu.this, namelist);
                            recyclerView.setAdapter(mainAdapter);
                        }
                    } else if (op.compareTo("addfriends") == 0) {
                        // Any reply other than old counts as success.
                        String message = "Contact added successfully";
                        if (s.compareTo("old") == 0) {
                            message = "Contact already exists";
                        }

//creating alertdialog builder
                        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(Menu.this);
//setting alertdialog message
                        alertDialogBuilder1.setMessage(message);
                        alertDialogBuilder1.setCancelable(true);
                        alertDialogBuilder1.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Only the OK button reloads the player's own contacts so
                                        // each row's add or remove icon matches the change;
                                        // cancelling the dialog leaves the list as it was.
                                        op = "my";
                                        server();
                                    }
                                });
//Showing the alert dialog
                        AlertDialog alertDialog1 = alertDialogBuilder1.create();
                        alertDialog1.show();
                    } else if (op.compareTo("deletefriends") == 0) {
                        String message = "Contact deleted successfully";
                        if (s.compareTo("old") == 0) {
                            message = "Cannot abel to delete contacts";
                        }

//creating alertdialog builder
                        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(Menu.this);
//setting alertdialog message
                        alertDialogBuilder1.setMessage(message);
                        alertDialogBuilder1.setCancelable(true);
                        alertDialogBuilder1.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        op = "my";
                                        server();
                                    }
                                });
//Showing the alert dialog
                        AlertDialog alertDialog1 = alertDialogBuilder1.create();
                        alertDialog1.show();
                    } else if (op.compareTo("request") == 0) {
                        // ongoing means the friend is already in a game, so the category picker
                        // closes and the poller returns to plain info polls. Any other reply keeps
                        // the overlay and switches the poller to count polls for the friend held
                        // in to.
                        if (s.compareTo("ongoing") == 0) {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "YOUR FRIEND ALREADY IN PLAYGROUND WITH OTHERS", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(5100);
                            snackbar.show();
                            categoryLayout.setVisibility(View.GONE);
                            friendsLayout.setVisibility(View.VISIBLE);
                            specop = "info";
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "WAITING FOR YOUR FRIEND RESPONSE", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(5100);
                            snackbar.show();
                            loadingLayout.setVisibility(View.VISIBLE);
                            specop = "count";

                        }

                    } else if (op.compareTo("getinfo") == 0) {
                        // getinfo is sent after the poller sees an incoming request; the sender's
                        // name and picture go into the profile views and the accept and cancel
                        // panel is shown.
                        if (s.compareTo("fail") == 0) {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "some thing went wrong", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(5100);
                            snackbar.show();
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray(s);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                name.setText(jsonObject.getString("name"));
                                if (jsonObject.getString("img").compareTo("null") != 0) {
                                    Glide.with(Menu.this).load(jsonObject.getString("img")).into(profileImg);
                                }
                                loadingLayout.setVisibility(View.GONE);
                                requestLayout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    }



                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network failures only show a message; op keeps its value and nothing else is
                    // retried beyond the retry policy.
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "SERVER BUSY PLEASE TRY AGAIN LATER", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(5100);
                    snackbar.show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    // Each op group sends op and mail plus its own extras; an op matching none of
                    // these groups sends an empty parameter map.
                    if (op.compareTo("info") == 0 || op.compareTo("friendsls") == 0 || op.compareTo("my") == 0) {
                        param.put("op", op);
                        param.put("mail", mail);
                    }
                    if (op.compareTo("search") == 0) {
                        param.put("op", op);
                        param.put("mail", mail);
                        param.put("keyowrds", keywords);
                    }
                    if (op.compareTo("addfriends") == 0 || op.compareTo("deletefriends") == 0 || op.compareTo("getinfo") == 0) {
                        param.put("op", op);
                        param.put("mail", mail);
                        param.put("to", to);
                    }
                    if (op.compareTo("action") == 0) {
                        param.put("op", op);
                        param.put("mail", mail);
                        param.put("to", to);
                        param.put("action", action);
                    }
                    if (op.compareTo("request") == 0) {
                        param.put("op", op);
                        param.put("mail", mail);
                        param.put("to", to);
                        param.put("cat", cat);

                    }
                    return param;
                }

            };
            // 30 s timeout per attempt with Volley's default retry count and backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (rQueue == null) rQueue = Volley.newRequestQueue(this);
            rQueue.add(request);


        } catch (Exception c) {

        }
    }

    /**
     * Opens the playground and finishes the menu, so going back from the playground does not
     * return here.
     */
    public void setPlay(View view) {
        startActivity(new Intent(this, Playground.class));
        finish();
    }

    /**
     * Hides the keyboard, empties the rows and gives the list 60 px of top padding before
     * searching; keywords itself is only updated by the text watcher.
     */
    public void search(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        namelist.clear();
        emaillist.clear();
        imglist.clear();
        recyclerView.setAdapter(null);
        recyclerView.setPadding(0, 60, 0, 0);
        op = "search";
        server();

    }

    /**
     * Returns from the category picker to the contact list without sending anything.
     */
    public void cancelCat(View view) {
        categoryLayout.setVisibility(View.GONE);
        friendsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The tapped category view's tag is sent as cat; to was already set by the row's set button.
     */
    public void setCat(View view) {
        cat = view.getTag().toString();
        loadingLayout.setVisibility(View.VISIBLE);
        categoryLayout.setVisibility(View.GONE);
        op = "request";
        server();
    }

    /**
     * Called by the poller once the friend accepts; unlike setPlay it does not finish, because the
     * caller finishes first.
     */
    public void setGround() {
        startActivity(new Intent(this, Playground.class));
    }


    /**
     * Answers an incoming request; to already holds the sender's mail from the poller's getinfo
     * step.
     */
    public void accept(View view) {
        loadingLayout.setVisibility(View.VISIBLE);
        requestLayout.setVisibility(View.GONE);
        action = "accept";
        op = "action";
        server();

    }

    public void cancel(View view) {
        loadingLayout.setVisibility(View.VISIBLE);
        requestLayout.setVisibility(View.GONE);
        action = "cancel";
        op = "action";
        server();
    }

    /**
     * Opens the app's store page in whatever app handles the link.
     */
    public void share(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solteren"));
        startActivity(i);
    }

    public void info(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.game-server.example/solteren/info.php")));
    }

    public void howtoplay(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://youtu.be/GYORyDFmUWY")));
    }


    /**
     * Toggles music. Unmuting always creates a fresh player, because the current one may have been
     * stopped at creation, and a stopped MediaPlayer cannot start again without being prepared.
     */
    public void speaker(View view) {
        if (speaker.equals("0")) {
            bgmusic.pause();
            speaker = "1";
            speakerImg.setImageResource(R.drawable.mute);
        } else {
            bgmusic.release();
            bgmusic = MediaPlayer.create(this, R.raw.bgmusic);
            bgmusic.start();
            speaker = "0";
            speakerImg.setImageResource(R.drawable.speaker);
        }
        Log.d("Speaker", speaker);
    }

    /**
     * Binds one row per entry of namelist, reading name, mail and picture from the activity's
     * parallel lists at the same position.
     */
    public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {
        Context context;
        ArrayList<String> names;

        public MainAdapter(Context context, ArrayList<String> names) {
            this.context = context;
            this.names = names;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friendslist, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                holder.name.setText(namelist.get(position));
                holder.email.setText(emaillist.get(position));
                Glide.with(Menu.this)
                        .load(imglist.get(position)).into(holder.imgl);
                try {
                    // A mail already in frndlist gets the cancel icon and the tag remove, any
                    // other mail gets add; the tag, not the icon, decides what a click sends.
                    if (frndlist.indexOf(emaillist.get(position)) < 0) {
                        holder.actionBtn.setImageResource(R.drawable.add);
                        holder.actionBtn.setTag("add");
                    } else {
                        holder.actionBtn.setImageResource(R.drawable.cancel);
                        holder.actionBtn.setTag("remove");
                    }
                } catch (Exception e) {
                    // If the frndlist check throws, the row's name text is replaced with add.
                    holder.name.setText("add");
                }
                holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // to is read from emaillist when the button is tapped, using the position
                        // the row was bound with.
                        loadingLayout.setVisibility(View.VISIBLE);
                        if (holder.actionBtn.getTag().toString().compareTo("add") == 0) {
                            op = "addfriends";
                        } else
                            op = "deletefriends";
                        to = emaillist.get(position);
                        server();
                    }
                });
                // The set button starts the game-request flow: it stores the friend's mail in to,
                // swaps to the category picker and refreshes the contact list.
                holder.set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        friendsLayout.setVisibility(View.GONE);
                        categoryLayout.setVisibility(View.VISIBLE);
                        to = emaillist.get(position);
                        op = "my";
                        server();
                    }
                });
            } catch (Exception e) {
                Log.d("eeee", "" + e);

            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the activity's namelist rather than the names field.
            return namelist.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, email;
            ImageView imgl;
            ImageView actionBtn;
            View set;

            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.friendsname);
                email = itemView.findViewById(R.id.friendsemail);
                imgl = itemView.findViewById(R.id.firendimgs);
                actionBtn = itemView.findViewById(R.id.friendsbtn);
                set = itemView.findViewById(R.id.set);
            }
        }
    }

    /**
     * Holds one contact mail; each list load appends one per listed contact to mainmodel.
     */
    public class MainModel {
        String mail;

        public MainModel(String mail) {
            this.mail = mail;

        }
    }

    /**
     * Stops the poller: the loop checks both w and runnable, and with runnable false any pending
     * poll replies are also ignored.
     */
    public void rnnn(View view) {
        w = -1;
        runnable = false;
    }

    /**
     * Back asks for confirmation instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onDestroy() {
        // Clears runnable first so the poller thread leaves its loop and stops its own queue; then
        // releases the music and stops the main queue.
        runnable = false;
        bgmusic.release();
        rQueue.stop();
        super.onDestroy();
    }

    public void exitgame(View view) {
        exit();
    }

    public void exit() {
//creating alertdialog builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Menu.this);
//setting alertdialog message
        alertDialogBuilder.setMessage("ARE YOU SURE YOU WANT TO EXIT GAME");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes stops the music and finishes; the poller keeps running until
                        // onDestroy clears runnable.
                        bgmusic.stop();
                        finish();

                    }
                });
        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
//Showing the alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Mails of the player's contacts from the last non-search list load; each row checks it to
     * choose add or remove.
     */
    ArrayList<String> frndlist = new ArrayList<String>();
    /**
     * Loop counter for RequestPoller, written by the poller thread and by rnnn, hence volatile.
     */
    volatile int w;
    final String urlw = System.getProperty("solteren.url", "https://www.game-server.example/solteren/index.php");
    // Polls the state of incoming and outgoing game requests
    final StringRequest requestw = new StringRequest(Request.Method.POST, urlw, new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            if (runnable) {
                Log.d("ThreadE", s + "p");
                // Replies are handled whether the poller is idle (info) or waiting on a sent
                // request (count).
                if (specop.compareTo("info") == 0 || specop.compareTo("count") == 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        Log.d("ThreadE", jsonObject.getString("request"));
                        // Returns to idle when a sent request timed out with a count of at least
                        // 1600, was rejected, or the request field is a single space. Example:
                        // count 1600 with timeout hides the overlay and sets specop back to info,
                        // while count 1599 with timeout keeps waiting. A non-numeric count throws,
                        // and the exception is caught and logged below.
                        if ((Integer.parseInt(jsonObject.getString("count")) >= 1600 && jsonObject.getString("request").compareTo("timeout") == 0) || jsonObject.getString("request").compareTo("reject") == 0 || jsonObject.getString("request").compareTo(" ") == 0) {
                            loadingLayout.setVisibility(View.GONE);
                            seen = false;
                            specop = "info";
                        }
                        // Accepted: stops polling, finishes the menu and opens the playground.
                        if (jsonObject.getString("request").compareTo("accept") == 0) {
                            runnable = false;
                            finish();
                            setGround();
                        }
                        // who him with placed means another player has sent this one a request;
                        // their mail goes into to, and a getinfo call loads their profile for the
                        // accept and cancel panel.
                        if (jsonObject.getString("who").compareTo("him") == 0 && jsonObject.getString("request").compareTo("placed") == 0) {
                            seen = true;
                            if (seen) {
                                to = jsonObject.getString("mail");
                                seen = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                op = "getinfo";
                                server();
                            }
                        }

                    } catch (Exception e) {
                        Log.d("eeee", "" + e);

                    }
                }
            }
        }
    }, new Response.ErrorListener() {
        // Poll failures are ignored; the next pass sends the request again.
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }
    }) {
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // specop info sends only mail, while count also sends to, the friend being waited on;
            // the map stays empty once runnable is false.
            Map<String, String> param = new HashMap<>();
            if (runnable) {
                if (specop.compareTo("info") == 0) {
                    param.put("op", specop);
                    param.put("mail", mail);
                }
                if (specop.compareTo("count") == 0) {
                    param.put("op", specop);
                    param.put("mail", mail);
                    param.put("to", to);
                }
            }
            return param;
        }

    };

    /**
     * Loop run on its own thread: each pass posts a main-thread task that adds requestw to a queue
     * owned by this loop, then sleeps millis milliseconds.
     */
    class RequestPoller implements Runnable {
        int millis;

        RequestPoller(int ms) {
            millis = ms;
        }

        @Override
        public void run() {
            DefaultRetryPolicy policy = new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            requestw.setRetryPolicy(policy);
            RequestQueue rQueuew = Volley.newRequestQueue(Menu.this);
            // Each pass sets w to 1 and the update raises it to 2, so the counter never grows; the
            // loop ends when runnable is false, or when w is -1 at the check.
            for (w = 0; w != -1 && runnable; w++) {
                if (runnable) {
                    Log.d("ThreadE", String.valueOf(w));
                    w = 1;
                    try {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        requestw.setShouldCache(false);
                                        // 20 s per attempt and up to 20 retries for each poll, set
                                        // again on every pass.
                                        requestw.setRetryPolicy(new DefaultRetryPolicy(20000, 20, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                        rQueuew.add(requestw);

                                    }
                                });

                    } catch (Exception c) {

                    }
                }
                try {
                    // 3600 ms as passed from onCreate, so polls go out about every 3.6 s plus
                    // request time.
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Stops the poller's own queue once the loop has ended.
            rQueuew.stop();
        }
    }


}
