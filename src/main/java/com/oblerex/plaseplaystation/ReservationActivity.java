/*
 * Lets the user pick one of four table packages, set a table count for the two standard ones, and
 * send a reservation to the server. The click listeners share two fields: type, the ticked
 * package, and tableCount, the number to send. Both start at -1, so sending is refused until a
 * package is chosen. Confirming the dialog starts getData, which shows a progress dialog and
 * queues a Volley POST. If the reply's data field is "1", it opens SuccessfullyActivity and closes
 * this screen.
 */
package com.oblerex.plaseplaystation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.oblerex.plaseplaystation.Database.Database;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationActivity extends AppCompatActivity {

    TextView titleText, tStandartAmount, tStandartAmountM;
    Typeface berlin;
    ImageView tickStandart, tickStandartM, buttonSend, tickVip, tickVipM;
    LinearLayout addStandart, subStandart, addStandartM, subStandartM, buttonStandart, buttonVip, buttonVipM, buttonStandartM;

    /**
     * Selected package: 1 standard, 2 standard multi, 3 VIP, 4 VIP multi, matching the labels
     * built in the send listener; -1 means none is ticked yet.
     */
    int type = -1;
    /**
     * Count sent as TableTotal. It stays -1 until a package is ticked, then is copied from that
     * package's counter, or fixed at 1 for the two VIP packages.
     */
    int tableCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);

        // Loaded once here and applied at the end of onCreate to the title and both counters.
        berlin = Typeface.createFromAsset(getAssets(), "fonts/berlin.ttf");
        titleText = findViewById(R.id.titleText);
        tickStandart = findViewById(R.id.tickStandart);
        tickStandartM = findViewById(R.id.tickStandartM);
        buttonSend = findViewById(R.id.buttonSend);
        tickVip = findViewById(R.id.tickVip);
        tickVipM = findViewById(R.id.tickVipM);
        tStandartAmount = findViewById(R.id.tStandartAmount);
        subStandart = findViewById(R.id.subStandart);
        addStandart = findViewById(R.id.addStandart);
        buttonVip = findViewById(R.id.buttonVip);
        buttonVipM = findViewById(R.id.buttonVipM);
        buttonStandart = findViewById(R.id.buttonStandart);
        buttonStandartM = findViewById(R.id.buttonStandartM);
        tStandartAmountM = findViewById(R.id.tStandartAmountM);
        subStandartM = findViewById(R.id.subStandartM);
        addStandartM = findViewById(R.id.addStandartM);

        // Each counter keeps its own value even while its package is not ticked, and ticking the
        // package later reads that value. For example, raising the multi counter to 3 and then
        // tapping buttonStandartM sets tableCount to 3.
        addStandartM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter's text is the only store of its value; parsing it assumes it holds
                // an integer, which these listeners keep by writing only String.valueOf results
                // back.
                int value = Integer.parseInt(tStandartAmountM.getText().toString());
                // The cap is 4 tables. tableCount follows the counter only while its package is ticked.
                if(value<4) {
                    value++;
                    tStandartAmountM.setText(String.valueOf(value));
                    if(type == 2) tableCount = value;
                } else {
                    Toasty.error(getApplicationContext(),"En fazla 4 masa rezerve edebilirsiniz.",Toast.LENGTH_LONG).show();
                }
            }
        });

        addStandart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = Integer.parseInt(tStandartAmount.getText().toString());
                if(value<4) {
                    value++;
                    tStandartAmount.setText(String.valueOf(value));
                    if(type == 1) tableCount = value;
                } else {
                    Toasty.error(getApplicationContext(),"En fazla 4 masa rezerve edebilirsiniz.",Toast.LENGTH_LONG).show();
                }
            }
        });

        // At 1 a press does nothing and shows no message, unlike the add side at 4.
        subStandart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = Integer.parseInt(tStandartAmount.getText().toString());
                // The lower bound is 1.
                if(value>1) {
                    value--;
                    tStandartAmount.setText(String.valueOf(value));
                    if(type == 1) tableCount = value;
                }
            }
        });

        subStandartM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = Integer.parseInt(tStandartAmountM.getText().toString());
                if(value>1) {
                    value--;
                    tStandartAmountM.setText(String.valueOf(value));
                    if(type == 2) tableCount = value;
                }
            }
        });

        // The four package buttons act as a radio group: each paints its own tick green and the
        // other three gray, then sets type and tableCount together so the two always change as a
        // pair.
        buttonStandart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tickStandart.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_green));
                tickStandartM.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                tickVip.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                tickVipM.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                type = 1;
                tableCount = Integer.parseInt(tStandartAmount.getText().toString());
            }
        });

        buttonStandartM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tickStandartM.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_green));
                tickStandart.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                tickVip.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                tickVipM.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                type = 2;
                tableCount = Integer.parseInt(tStandartAmountM.getText().toString());
            }
        });

        // VIP packages have no counter on this screen, so the count is fixed at 1.
        buttonVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tickVip.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_green));
                tickStandart.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                tickStandartM.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                tickVipM.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                type = 3;
                tableCount = 1;
            }
        });

        buttonVipM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tickVipM.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_green));
                tickStandart.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                tickStandartM.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                tickVip.setImageDrawable(ContextCompat.getDrawable(ReservationActivity.this,R.drawable.tick_gray));
                type = 4;
                tableCount = 1;
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every package button sets both fields at once, so this fails only when nothing
                // has been ticked yet.
                if(type != -1 && tableCount != -1) {
                    // The label is used only in the confirmation text; the request itself sends
                    // the numeric type.
                    String packetType = "";
                    switch (type) {
                        case 1:
                            packetType = "Standart Paket";
                            break;
                        case 2:
                            packetType = "Standart Multi Paket";
                            break;
                        case 3:
                            packetType = "Vip Paket";
                            break;
                        case 4:
                            packetType = "Vip Multi Paket";
                            break;
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(ReservationActivity.this);
                    alert.setTitle("Uyarı !");
                    alert.setMessage("Seçtiğini Paket: " + packetType + "\n" + "Masa Sayısı: " + tableCount);
                    alert.setPositiveButton("Onayla", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A new task is created on each confirm because an AsyncTask instance
                            // can be executed only once; the values go as strings since getData
                            // takes String parameters.
                            new getData().execute(String.valueOf(tableCount),String.valueOf(type));
                        }
                    });
                    // Cancelling just closes the dialog; the ticked package and count stay as they
                    // were.
                    alert.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {}
                    });
                    alert.show();
                } else {
                    Toasty.error(getApplicationContext(),"Lütfen öncelikle masa tipi seçiniz.",Toast.LENGTH_LONG).show();
                }
            }
        });

        titleText.setTypeface(berlin, Typeface.BOLD);
        tStandartAmount.setTypeface(berlin);
        tStandartAmountM.setTypeface(berlin);
    }

    /**
     * Runs one reservation request. Its real work ends in Volley callbacks, not in doInBackground,
     * so the progress dialog opened in onPreExecute is closed by parser or by the error listener.
     */
    class getData extends AsyncTask<String,Void,Void> {

        Dialog progressDialog;
        Database db;
        String tableTotal, packetType;
        String data;

        @Override
        protected void onPreExecute() {
            // Screen metrics are read on the UI thread and handed with the activity to
            // AppUtils.dialog to build the progress dialog.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            progressDialog = AppUtils.dialog(ReservationActivity.this, displayMetrics);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {

            // strings[0] is the table count and strings[1] the package number, in the order
            // execute was called with.
            tableTotal = strings[0];
            packetType = strings[1];

            // doInBackground only builds and queues the request. Volley sends it on its own thread
            // and by default delivers onResponse or onErrorResponse on the main thread, which is
            // what lets those callbacks dismiss the dialog and start activities.
            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.BaseUrl+"reservation.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parser(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toasty.error(ReservationActivity.this,error.toString(),Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    // The Database is opened when Volley asks for the request body; the user id it
                    // returns is sent with the two task arguments as form fields.
                    db = new Database(getApplicationContext());
                    Map<String,String> map = new HashMap<>();
                    map.put("UserId",db.getUserId());
                    map.put("TableTotal",tableTotal);
                    map.put("PacketType",packetType);
                    return map;
                }
            };
            // Caching is turned off so this request's reply is neither stored in nor answered from
            // Volley's cache.
            request.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(request);
            return null;
        }

        /**
         * Success depends only on the data field being the string "1". If the JSON cannot be
         * parsed or lacks the field, data keeps its null default. For example, {"data":"0"} or a
         * plain-text reply both end in the generic error toast.
         */
        private void parser(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                data = jsonObject.getString("data");
            }catch (JSONException e) {
                e.printStackTrace();
            }
            // Dismissed before branching so the dialog closes on both outcomes.
            progressDialog.dismiss();
            if("1".equals(data)) {
                Intent intent = new Intent(getApplicationContext(), SuccessfullyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing removes the filled-in form, so pressing back on the success screen
                // does not return to it.
                finish();
            } else {
                // The server's own reply is not shown; every failure here gets the same message.
                Toasty.error(getApplicationContext(),"Bir hata oluştu lütfen daha sonra tekrar deneyiniz",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs as soon as the request is queued; the dialog stays until the server
            // replies or the request fails.
        }
    }
}
