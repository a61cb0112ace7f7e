/*
 * Lets the user claim a credit bonus: tapping the collect button runs getData, which shows the
 * loading dialog, queues a POST to addBonus.php with the stored user id, and returns at once. The
 * outcome arrives later in the Volley callbacks, where parser reads the data field and either
 * returns to MainActivity on "1" or shows an error toast and stays here. The loading dialog is
 * modal and not cancelable, so it blocks repeat taps until a callback dismisses it.
 */
package com.oblerex.plaseplaystation;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class GiftActivity extends AppCompatActivity
{
    LinearLayout buttonCollect;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        buttonCollect = findViewById(R.id.buttonCollect);

        buttonCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A new task is needed for each tap, since an AsyncTask instance can run only
                // once.
                new getData().execute();
            }
        });
    }

    class getData extends AsyncTask<Void, Void, Void>
    {
        Dialog progressDialog;
        Database db;
        String data;

        @Override
        protected void onPreExecute()
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            progressDialog = AppUtils.dialog(GiftActivity.this,dm);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Only builds and queues the request; onPostExecute therefore runs before any reply,
            // and the result is handled in these listeners.
            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.BaseUrl+"addBonus.php",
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
                    Toasty.error(GiftActivity.this,volleyError.toString(), Toast.LENGTH_LONG).show();
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    // getParams runs when the request is sent, so the user id is read from the
                    // local Database at that moment, not when the task starts.
                    db = new Database(getApplicationContext());
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserId", db.getUserId());
                    return params;
                }
            };
            request.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(request);

            return null;
        }

        /**
         * A non-JSON body or a missing data key leaves data null, which selects the generic-error
         * branch; the dialog is dismissed on every path before any toast.
         */
        private void parser(String response)
        {
            try{
                JSONObject jsonObj = new JSONObject(response);
                data = jsonObj.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
            // Comparing from the literal side keeps a null data from throwing.
            if ("1".equals(data))
            {
                Toasty.success(getApplicationContext(), "Tebkrikler 5 kredi hesabınıza eklenmiştir.", Toast.LENGTH_LONG).show();
                Intent i = new Intent(getApplicationContext(),MainActivity.class);
                // This removes the screens above MainActivity in the stack; MainActivity then
                // fetches the credit again when it starts or resumes.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
            else if (data == null)
            {
                Toasty.error(getApplicationContext(), "Bir hata oluştu lütfen daha sonra tekrar deneyiniz", Toast.LENGTH_LONG).show();
            }
            else
            {
                // Any non-null value other than "1", e.g. "0", gets this third message rather than
                // the generic error.
                Toasty.error(getApplicationContext(), "Haftada yalnız bir defa yararlanabilirsiniz.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }
    }
}
