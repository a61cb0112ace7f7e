/*
 * Lists the shop's products and buys one of them. onCreate runs getData with products.php, and the
 * reply fills products and the list. Tapping a row compares its price with AppUtils.Credit. A
 * price above the credit gives an error toast; otherwise getData runs with buy.php and the product
 * id, and the request posts UserId and ProductId. A buy reply whose data is "1" shows a success
 * toast and returns to MainActivity; any other reply shows a generic error. The progress dialog
 * stays up until parser or the error listener dismisses it.
 */
package com.oblerex.plaseplaystation;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.oblerex.plaseplaystation.Database.Database;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the shop's products and buys one with the user's credit.
 */
public class PurchasesActivity extends AppCompatActivity
{
    ListView listProducts;
    /**
     * Filled by parser and read by the click listener. The adapter is built on this list, so a
     * row's position is its index here.
     */
    List<Map<String, String>> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchases);

        listProducts = findViewById(R.id.listProducts);

        listProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // For example, with Credit 5 a row priced "10" gets the error toast, while one
                // priced "3" is sent to buy.php.
                Map<String, String> product = products.get(position);
                // AppUtils.Credit is the credit MainActivity loaded last.
                if (Integer.parseInt(product.get("price")) > AppUtils.Credit)
                {
                    Toasty.error(getApplicationContext(), "Krediniz yetersiz.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Each tap starts a new task; strings[1] carries the product id into
                    // getParams.
                    new getData().execute("buy.php", product.get("id"));
                }
            }
        });

        // Loading the list is the only call with no second argument, so its POST carries no
        // parameters.
        new getData().execute("products.php");
    }

    /**
     * strings[0] is the endpoint: products.php, or buy.php with the product id in strings[1].
     */
    class getData extends AsyncTask<String, Void, Void>
    {
        Dialog progressDialog;
        Database db;
        /**
         * Kept so that parser, which runs later on the main thread, knows which endpoint answered.
         */
        String endpoint;

        @Override
        protected void onPreExecute()
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            progressDialog = AppUtils.dialog(PurchasesActivity.this,dm);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final String... strings)
        {
            // strings[0] is appended to BaseUrl, so "products.php" gives BaseUrl + "products.php".
            endpoint = strings[0];

            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.BaseUrl+endpoint,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response)
                        {
                            parser(response);
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Dismissed here as well as in parser because no onPostExecute closes the
                    // dialog; without this line a failed request would leave it showing.
                    progressDialog.dismiss();
                    Toasty.error(PurchasesActivity.this,volleyError.toString(), Toast.LENGTH_LONG).show();
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    // Volley asks for the params when it sends the request. The user id is
                    // therefore read from the database at that moment, and only for buy.php calls.
                    if (strings.length > 1)
                    {
                        db = new Database(getApplicationContext());
                        params.put("UserId", db.getUserId());
                        params.put("ProductId", strings[1]);
                    }
                    return params;
                }
            };
            request.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(request);

            return null;
        }

        private void parser(String response)
        {
            String data = null;
            // Dismissed first, so every path below, including a JSON failure, closes the dialog.
            progressDialog.dismiss();
            try{
                JSONObject jsonObj = new JSONObject(response);
                // The products reply holds a data array; any other endpoint's reply is read below
                // as a data string.
                if (endpoint.equals("products.php"))
                {
                    JSONArray list = jsonObj.getJSONArray("data");
                    for (int i = 0; i < list.length(); i++)
                    {
                        JSONObject item = list.getJSONObject(i);
                        Map<String, String> row = new HashMap<>();
                        row.put("id", item.getString("id"));
                        row.put("name", item.getString("name"));
                        row.put("price", item.getString("price"));
                        // A price of "10" gives "10 Kredi" for the second line, while price keeps
                        // the bare number for the credit check.
                        row.put("priceText", item.getString("price") + " Kredi");
                        // Rows are appended to the existing list, and the adapter is rebuilt on it
                        // each time the list loads.
                        products.add(row);
                    }
                    listProducts.setAdapter(new SimpleAdapter(PurchasesActivity.this, products, android.R.layout.simple_list_item_2,
                            new String[]{"name", "priceText"}, new int[]{android.R.id.text1, android.R.id.text2}));
                    // Returns here, so a list load never reaches the purchase-result check.
                    return;
                }
                data = jsonObj.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // data stays null if parsing failed, so a malformed reply also takes the error branch.
            if ("1".equals(data))
            {
                Toasty.success(getApplicationContext(), "Satın alma başarılı.", Toast.LENGTH_LONG).show();
                Intent i = new Intent(getApplicationContext(),MainActivity.class);
                // CLEAR_TOP closes the activities above MainActivity on the stack, so the shop is
                // not left behind it. finish() ends this screen in any case.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
            else
            {
                Toasty.error(getApplicationContext(), "Bir hata oluştu lütfen daha sonra tekrar deneyiniz", Toast.LENGTH_LONG).show();
            }
        }
    }
}
