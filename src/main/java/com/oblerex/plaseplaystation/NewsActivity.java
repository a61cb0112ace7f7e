/*
 * Shows the announcements list. onCreate starts getData, whose background step only builds a POST
 * to news.php, hands it to the shared Volley queue through AppController and returns. Volley later
 * calls parser with the reply on the main thread. parser turns each object of the reply's data
 * array into a two-line row and sets the list's adapter. A network failure shows the Volley error
 * in a toast instead.
 */
package com.oblerex.plaseplaystation;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity
{
    ListView listNews;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        listNews = findViewById(R.id.listNews);

        // Runs after listNews is found, because parser writes its adapter into that field.
        new getData().execute();
    }

    /**
     * The task's work is only queueing the request; the list is filled later by the response
     * listener, not by onPostExecute.
     */
    class getData extends AsyncTask<Void, Void, Void>
    {
        Dialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            progressDialog = AppUtils.dialog(NewsActivity.this,dm);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.BaseUrl+"news.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response)
                        {
                            parser(response);
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toasty.error(NewsActivity.this,volleyError.toString(), Toast.LENGTH_LONG).show();
                }
            });
            // Caching is off, so each visit asks the server for the current announcements.
            request.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(request);

            return null;
        }

        private void parser(String response)
        {
            List<Map<String, String>> news = new ArrayList<>();
            try{
                // A reply that is not JSON or has no data array throws here and leaves the list
                // empty. An item missing a key stops the loop but keeps the rows parsed before it.
                JSONArray data = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < data.length(); i++)
                {
                    JSONObject item = data.getJSONObject(i);
                    Map<String, String> row = new HashMap<>();
                    row.put("title", item.getString("title"));
                    // The second line is the formatted date, a newline, then the text, so both
                    // show in text2.
                    row.put("content", AppUtils.getDate(item.getString("date")) + "\n" + item.getString("content"));
                    news.add(row);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The keys title and content map to text1 and text2 of the platform's two-line item
            // layout.
            listNews.setAdapter(new SimpleAdapter(NewsActivity.this, news, android.R.layout.simple_list_item_2,
                    new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }
    }
}
