/*
 * Runs a drag-the-rat game screen in which the player drags one image around while a cat image
 * wanders and sometimes chases it. On start it posts an "info" request, and a good reply loads the
 * stored count and match values and starts a GameLoop thread. That thread posts a tick to the main
 * thread about every 5 ms while the shared runnable flag is true. Each tick moves the cat,
 * advances the countdown and checks whether the rat touches the food, the gift or the cat. Game
 * over clears runnable, sets op to "end" and posts the result, and that reply shows the game-over
 * layout.
 */
package com.solteren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that is also the touch listener for the rat image; all game state is in its fields,
 * read by the GameLoop thread and by the ticks it posts to the main thread.
 */
public class Playground extends AppCompatActivity implements View.OnTouchListener {
    private  ViewGroup mRootLayout;
    private ImageView catImg;
    private ImageView statusMainImg;
    private ImageView statusSubImg;
    private ImageView mImageView;
    private ImageView gift;
    private ImageView freezerImg;
    /**
     * Created in onCreate, played only when speaker is 0, and all released in ok.
     */
    MediaPlayer endmusic,timemusic,catmusic,foodmusic,bgmusic;
    private int _xDelta;
    private int _yDelta;
    /**
     * Gate for the game: ticks are posted and run only while it is true.
     */
    boolean runnable=true;
    boolean giftDes=false;
    /**
     * True while the cat is travelling toward (catX, catY); resetC picks a new target only when it
     * is false.
     */
    boolean catRelace=false;
    /**
     * Set by the first drag event after the press; the countdown in timer() runs only once it is
     * true.
     */
    boolean start=false;
    /**
     * Measured in a post after layout, so they are 0 until the first layout pass ends; isOut
     * compares the view's edges against them.
     */
    int windowheight,windowwidth;
    ConstraintLayout loadingLayout;
    /**
     * Server endpoint, taken from a system property when one is set, otherwise the default shown.
     */
    String url=System.getProperty("solteren.url", "https://game-server.example/solteren/index.php");
    int w = 0;
    /**
     * Tick counter from 0 to 1000; it starts at 1000 so the very first tick goes to the else
     * branch of timer(), which places the gift and the food and resets it to 0.
     */
    int timner=1000;
    String  specop="ongoing";
    String cat="cat";
    String cat_Life="0";
    String rat_Life="0";
    ConstraintLayout statusLayout,gameoverLayout;
    TextView scoreText,timer,ratL,endscore;
    /**
     * Either "info" or "end"; it decides both the request parameters and how the reply is handled.
     */
    String op="info";
    float cx=0.02F,cy=0.02F;
    String mail;
    int score=0;
    /**
     * Rat lives: cat contact takes one, gift "1" adds two, gift "4" takes one, and any tick that
     * finds it at or below 0 calls gameOver.
     */
    int ratLife=11;
    int catche=0,eated=0;
    /**
     * Countdown shown as the life timer; it drops by one every 100 ticks once the game has
     * started, and gift "0" adds 50.
     */
    int clock=100;
    int giftClock=0;
    /**
     * Ticks left before the status images are hidden; when it reaches 0 each tick calls
     * setImgStatus.
     */
    int statusClock=0;
    int descGift=0;
    /**
     * Ticks left in the cat freeze set by gift "3"; while it is above 0 the cat does not move and
     * resetC does nothing.
     */
    int freezeClock=0;
    /**
     * Current target of the cat, in the same coordinates as catImg.getX()/getY().
     */
    int catX=0;
    int catY=0;
    /**
     * Number of random cat trips since the cat last headed for the rat.
     */
    int catrat=0;
    /**
     * Rat position recorded at the previous resetC, used to detect a rat that has not moved.
     */
    float ratTempX=0,ratTempY=0;
    /**
     * Loaded from the "info" reply; at game over srCount is raised to the score if the score is
     * higher, then sent as "score", while srMatch+1 is sent as "match".
     */
    int srCount=0;
    int srMatch=0;
    /**
     * Parsed once when the activity object is built; 0 means sound is played.
     */
    int speaker=Integer.parseInt(Menu.speaker);
    /**
     * Created lazily by server and reused for every request; onDestroy stops it.
     */
    RequestQueue mRequestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playground);
        // Player mail is read from key "0" of the "myloginapp" preferences, with "0" as the
        // default.
        SharedPreferences prefs = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        mail= prefs.getString("0","0");

        endmusic=MediaPlayer.create(this,R.raw.endsound);
        bgmusic=MediaPlayer.create(this,R.raw.bgmusic);
        catmusic=MediaPlayer.create(this,R.raw.rat);
        foodmusic=MediaPlayer.create(this,R.raw.capturedsound);
        timemusic=MediaPlayer.create(this,R.raw.timer);
        // Background music starts and loops only when sound is on.
        if(speaker==0) {
            bgmusic.start();
            bgmusic.setLooping(true);
        }
        scoreText=findViewById(R.id.score);
        timer=findViewById(R.id.timer);
        ratL=findViewById(R.id.ratlife);
        endscore=findViewById(R.id.endscore);
        mRootLayout = findViewById(R.id.root);
         mRootLayout.getScaleX();
         mRootLayout.getY();

        statusLayout=findViewById(R.id.statuslayout);
        gameoverLayout=findViewById(R.id.gameoverlayout);
        gameoverLayout.setVisibility(View.GONE);
        mImageView = mRootLayout.findViewById(R.id.im_move_zoom_rotate);
        catImg=findViewById(R.id.catimg);
        statusMainImg=findViewById(R.id.statusmainimg);
        statusMainImg.setVisibility(View.GONE);
        statusSubImg=findViewById(R.id.statussubimg);
        statusSubImg.setVisibility(View.GONE);
        gift=findViewById(R.id.gift);
        // Tag "start" means the item can still be collected or touched; the status methods switch
        // it to "stop" on first contact.
        gift.setTag("start");
        catImg.setTag("start");
        freezerImg=findViewById(R.id.freezer);
        freezerImg.setTag("start");
        // Only the rat image is draggable; everything else is moved by the ticks.
        mImageView.setOnTouchListener(this);
        loadingLayout=findViewById(R.id.loadinglayout);
        // Width and height are 0 before layout, so they are read in a runnable posted to the view,
        // which runs after the first layout pass.
        mRootLayout.post(new Runnable() {
            @Override
            public void run() {
                windowwidth= mRootLayout.getWidth();
                windowheight= mRootLayout.getHeight();

            }
        });

         op="info";

        // No GameLoop exists until this "info" request gets a good reply.
        server();
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates are used, so the grab offset below turns them into margins
        // relative to the parent.
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();

        if (isOut(view)) {
            if (!isOutReported) {
                isOutReported = true;
            }
        }
        else {
            isOutReported = false;
        }

        switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
            case MotionEvent.ACTION_DOWN:
                // Stores the offset from the finger to the view's top-left corner. For example, a
                // touch at X=300 on a view whose left is 250 gives _xDelta 50, and a later move to
                // 420 sets leftMargin to 370, so the grab point stays under the finger.
                _xDelta = X - view.getLeft();
                _yDelta = Y - view.getTop();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_MOVE:
                // Any event after the press, including the release, starts the countdown.
                start=true;
                // The cast requires the rat image's parent to be a RelativeLayout; other layout
                // params would throw here.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

                // The centering rules must be cleared, otherwise RelativeLayout keeps centering
                // the view and the margins set below would not move it; removeRule needs API 17,
                // so older versions clear them with addRule(..., 0).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                }

                layoutParams.leftMargin = X - _xDelta;
                layoutParams.topMargin = Y - _yDelta;
                Log.d("xzc",String.valueOf(_xDelta));
                view.setLayoutParams(layoutParams);
                break;
        }
        // Returning true consumes the whole gesture, which keeps the move and up events coming to
        // this listener.
        return true;
    }
    private boolean isOutReported=false;
    /**
     * Reports whether the view sticks out past a window edge by ten times its own size. For a 50
     * px wide view in a 1080 px window, it is out once its left is at or below -500 or its right
     * is above 1580.
     */
    private boolean isOut(View view) {
        boolean out = false;

        // allowed overshoot: ten times the view's size
        int accessSpaceX = (int)(view.getWidth()  * 10f);
        int accessSpaceY = (int)(view.getHeight() * 10f);


        float leftBorder   = -view.getLeft();
        float rightBorder  = view.getRight()  - windowwidth;
        float topBorder    = -view.getTop();
        float bottomBorder = view.getBottom() - windowheight;

        if (leftBorder       >= accessSpaceX) {
            out = true;
        }
        else if (rightBorder  > accessSpaceX) {
            out = true;
        }
        else if (topBorder    >= accessSpaceY) {
            out = true;
        }
        else if (bottomBorder > accessSpaceY) {
            out = true;
        }
        else {
            out = false;
        }

        return out;
    }

    /**
     * Builds a POST request whose parameters and reply handling both depend on op at the moment
     * they run, so op must be set before this call.
     */
    public void server() {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The loading layout is hidden on every server reply, including "fail".
                    loadingLayout.setVisibility(View.GONE);
                    if(op.compareTo("end")==0) {
                        if (response.compareTo("fail") == 0) {
                            Snackbar snackbar=Snackbar.make(findViewById(android.R.id.content),"SOME THING WENT WRONG",Snackbar.LENGTH_LONG);
                            snackbar.setDuration(5100);
                            snackbar.show();
                        } else {
                            // A good "end" reply stops the music, plays the end sound when sound
                            // is on and shows the game-over layout.
                            bgmusic.stop();
                            timemusic.stop();
                            if(speaker==0) {
                                endmusic.start();
                            }
                            gameoverLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if(op.compareTo("info")==0) {
                        if (response.compareTo("fail") == 0) {
                            Snackbar snackbar=Snackbar.make(findViewById(android.R.id.content),"SOME THING WENT WRONG",Snackbar.LENGTH_LONG);
                            snackbar.setDuration(5100);
                            snackbar.show();
                        } else {
                            try{
                                Toast.makeText(getApplicationContext(),"DRAG THE RAT TO START THE GAME",Toast.LENGTH_LONG).show();
                                // The start-up reply is a JSON array whose first object holds
                                // "count" and "match" as strings of integers; a parse failure
                                // leaves the game without a tick thread and shows the failure.
                                JSONArray array=new JSONArray(response);
                                JSONObject object=array.getJSONObject(0);
                                // Either parseInt may throw, which lands in the catch below and
                                // starts no loop.
                                srCount=Integer.parseInt(object.getString("count"));
                                srMatch=Integer.parseInt(object.getString("match"));
                                GameLoop loop=new GameLoop(1000);
                                // The first cat target and the first food position are set before
                                // the thread starts ticking.
                                loop.resetC();
                                loop.resetF();
                                // Each good "info" reply starts a new thread.
                                new Thread(loop).start();

                            }catch (Exception e){
                                Snackbar snackbar=Snackbar.make(findViewById(android.R.id.content),"SOME THING WENT WRONG",Snackbar.LENGTH_LONG);
                                snackbar.setDuration(5100);
                                snackbar.show();
                            }

                        }

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Snackbar snackbar=Snackbar.make(findViewById(android.R.id.content),"SERVER BUSY PLEASE TRY AGAIN LATER",Snackbar.LENGTH_LONG);
                    snackbar.setDuration(5100);
                    snackbar.show();

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> parameters = new HashMap<String, String>();
                    if(op.compareTo("end")==0){
                        parameters.put("op", op);
                        parameters.put("mail", mail);
                        parameters.put("score", String.valueOf(srCount));
                        parameters.put("match", String.valueOf(srMatch+1));
                    }
                    if(op.compareTo("info")==0){
                        parameters.put("op",op);
                        parameters.put("mail", mail);
                    }

                    return parameters;
                }
            };
            // A 30 second timeout with Volley's default retry count and backoff.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if(mRequestQueue==null) mRequestQueue = Volley.newRequestQueue(this);
            mRequestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }
    /**
     * Game loop: run() sleeps on a background thread and posts ticks to the main thread, and every
     * other method here is called on the main thread, from a tick, from server or from the back
     * dialog.
     */
    class GameLoop implements Runnable{
        int seconds = 0;
        GameLoop(int secs) {
            seconds = secs;
        }
        @Override
        public void run() {
            // The loop exits when w is -1 or the activity is destroyed; w is set to 1 on each running
            // tick and incremented after each sleep, so nothing here ever makes it -1.
            w = 0;
            while (true) {
                if (w == -1 || isDestroyed()) {
                    break;
                }
                // While runnable is false the thread keeps sleeping and counting but posts no
                // ticks, and ticks already posted do nothing, which is how pause, the back dialog
                // and game over freeze the game without ending the thread.
                if(runnable==true) {
                    Log.d("ThreadE", String.valueOf(w));
                    // w is set to 1 on a running tick and goes up by one after each sleep, so it
                    // only counts ticks since the last one posted.
                    w=1;
                    try {
                        // Views may only be changed on the main thread, so all tick work is posted
                        // to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // runnable may have been cleared between posting and running, so
                                // the tick checks it again.
                                if(runnable==false) return;
                                int x=(int)catImg.getX();
                                int y=(int)catImg.getY();
                                // The cat steps at most one pixel per axis per tick toward (catX,
                                // catY), and not at all while frozen (freezeClock above zero), so a
                                // target 200 px away takes at least 200 ticks.
                                if(catRelace==true && freezeClock==0){
                                    if(x!=catX){
                                      if(x>catX){
                                          x--;
                                      }
                                      else{
                                          x++;
                                      }
                                    }
                                    if(y!=catY){
                                        if(y>catY){
                                            y--;
                                        }
                                        else{
                                            y++;
                                        }
                                    }
                                }
                                // The position is written back on every tick, even when the cat
                                // did not move.
                                catImg.setY(y);
                                catImg.setX(x);
                                // Reaching the target ends the trip and lets resetC pick the next
                                // one; if resetC does nothing because the cat is frozen, the cat
                                // stays at the target.
                                if(y==catY && x==catX){
                                    catRelace=false;

                                    resetC();
                                }
                                else
                                    catRelace=true;
                                // A tick that sees lives at or below 0 calls gameOver, which
                                // clears runnable so later ticks stop.
                                if(ratLife<=0){
                                    gameOver();
                                }
                                if(statusClock!=0)
                                    statusClock--;
                                else
                                    setImgStatus();
                                if(freezeClock!=0)freezeClock--;
                                // Order of checks on each tick: countdown, then food, then gift,
                                // then cat contact.
                                timer();
                                foodStatus();
                                giftStatus();
                                ratStatus();
                            }
                        });
                    }
                    catch (Exception er){

                    }

                }
                /* one game tick every 5 ms */
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                w++;
            }
        }
        /**
         * Contact means the cat's and the rat's top-left corners are within 150 px on both axes.
         * For example, a cat at (400,600) and a rat at (300,700) differ by 100 and -100, so they
         * touch.
         */
        public void ratStatus(){
            if (catImg.getY() - mImageView.getY() <= 150 && catImg.getY() - mImageView.getY() >= -150) {
                if (catImg.getX() - mImageView.getX() <= 150 && catImg.getX() - mImageView.getX() >= -150) {
                    // The "stop" tag limits a cat contact to one lost life per cat trip; resetC
                    // sets the tag back to "start".
                    if (catImg.getTag().toString().compareTo("stop") != 0) {
                        statusClock = 1000;
                        statusMainImg.setImageResource(R.drawable.cat);
                        statusSubImg.setImageResource(R.drawable.rat);
                        statusSubImg.setVisibility(View.VISIBLE);
                        statusMainImg.setVisibility(View.VISIBLE);
                        catImg.setTag("stop");
                        ratLife--;
                        ratL.setText(String.valueOf(ratLife));
                        if (speaker == 0) {
                            catmusic.start();
                        }
                    }
                    // While the cat is frozen, every tick of contact calls resetF, which places
                    // the food somewhere new.
                    if (freezeClock != 0)
                        resetF();
                }
            }
        }
        /**
         * Collects the gift when it is within 150 px of the rat on both axes, applying the effect
         * chosen by its tag ("0" to "4" from setGift).
         */
        public void giftStatus(){
            if (gift.getY() - mImageView.getY() <= 150 && gift.getY() - mImageView.getY() >= -150) {
                if (gift.getX() - mImageView.getX() <= 150 && gift.getX() - mImageView.getX() >= -150) {
                    if (gift.getTag().toString().compareTo("stop") != 0) {
                        // The collected gift is moved far off to the right so that later range
                        // checks do not match it again.
                        gift.setX(90000);
                        statusClock = 5;
                        statusMainImg.setVisibility(View.VISIBLE);
                        statusSubImg.setVisibility(View.GONE);
                        if (gift.getTag().toString().compareTo("0") == 0) {
                            clock += 50;
                            statusMainImg.setImageResource(R.drawable.clock);
                        }
                        if (gift.getTag().toString().compareTo("1") == 0) {
                            score += 10;
                            ratLife += 2;
                            statusMainImg.setImageResource(R.drawable.heart);
                        }
                        if (gift.getTag().toString().compareTo("3") == 0) {
                            freezeClock = 1000;
                            statusMainImg.setImageResource(R.drawable.freezcat);
                            catImg.setImageResource(R.drawable.freezcat);
                            resetF();
                        }
                        if (gift.getTag().toString().compareTo("4") == 0) {
                            statusMainImg.setImageResource(R.drawable.mousemachine);
                            ratLife--;
                            ratL.setText(String.valueOf(ratLife));
                        }
                        // The status image stays up for 1000 ticks.
                        statusClock = 1000;
                        gift.setTag("start");
                        gift.setVisibility(View.GONE);
                    }
                }
            }
        }
        /**
         * Eating the food adds one point per placement; the "stop" tag blocks further points until
         * resetF tags it "start" again.
         */
        public void foodStatus(){
            if (freezerImg.getY() - mImageView.getY() <= 150 && freezerImg.getY() - mImageView.getY() >= -150) {
                if (freezerImg.getX() - mImageView.getX() <= 150 && freezerImg.getX() - mImageView.getX() >= -150) {
                    if (freezerImg.getTag().toString().compareTo("stop") != 0) {
                        score=score+1;
                        statusClock = 5;
                        statusClock=1000;
                        statusSubImg.setVisibility(View.VISIBLE);
                        statusMainImg.setVisibility(View.VISIBLE);
                        statusMainImg.setImageResource(R.drawable.rat);
                        statusSubImg.setImageResource(R.drawable.cake);
                        if(speaker==0) {
                            foodmusic.start();
                        }
                    }
                    // The score text and the eaten image are refreshed on every tick the rat stays
                    // on the food.
                    scoreText.setText(String.valueOf(score));
                    freezerImg.setImageResource(R.drawable.cake);
                    freezerImg.setTag("stop");
                }
            }
        }
        public void timer(){
            if(timner<1000) {
                timner++;
                if(start==true) {
                    // The countdown drops by one every 100 ticks, so from timner 0 to 999 the
                    // clock loses 9 or 10.
                    if(timner%100==0) {
                        clock--;
                        // From 30 down the timer text alternates red and blue on each step and the
                        // warning sound, when the sound is on, is restarted whenever it has stopped.
                        if (clock <= 30) {
                            if (clock % 2 == 0) timer.setTextColor(Color.RED);
                            else timer.setTextColor(Color.BLUE);
                            if (speaker == 0 && timemusic.isPlaying() == false) timemusic.start();
                        }
                    }
                    // Checked on every tick, not only on a step; gameOver clears runnable, so the
                    // ticks already posted stop before reaching it again.
                    if (clock == 0) {
                        gameOver();
                    }
                }
                // The text is refreshed on every tick, even before the game has started.
                timer.setText("Life timer : " + String.valueOf(clock));

            }
            else {
                // Every 1000 ticks a gift may be placed and the food moves to a new spot, whether
                // or not it was eaten.
                setGift();
                timner=0;
                resetF();

            }
        }
        public void setImgStatus(){
            statusSubImg.setVisibility(View.GONE);
            statusMainImg.setVisibility(View.GONE);

        }
        /**
         * Ends the game: it shows the loading layout until the server replies, stops the music,
         * stops the ticks, keeps the best score in srCount and sends the "end" request.
         */
        public void gameOver(){
            loadingLayout.setVisibility(View.VISIBLE);
            endscore.setText("YOUR SCORE "+String.valueOf(score)+" ");
            bgmusic.stop();
            timemusic.stop();
            runnable=false;
            Log.d("Match", String.valueOf(srMatch));
            // srCount keeps the higher of the server value and this game's score; for example,
            // server 12 and score 9 send 12.
            if(srCount<=score){
                srCount=score;
            }
            op="end";
            server();

        }
        /**
         * Draws a number from 0 to 14, and only values below 5 (one draw in three) place a gift,
         * whose tag then records its kind; for example, a draw of 7 places nothing this cycle.
         */
        public void setGift(){
            int x=new Random().nextInt(500);
            int y=new Random().nextInt(900);
            descGift=new Random().nextInt(15);
            if(descGift<5) {
                gift.setTag(String.valueOf(descGift));
                gift.setVisibility(View.VISIBLE);
                giftDes = true;
                giftClock = 1000;
                // A gift lands at x from 0 to 499 and y from 0 to 899.
                gift.setX(x);
                gift.setY(y);
            }
        }

        /**
         * Makes the food collectable again at a random spot with x from 0 to 499 and y from 0 to
         * 899, and resets the rat image's scale to 1.
         */
        public void resetF(){
            freezerImg.setTag("start");
            freezerImg.setImageResource(R.drawable.minibar);
            mImageView.setScaleX(1f);
            mImageView.setScaleY(1f);
            int x=new Random().nextInt(500);
            int y=new Random().nextInt(900);
            freezerImg.setX(x);
            freezerImg.setY(y);
        }
        /**
         * Picks the next cat target, only when the cat is not frozen and not already travelling.
         */
        public void resetC(){
            if(freezeClock==0) {
                if (catRelace == false) {
                    // the rat stayed put: after a few random moves the cat heads straight for it
                    if(ratTempX==mImageView.getX()&&ratTempY==mImageView.getY() && ratTempX!=0 && catrat>=4) {
                        catX = (int)ratTempX;
                        catY = (int) ratTempY;
                        catrat=0;
                    }
                    else {
                        catrat++;
                        // A random target has x from 10 to 309 and y from 350 to 849.
                        catX = new Random().nextInt(300)+10;
                        catY = new Random().nextInt(500)+350;
                    }

                    // Restores the normal cat image after a freeze and clears the "stop" tag, so
                    // the next contact costs a life again.
                    catImg.setImageResource(R.drawable.cat);
                    catImg.setTag("start");

                    catRelace = true;


                    // Records where the rat is now, for the next pick to compare against.
                    ratTempX = mImageView.getX();
                    ratTempY = mImageView.getY();
                }
            }
        }

    }
    @Override
    protected void onPause() {
        // Clearing runnable only stops posting ticks; onResume sets it again unless the game is
        // over (op "end").
        runnable=false;
        super.onPause();
    }
    @Override
    protected void onResume() {
        // Ticks resume after a pause unless the game has already ended.
        runnable=op.compareTo("end")!=0;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Ticks stop while the dialog is shown; "No" cancels it, and the cancel listener restarts
        // them unless the game is over.
        runnable=false;
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("ARE YOU SURE YOU WANT TO EXIT GAME");
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // GameLoop is an inner class, so a fresh instance's gameOver acts on this
                        // activity's shared fields exactly as the running one's would.
                        GameLoop loop=new GameLoop(1);
                        loop.gameOver();
                    }
                });
        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder1.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        runnable=op.compareTo("end")!=0;
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
    @Override
    protected void onDestroy() {
        // Clearing runnable stops the ticks, and the loop thread also exits once isDestroyed is
        // true.
        runnable=false;
        // Stops the request queue that server created.
        mRequestQueue.stop();
        super.onDestroy();
    }
    /**
     * Click handler that leaves the game: it stops and releases all five players, so none can be
     * used afterwards, then finishes this activity and opens Menu.
     */
    public void ok(View view) {
        bgmusic.stop();
        timemusic.stop();
        endmusic.release();
        timemusic.release();
        catmusic.release();
        foodmusic.release();
        bgmusic.release();
        finish();
        startActivity(new Intent(this,Menu.class));
    }
}
