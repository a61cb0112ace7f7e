/*
 * Shared helpers and process-wide state used by the activities: a non-cancelable loading dialog
 * sized from the screen, current-time formatting, a connectivity check, and a converter from a
 * server date-time string to a day, month-name, year display. The static fields are global mutable
 * state: MainActivity writes Credit and notfyId and sends notfyId to the server, and each request
 * shown builds its URL by appending a script name to BaseUrl.
 */
package com.oblerex.plaseplaystation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Window;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils
{
    public static int Credit = 0;
    /**
     * Written by the OneSignal callback in MainActivity and posted as NotfyId with each credit
     * request.
     */
    public static String notfyId = "";
    public static String BaseUrl = "https://gamecafe.example/admin/app_assets/";
    public static String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    /**
     * Builds the dialog but does not show it; it covers 40% of each screen dimension, e.g.
     * 1080x1920 pixels gives 432x768. Back and outside taps cannot close it, so every caller must
     * dismiss it on both success and error.
     */
    public static Dialog dialog(Context context, DisplayMetrics dm)
    {
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading_dialog);
        dialog.getWindow().setLayout((int) (width * 0.40), (int) (height * 0.40));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        return dialog;
    }

    public static String getFormattedTime()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(new Date());
    }

    public static String getDateTime()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        return dateFormat.format(new Date());
    }

    /**
     * True only when an active network exists and reports both available and connected; with no
     * active network the null test stops the chain.
     */
    public static boolean internetErisim(Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null) &&
                cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    // Turns "yyyy-MM-dd HH:mm:ss" into "dd Mon yyyy HH:mm" with a Turkish month abbreviation
    public static String getDate(String dateTime)
    {
        // Needs a space between the date and the time; without one, parts[1] is out of range and
        // the call throws.
        String[] parts = dateTime.split(" ");
        String[] dateParts = parts[0].split("-");
        String[] timeParts = parts[1].split(":");
        String Month = dateParts[1];
        String saat = timeParts[0]+":"+timeParts[1];

        switch (Month)
        {
            case "01":
                Month = "Oca";
                break;
            case "02":
                Month = "Şub";
                break;
            case "03":
                Month = "Mar";
                break;
            case "04":
                Month = "Nis";
                break;
            case "05":
                Month = "May";
                break;
            case "06":
                Month = "Haz";
                break;
            case "07":
                Month = "Tem";
                break;
            case "08":
                Month = "Ağu";
                break;
            case "09":
                Month = "Eyl";
                break;
            case "10":
                Month = "Eki";
                break;
            case "11":
                Month = "Kas";
                break;
            case "12":
                Month = "Ara";
                break;
            default:
                Month = "";
                break;
        }
        // A month code outside 01–12 leaves the name empty; e.g. "07" gives the day, "Tem", the
        // year, then hour:minute with the seconds dropped.
        return dateParts[2]+" "+Month+" "+dateParts[0]+" "+saat;
    }
}
