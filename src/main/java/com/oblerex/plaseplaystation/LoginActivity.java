/*
 * Entry screen that sends the user either straight to MainActivity or through an email and
 * password login. onCreate applies the quicksand font to all Toasty messages, stops with an
 * exit-only alert when offline, and skips the form when the local Database already has rows. login
 * checks the two fields and starts the login task, which shows the loading dialog and queues a
 * POST to login.php. parser then stores the returned userId and opens MainActivity when data is
 * "1", or shows a credentials error otherwise.
 */
package com.oblerex.plaseplaystation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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

public class LoginActivity extends AppCompatActivity
{
    ImageView buttonLogin, buttonRegister;
    Typeface quicksand;
    EditText eMail, ePassword;
    Database db;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        quicksand = Typeface.createFromAsset(getAssets(), "fonts/quicksand.ttf");

        // Toast Style
        Toasty.Config.getInstance()
                .setToastTypeface(quicksand)
                .apply();

        eMail = findViewById(R.id.eMail);
        buttonLogin = findViewById(R.id.buttonLogin);
        buttonRegister = findViewById(R.id.buttonRegister);
        ePassword = findViewById(R.id.ePassword);

        eMail.setTypeface(quicksand, Typeface.BOLD);
        ePassword.setTypeface(quicksand, Typeface.BOLD);

        // When offline, only the exit alert is set up; the buttons get no listeners, so the form
        // does nothing behind it.
        if (!AppUtils.internetErisim(getApplicationContext()))
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);

            alert.setTitle("Internet Erişimi");
            alert.setMessage("İnternet erişiminde bir problem olabilir...");
            alert.setNegativeButton("Tamam !", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                }
            });
            alert.show();
        }
        else
        {
            db = new Database(getApplicationContext());

            // Any stored row counts as a signed-in user; the listeners below are still attached,
            // but finish() closes this screen.
            if (db.getRowCount() > 0)
            {
                Intent i = new Intent(getApplicationContext(),MainActivity.class);
                // Starting from the application context needs NEW_TASK; finish() keeps back
                // navigation from returning to the login form.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }

            buttonLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    login();
                }
            });

            buttonRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // No flags are set here, so back from RegisterActivity returns to this form.
                    Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
                    startActivity(i);
                }
            });
        }
    }

    private void login()
    {
        String xMail = eMail.getText().toString();
        String xPassword = ePassword.getText().toString();

        // The text is not trimmed, so a field holding only spaces passes this check and reaches
        // the server.
        if (xMail.isEmpty() || xPassword.isEmpty())
        {
            Toast message = Toasty.error(this,"Lütfen bilgileri boş geçmeyiniz!", Toast.LENGTH_SHORT,true);
            message.setGravity(Gravity.CENTER, 0, 0);
            message.show();
        }
        else
        {
            // Argument order matters: doInBackground reads strings[0] as the mail and strings[1]
            // as the password.
            new login().execute(xMail,xPassword);
        }
    }

    class login extends AsyncTask<String, Void, Void>
    {
        Dialog progressDialog;
        String sonuc, userId;

        @Override
        protected void onPreExecute()
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            progressDialog = AppUtils.dialog(LoginActivity.this,dm);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings)
        {
            // Copied into final locals so the anonymous request can read them later, in getParams.
            final String userMail = strings[0];
            final String userPassword = strings[1];

            // The task ends as soon as the request is queued; the callbacks handle the reply and
            // are responsible for dismissing the dialog.
            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.BaseUrl+"login.php",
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
                    Toasty.error(LoginActivity.this,volleyError.toString(), Toast.LENGTH_LONG).show();
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userMail", userMail);
                    params.put("userPassword", userPassword);
                    return params;
                }
            };
            request.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(request);
            return null;
        }

        private void parser(String response)
        {
            // getString throws for a missing key, which stops parsing; a non-JSON response leaves
            // sonuc null, and the "1" test below then treats it as a failed login.
            try{
                JSONObject jsonObj = new JSONObject(response);
                sonuc = jsonObj.getString("data");
                userId = jsonObj.getString("userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();

            if ("1".equals(sonuc))
            {
                // DataBase Kaydı
                Database db = new Database(getApplicationContext());
                // onCreate's row count check relies on this insert to skip the form on later
                // launches.
                db.dbInsert(userId);

                Intent i = new Intent(getApplicationContext(),MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
            else
            {
                // Any answer other than "1", including a reply with unreadable JSON, ends here.
                Toast message = Toasty.error(LoginActivity.this,"Email veya Şifre hatalı.", Toast.LENGTH_SHORT,true);
                message.setGravity(Gravity.CENTER, 0, 0);
                message.show();
            }
        }

        /**
         * Runs right after the request is queued and before any reply, so dismissing the dialog is
         * left to the callbacks.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
