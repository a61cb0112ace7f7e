/*
 * Home screen that shows the user's credit balance and opens the other screens. onCreate looks up
 * the views, picks the bonus or Instagram action by weekday, and starts getData when online;
 * onResume starts it again whenever the screen returns, and the OneSignal callback starts it once
 * more so the push id reaches the server. getData posts the stored UserId and AppUtils.notfyId to
 * userCredit.php. parser either shows the amount and records it in AppUtils.Credit, or clears the
 * local Database and goes back to LoginActivity when the server reports no account.
 */
package com.oblerex.plaseplaystation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.oblerex.plaseplaystation.Database.Database;
import com.onesignal.OneSignal;

import es.dmoral.toasty.Toasty;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    Typeface spinceFont,quicksand;
    TextView logoText, creditAmount, textProfile;
    ImageView buttonContact,buttonAnnouncements,buttonShop,buttonReservation,buttonInstagram;
    CardView buttonProfile;
    /**
     * Set from each parsed credit response and shown by the profile dialog, so it is null until
     * the first reply is parsed.
     */
    String mail;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run first: the listeners and the weekday button below use the views it looks up.
        init();

        // The callback can fire after the first credit request, so it stores the player id in
        // AppUtils.notfyId and starts another getData to send it.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler()
        {
            @Override
            public void idsAvailable(String playerId, String registrationId)
            {
                // With no registration id, the player id is ignored and notfyId keeps its previous
                // value.
                if (registrationId != null)
                {
                    AppUtils.notfyId = playerId;
                    new getData().execute();
                }
            }
        });

        Calendar calendar = Calendar.getInstance();
        // Uses the device calendar and time zone, so the bonus button appears only on the device's
        // Monday and the choice holds until the activity is recreated.
        int dayNum = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayNum == Calendar.MONDAY)
        {
            buttonInstagram.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_bonus));
            buttonInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(getApplicationContext(),GiftActivity.class);
                    startActivity(i);
                }
            });
        }
        else
        {
            // On other days the same view opens the Instagram page in whatever app handles the
            // link.
            buttonInstagram.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_instagram));
            buttonInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/gamecafe/"));
                    startActivity(i);
                }
            });
        }

        // Same exit-only alert as in LoginActivity; when offline, no credit request is started
        // from here.
        if (!AppUtils.internetErisim(getApplicationContext()))
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

            alert.setTitle("Internet Erişimi");
            alert.setMessage("İnternet erişiminde bir problem olabilir...");
            alert.setNegativeButton("Tamam !", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            alert.show();
        }
        else
        {
            // onResume also runs right after onCreate, so a fresh start queues both this request
            // and the one in onResume.
            new getData().execute();
        }

        buttonContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ContactActivity.class);
                startActivity(i);
            }
        });
        buttonShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getApplicationContext(), PurchasesActivity.class);
                startActivity(i);
            }
        });
        buttonAnnouncements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getApplicationContext(), NewsActivity.class);
                startActivity(i);
            }
        });
        buttonReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ReservationActivity.class);
                startActivity(i);
            }
        });

        buttonProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setTitle("Bilgilerim");
                // Reads mail at tap time, so the dialog shows the address from the most recent
                // parsed response.
                alert.setMessage("E-Mail Adresiniz:\n" + mail);
                alert.setNegativeButton("Tamam !", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Refreshes the balance whenever the screen becomes visible again, e.g. after returning
        // from PurchasesActivity.
        if (!AppUtils.internetErisim(getApplicationContext()))
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

            alert.setTitle("İnternet Erişimi");
            alert.setMessage("İnternet erişiminde bir problem olabilir...");
            alert.setNegativeButton("Tamam !", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            alert.show();
        }
        else
        {
            new getData().execute();
        }
    }

    public void init()
    {
        spinceFont = Typeface.createFromAsset(getAssets(), "fonts/spince.ttf");
        quicksand = Typeface.createFromAsset(getAssets(), "fonts/quicksand.ttf");

        logoText = findViewById(R.id.logoText);
        creditAmount = findViewById(R.id.creditAmount);
        buttonInstagram = findViewById(R.id.buttonInstagram);
        textProfile = findViewById(R.id.textProfile);
        buttonContact = findViewById(R.id.buttonContact);
        buttonAnnouncements = findViewById(R.id.buttonAnnouncements);
        buttonShop = findViewById(R.id.buttonShop);
        buttonReservation = findViewById(R.id.buttonReservation);
        buttonProfile = findViewById(R.id.buttonProfile);

        logoText.setTypeface(spinceFont,Typeface.BOLD);
        creditAmount.setTypeface(quicksand);
        textProfile.setTypeface(quicksand);
    }

    class getData extends AsyncTask<Void, Void, Void>
    {
        /**
         * Created in onPreExecute and dismissed only by parser or the error listener.
         */
        Dialog progressDialog;
        /**
         * Assigned inside getParams, which Volley calls while sending, so it is set by the time
         * parser uses it for resetTable.
         */
        Database db;
        String amount,mailAddress;

        @Override
        protected void onPreExecute()
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            progressDialog = AppUtils.dialog(MainActivity.this,dm);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // doInBackground only queues the POST and returns, so onPostExecute has nothing to
            // handle and the reply arrives through the listeners.
            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.BaseUrl+"userCredit.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response)
                        {
                            parser(response);
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    Toasty.error(MainActivity.this,volleyError.toString(), Toast.LENGTH_LONG).show();
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    db = new Database(getApplicationContext());
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserId", db.getUserId());
                    // Sends whatever AppUtils.notfyId holds when the request goes out, so requests
                    // queued before the OneSignal callback carry the earlier value.
                    params.put("NotfyId", AppUtils.notfyId);
                    return params;
                }
            };
            request.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(request);

            return null;
        }

        private void parser(String response)
        {
            // A non-JSON body or a missing amount key leaves amount null, which selects the
            // generic error below; MailAddress is read after amount, so if only MailAddress is
            // missing, amount is still set.
            try{
                JSONObject jsonObj = new JSONObject(response);
                amount = jsonObj.getString("amount");
                mailAddress = jsonObj.getString("MailAddress");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();

            mail = mailAddress;

            if (amount == null)
            {
                Toasty.error(MainActivity.this,"Bir hata oluştu lütfen daha sonra tekrar deneyiniz", Toast.LENGTH_LONG).show();
            }
            else if (amount.equals("null"))
            {
                // getString turns a JSON null into the text "null", which is taken as no account:
                // the local row is cleared so LoginActivity no longer skips its form, and the user
                // is then sent there.
                db.resetTable();

                Toast message = Toasty.error(MainActivity.this,"Hesap bilgileri bulunmadı", Toast.LENGTH_SHORT,true);
                message.setGravity(Gravity.CENTER, 0, 0);
                message.show();

                Intent i = new Intent(getApplicationContext(),LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // finish() drops this screen so back from the login form does not reopen it.
                finish();
            }
            else
            {
                // amount must be an integer string here, since Integer.parseInt throws on anything
                // else; e.g. "25" shows "25 Kredi" and sets Credit to 25.
                creditAmount.setText(amount+" Kredi");
                AppUtils.Credit = Integer.parseInt(amount);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }
    }
}
