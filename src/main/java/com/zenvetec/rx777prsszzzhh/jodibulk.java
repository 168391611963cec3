/*
 * Runs a bulk jodi bidding screen: the user types an amount once, and each two-digit entry in the
 * second field then becomes a bid row at that amount. Each bid is drawn twice, once with a delete
 * icon in one list and once plain in a summary list, and the two are added and removed together.
 * The bid data lives in two parallel comma-terminated strings plus a running count and total, and
 * the header counters and the remaining-wallet figure are redrawn from these on every change.
 * Submitting checks the total against stored minimum and maximum bids and the open time, then
 * posts the lists through Retrofit and returns to the main screen on success.
 */
package com.zenvetec.rx777prsszzzhh;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.zenvetec.rx777prsszzzhh.api.RetrofitClient;
import com.zenvetec.rx777prsszzzhh.api.api;
import com.zenvetec.rx777prsszzzhh.model.GameResultResponse;
import com.zenvetec.rx777prsszzzhh.model.GameResultSendData;
import com.zenvetec.rx777prsszzzhh.storage.ShareprefManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class jodibulk extends AppCompatActivity {
    TextView point,pointt,bidd,totalbidd,totalpointt,pana;
    LinearLayout parentLayout1,parentLayout;
    RelativeLayout relativeLayout,progress,loco3;
    AppCompatButton runsButton;
    TextInputEditText text1,text2;
    TextToSpeech textToSpeech;
    /**
     * Filled from intent extras in onCreate. opentime drives both the countdown and the
     * submit-time check, and game and gamenames are sent with the bid.
     */
    String opentime,closetime,gamenames,game;
    Spinner outputt;
    Editable editableText;
    /**
     * Running number of bid rows and the sum of their points. addPanaRow raises them and each
     * row's delete handler lowers them, so they follow the rows on screen.
     */
    int totalCombinationsCount = 0,totalPoints = 0;
    /**
     * values and amountss hold the jodis and their points as parallel lists, each entry followed
     * by a comma, e.g. "12,45," and "10,20,". Entry i of one belongs to entry i of the other.
     * startliness stays empty unless the starlines extra is "yes".
     */
    String  values = "",panaText,pointsText,amountss = "",startliness = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodibulk);
        // The caller supplies these extras. opentime and closetime are expected as HH:mm text
        // because both are parsed with that pattern below.
        opentime = getIntent().getStringExtra ("opentime");
        closetime = getIntent().getStringExtra ("closetime");
       game = getIntent().getStringExtra ("game");
       gamenames = getIntent().getStringExtra ("gamename");
        TextView timerTextView = findViewById(R.id.timer1);
        progress = findViewById(R.id.progress);
        text1 = findViewById(R.id.edittext1);
        text2 = findViewById(R.id.edittext2);
        parentLayout = findViewById(R.id.parent_layout);
        parentLayout1 = findViewById(R.id.parent_layout1);
        relativeLayout = findViewById(R.id.visible1);
        totalbidd = findViewById(R.id.totalbid);
        totalpointt = findViewById(R.id.totalpoint);
        runsButton = findViewById(R.id.submitted);
        bidd = findViewById(R.id.bid);
        loco3 = findViewById(R.id.loco3);
        point = findViewById(R.id.points);
        TextView gName = findViewById(R.id.gnaam);
        gName.setText(gamenames);
        TextView name = findViewById(R.id.namee);
        name.setText(gamenames);
        // isEmpty covers both a missing extra and an empty one, so equals is reached only with
        // real text. Any value other than "yes" leaves startliness empty.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("starlines"))){
            if (getIntent().getStringExtra("starlines").equals("yes")){
                startliness = "starline";
            }
        }

        // ====================Tts ==================
        textToSpeech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                textToSpeech.setLanguage(Locale.UK);
            }
        });


        // The countdown targets opentime, the same cutoff that isWithinBiddingTime enforces on
        // submit.
        setupCountdownTimer(opentime, timerTextView);
        setupUIInteractions();

    }
    /**
     * Both times are parsed with the HH:mm pattern, so they land on the same reference day and
     * their difference is just the time left until open. For example, open 15:30 and now 14:05
     * gives 85 minutes, or 5,100,000 ms, shown first as 01:25:00. The current seconds are dropped,
     * so the count starts from a whole minute.
     */
    private void setupCountdownTimer(String time, TextView countdownTextView) {
        final Calendar calendar = Calendar.getInstance();
        final String h = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        final String m = String.valueOf(calendar.get(Calendar.MINUTE));
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date d1 = sdf.parse(time);
            Date d2 = sdf.parse(h + ":" + m);
            long openMilliSec = d1.getTime();
            long currentMilliSec = d2.getTime();
            long diffMilliSec = openMilliSec - currentMilliSec;
            // Ticks every second with the remaining time. onFinish hides the view once the count
            // reaches zero.
            new CountDownTimer(diffMilliSec, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Hours are not wrapped. Minutes and seconds take the remainder of 60, so each
                    // stays in 0 to 59.
                    String sDuration = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                    countdownTextView.setText("लास्ट टाइम : " + sDuration);
                    countdownTextView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onFinish() {
                    countdownTextView.setText("00:00:00 ! ");
                    countdownTextView.setVisibility(View.GONE);
                }
            }.start();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Submit starts disabled and is enabled only after a row is accepted. The clear button and
     * runs switch between the same two panels.
     */
    private void setupUIInteractions() {
        runsButton.setEnabled(false);
        findViewById(R.id.clear).setOnClickListener(v -> {
            relativeLayout.setVisibility(View.GONE);
            loco3.setVisibility(View.VISIBLE);
        });
        text2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // A bid row is added as soon as exactly two characters are typed. Clearing the
                // field with setText re-enters this method with empty text, which this length
                // check ignores.
                if (s.length() == 2) {
                    panaText = s.toString();
                    // The amount is read from the first field on each entry, and that field is not
                    // cleared, so one amount serves many jodis in a row.
                    pointsText = text1.getText().toString();
                    if (TextUtils.isEmpty(pointsText)||pointsText.equals("0")){
                        Toast.makeText(jodibulk.this, "Fill Amount", Toast.LENGTH_SHORT).show();
                        text2.setText("");
                    }else {
                        try {
                            // Each row must meet the stored MB minimum on its own. A non-numeric
                            // amount and a non-numeric stored minimum both land in the catch
                            // below.
                            int enteredAmount = Integer.parseInt(pointsText);
                            int minBid = Integer.parseInt(ShareprefManager.getExamData("MB",jodibulk.this));
                            if (enteredAmount>=minBid){
                                addPanaRow(panaText, pointsText);
                                text2.setText("");
                                runsButton.setEnabled(true);
                            }else {
                                Toast.makeText(jodibulk.this, "Minimum Point Bid is "+minBid+" Rs", Toast.LENGTH_SHORT).show();
                                text2.setText("");
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(getApplicationContext(), "Invalid amount", Toast.LENGTH_SHORT).show();
                            text2.setText("");
                        }
                    }
                }
            }
        });
    }
    /**
     * Builds two rows for one bid: a three-column row with a delete icon, added to parentLayout,
     * and a two-column copy, added to parentLayout1. It then appends to the parallel lists, bumps
     * the count and total, and refreshes every counter and the wallet figure. points must already
     * be a valid integer, as the caller checks.
     */
    private void addPanaRow(String pana, String points) {
        LinearLayout row = new LinearLayout(this);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(25, 10, 25, 5);
        row.setLayoutParams(rowParams);
        // A weight sum of 3 with three children of weight 1 gives three equal columns: jodi,
        // points and delete.
        row.setWeightSum(3);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setVisibility(View.VISIBLE);
        row.setElevation(5);
        row.setBackground(getResources().getDrawable(R.drawable.backgroundradious));
        row.setPadding(10, 10, 10, 10);
        TextView panaTextView = new TextView(this);
        LinearLayout.LayoutParams panaParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        panaTextView.setLayoutParams(panaParams);
        panaTextView.setText(pana);
        panaTextView.setTextColor(getResources().getColor(R.color.black));
        panaTextView.setTextSize(15);
        panaTextView.setTypeface(null, Typeface.BOLD);
        panaTextView.setGravity(Gravity.AXIS_PULL_AFTER);
        TextView pointsTextView = new TextView(this);
        LinearLayout.LayoutParams pointsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        pointsTextView.setLayoutParams(pointsParams);
        pointsTextView.setText(points);
        pointsTextView.setTextColor(getResources().getColor(R.color.black));
        pointsTextView.setTextSize(15);
        pointsTextView.setTypeface(null, Typeface.BOLD);
        pointsTextView.setGravity(Gravity.AXIS_PULL_AFTER);
        // This local shadows the field of the same name. The delete listener below is attached to
        // this icon holder, not to the screen panel.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ImageView deleteIcon = new ImageView(this);
        // The size is in pixels, not dp.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(40,40);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        deleteIcon.setLayoutParams(iconParams);
        deleteIcon.setBackgroundResource(R.drawable.delete);
        relativeLayout.addView(deleteIcon);
        row.addView(panaTextView);
        row.addView(pointsTextView);
        row.addView(relativeLayout);
        parentLayout.addView(row);
        // The second row mirrors the first without a delete column, so it uses a weight sum of 2.
        LinearLayout row1 = new LinearLayout(this);
        LinearLayout.LayoutParams rowParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams1.setMargins(25, 10, 25, 5);
        row1.setLayoutParams(rowParams1);
        row1.setWeightSum(2);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        row1.setVisibility(View.VISIBLE);
        row1.setElevation(5);
        row1.setBackground(getResources().getDrawable(R.drawable.backgroundradious));
        row1.setPadding(10, 10, 10, 10);
        TextView panaTextView1 = new TextView(this);
        LinearLayout.LayoutParams panaParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        panaTextView1.setLayoutParams(panaParams1);
        panaTextView1.setText(pana);
        panaTextView1.setTextColor(getResources().getColor(R.color.black));
        panaTextView1.setTextSize(15);
        panaTextView1.setTypeface(null, Typeface.BOLD);
        panaTextView1.setGravity(Gravity.AXIS_PULL_AFTER);
        TextView pointsTextView1 = new TextView(this);
        LinearLayout.LayoutParams pointsParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        pointsTextView1.setLayoutParams(pointsParams1);
        pointsTextView1.setText(points);
        pointsTextView1.setTextColor(getResources().getColor(R.color.black));
        pointsTextView1.setTextSize(15);
        pointsTextView1.setTypeface(null, Typeface.BOLD);
        pointsTextView1.setGravity(Gravity.AXIS_PULL_AFTER);
        row1.addView(panaTextView1);
        row1.addView(pointsTextView1);
        parentLayout1.addView(row1);
        // Each entry is written with a trailing comma, which keeps the two strings in step by
        // index.
        values = values+pana+",";
        amountss = amountss+points+",";
        totalCombinationsCount++;
        totalPoints += Integer.parseInt(points);
        bidd.setText(String.valueOf(totalCombinationsCount));
        point.setText(String.valueOf(totalPoints));
        totalbidd.setText(String.valueOf(totalCombinationsCount));
        totalpointt.setText(String.valueOf(totalPoints));
       updateWalletBalance();
        // The lambda captures row, row1, pana and points, so one tap removes both views of this
        // bid and one matching list entry.
        relativeLayout.setOnClickListener(v -> {
            parentLayout.removeView(row);
            parentLayout1.removeView(row1);

            // split drops trailing empty strings, so "12,34," gives two entries, not three.
            String[] valuesArray = values.split(",");
            String[] amountsArray = amountss.split(",");

            values = "";
            amountss = "";

            // Drop only the one entry that belongs to this row
            boolean removed = false;
            // Example: values is "12,12,34," and amountss is "10,20,10,", and the row for 12 at 20
            // is deleted. Index 0 has the wrong points and is kept, index 1 matches and is
            // skipped, and index 2 is kept, giving "12,34," and "10,10,". Matching on both fields
            // keeps a duplicate jodi that was entered at another amount.
            for (int i = 0; i < valuesArray.length; i++) {
                if (!removed && valuesArray[i].equals(pana) && amountsArray[i].equals(points)) {
                    removed = true;
                } else {
                    values = values + valuesArray[i] + ",";
                    amountss = amountss + amountsArray[i] + ",";
                }
            }
            // The count drops by one and the total by this row's points, mirroring what addPanaRow
            // added.
            totalCombinationsCount--;
            totalPoints -= Integer.parseInt(points);
            bidd.setText(String.valueOf(totalCombinationsCount));
            point.setText(String.valueOf(totalPoints));
            totalbidd.setText(String.valueOf(totalCombinationsCount));
            totalpointt.setText(String.valueOf(totalPoints));
            updateWalletBalance();
            // With no rows left, submit is disabled again, matching its initial state.
            if (totalCombinationsCount == 0) {
                runsButton.setEnabled(false);
            }
        });
    }
    /**
     * Shows the stored wallet value and, next to it, that value minus the running total; e.g. a
     * wallet of 500 and a total of 120 shows 380. The result is not clamped, so it goes negative
     * when the bids exceed the wallet. A non-numeric stored value leaves both views unchanged and
     * shows a toast.
     */
    private void updateWalletBalance(){
        try {
            String walletBalanceStr = ShareprefManager.getExamData("wallet",jodibulk.this);
            int walletBalance = Integer.parseInt(walletBalanceStr);
            TextView walletBalanceTextView = findViewById(R.id.wallett);
            walletBalanceTextView.setText(walletBalanceStr);
            int remainingPoints = walletBalance - totalPoints;
            TextView after = findViewById(R.id.after);
            after.setText(String.valueOf(remainingPoints));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(jodibulk.this, "Invalid wallet amount", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Does the reverse of the clear button: shows the entry panel again and hides loco3.
     */
    public void runs(View view) {
        relativeLayout.setVisibility(View.VISIBLE);
        loco3.setVisibility(View.GONE);

    }
    /**
     * Checks run in order and stop at the first failure: no rows, total below MB, total above MAB,
     * then the time window. The limits here apply to the whole total, while the text watcher
     * applied MB to each row. For example, with MB 10 and MAB 5000, rows of 10 and 20 give a total
     * of 30, which passes.
     */
    public void button(View view) {
        try {
            if (totalPoints == 0){
                Toast.makeText(this, "No Input", Toast.LENGTH_SHORT).show();
                return;
            }
            // A non-numeric stored limit throws here and is reported by the catch at the end.
            int minBid  = Integer.parseInt(ShareprefManager.getExamData("MB",jodibulk.this));
            int maxBid  = Integer.parseInt(ShareprefManager.getExamData("MAB",jodibulk.this));
            if (totalPoints < minBid) {
                Toast.makeText(this, "Minimum Point Bid is " + minBid + " Rs", Toast.LENGTH_SHORT).show();
                return;
            }
            if (totalPoints > maxBid) {
                Toast.makeText(this, "Maximum Point Bid is " + maxBid + " Rs", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isWithinBiddingTime()) {
                Toast.makeText(jodibulk.this, "Time Up !", Toast.LENGTH_SHORT).show();
                return;
            }

            // The token and username come from stored preferences and are sent with the request.
            String token = ShareprefManager.getExamData("TOKEN", jodibulk.this);
            String user = ShareprefManager.getExamData("USERNAME",jodibulk.this);

            // Trim trailing commas on copies so later additions still append correctly
            String bidValues = values;
            if (bidValues.endsWith(",")) {
                bidValues = bidValues.substring(0, bidValues.length() - 1);
            }

            String bidAmounts = amountss;
            if (bidAmounts.endsWith(",")) {
                bidAmounts = bidAmounts.substring(0, bidAmounts.length() - 1);
            }
            Log.d("BULK_DATA", "Values: " + bidValues);
            Log.d("BULK_DATA", "Amounts: " + bidAmounts);

            // Jodis and amounts travel as comma-separated strings in matching order. The empty
            // strings fill fields this screen does not use, and startliness marks starline bids.
            GameResultSendData requestData = new GameResultSendData(
                    token,
                    user,
                    bidAmounts,
                    game,
                    gamenames,
                    "",
                    "",
                    "",
                    bidValues,
                            "",
                   startliness
            );
            // The progress view is hidden again in every callback path.
            progress.setVisibility(View.VISIBLE);
            api apiInterface = RetrofitClient.getRetrofit().create(api.class);

            // enqueue runs the call off the main thread and delivers these callbacks on it, so the
            // views can be touched directly.
            apiInterface.GAMESS(requestData).enqueue(new Callback<GameResultResponse>() {
                @Override
                public void onResponse(Call<GameResultResponse> call, Response<GameResultResponse> response) {
                    progress.setVisibility(View.GONE);
                    if (response.isSuccessful() && response.body() != null) {
                        boolean status = response.body().isStatus();
                        // A successful HTTP reply can still carry status false. In that case the
                        // server's message is shown, and the bids stay on screen for another try.
                        if (status){
                            Toast.makeText(jodibulk.this, "Successfully Bid !", Toast.LENGTH_SHORT).show();
                            // CLEAR_TOP removes the activities above an existing main screen, and
                            // finish closes this one, so Back does not return to the submitted
                            // form.
                            Intent intent = new Intent(jodibulk.this, Main_Screen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }else {
                            Toast.makeText(jodibulk.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // A non-2xx reply or an empty body shows only the HTTP code.
                        Toast.makeText(jodibulk.this, "Error: " + response.code(), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<GameResultResponse> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(jodibulk.this, "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid number format", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onDestroy() {
        // Releases the speech engine before the activity is torn down.
        textToSpeech.shutdown();
        super.onDestroy();
    }
    /**
     * Compares at minute precision because the current time is rebuilt from the hour and minute
     * alone. before is strict, so with open at 15:30 a submit at 15:29 passes and one at 15:30
     * fails.
     */
    private boolean isWithinBiddingTime() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            String currentTime = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE));
            Date currentDate = sdf.parse(currentTime);
            Date openDate = sdf.parse(opentime);
            Date closeDate = sdf.parse(closetime);
            // Jodi bids close at the open time, the last time the countdown shows. A time that
            // cannot be parsed counts as outside the window.
            return currentDate.before(openDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
}
