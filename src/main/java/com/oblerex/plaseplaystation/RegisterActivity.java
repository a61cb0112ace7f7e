/*
 * Registers a new account. The button checks that the mail and password fields are both filled,
 * then runs register. register posts them as userMail and userPassword to register.php on the
 * shared Volley queue. parser reads the reply's data field: "1" shows a success toast and closes
 * the screen, and anything else shows the already-registered message. The progress dialog stays up
 * until parser or the error listener dismisses it.
 */
package com.oblerex.plaseplaystation;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity
{
    ImageView buttonRegister;
    EditText eMail, ePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        eMail = findViewById(R.id.eMail);
        ePassword = findViewById(R.id.ePassword);
        buttonRegister = findViewById(R.id.buttonRegister);

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String xMail = eMail.getText().toString();
                String xPassword = ePassword.getText().toString();

                // Empty fields stop here with a centred error toast, and no request is sent.
                if (xMail.isEmpty() || xPassword.isEmpty())
                {
                    Toast message = Toasty.error(RegisterActivity.this,"Lütfen bilgileri boş geçmeyiniz!", Toast.LENGTH_SHORT,true);
                    message.setGravity(Gravity.CENTER, 0, 0);
                    message.show();
                }
                else
                {
                    // The mail goes first and the password second, matching strings[0] and
                    // strings[1] below.
                    new register().execute(xMail,xPassword);
                }
            }
        });
    }

    class register extends AsyncTask<String, Void, Void>
    {
        Dialog progressDialog;
        /**
         * Written and read only in parser; it stays null until a reply with a data field arrives.
         */
        String sonuc;

        @Override
        protected void onPreExecute()
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            progressDialog = AppUtils.dialog(RegisterActivity.this,dm);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings)
        {
            // Copied into finals so that the anonymous request's getParams can read them when
            // Volley sends.
            final String userMail = strings[0];
            final String userPassword = strings[1];

            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.BaseUrl+"register.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response)
                        {
                            parser(response);
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Without this, a network error would leave the dialog showing, since no
                    // onPostExecute closes it.
                    progressDialog.dismiss();
                    Toasty.error(RegisterActivity.this,volleyError.toString(), Toast.LENGTH_LONG).show();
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
            // Caching is off, so each register attempt reaches the server.
            request.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(request);
            return null;
        }

        private void parser(String response)
        {
            try{
                // A reply that is not JSON or has no data key leaves sonuc null, which falls to
                // the else branch below.
                sonuc = new JSONObject(response).getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();

            // Comparing from the literal keeps a null sonuc from throwing.
            if ("1".equals(sonuc))
            {
                Toasty.success(getApplicationContext(), "Kaydınız oluşturuldu, giriş yapabilirsiniz.", Toast.LENGTH_LONG).show();
                // Closes this screen and goes back to whatever lies below it on the stack.
                finish();
            }
            else
            {
                // This toast is centred, like the empty-field warning.
                Toast message = Toasty.error(RegisterActivity.this,"Bu e-mail adresi zaten kayıtlı.", Toast.LENGTH_SHORT,true);
                message.setGravity(Gravity.CENTER, 0, 0);
                message.show();
            }
        }
    }
}
