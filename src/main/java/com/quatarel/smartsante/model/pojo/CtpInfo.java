/*
 * Tracks a set of published images. fromXml reads their count, last publish date and the member's
 * names from a response. save and load keep the count and date in private shared preferences.
 * needUpdate compares the fresh values with the saved ones and with the images on the device. It
 * loads into a separate instance, so this object's values are left as parsed.
 */
package com.quatarel.smartsante.model.pojo;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.ImageLoader;
import com.quatarel.smartsante.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CtpInfo {

    public static final String IMAGE_NAME = "CTP_image";
    private static final String PREFS_NAME = "CTP_INFO";
    String memberFirstname;
    String memberLastname;
    int nbImg = 0;
    /**
     * Defaults to now, so an instance that never parses or loads compares as published today.
     */
    Calendar lastPublishDate = Calendar.getInstance();

    public CtpInfo() {
    }

    public int getNbImg() {
        return nbImg;
    }

    public Calendar getLastPublishDate() {
        return lastPublishDate;
    }

    public String getMemberLastname() {
        return memberLastname;
    }

    public String getMemberFirstname() {
        return memberFirstname;
    }


    public void fromXml(WSResponse response) {
        // Any failure, such as a non-numeric NbrCTP, silently stops the remaining reads, leaving
        // the fields set before it and the rest unchanged.
        try {
            nbImg = Integer.parseInt(response.getValue("NbrCTP"));
            lastPublishDate = Tools.parseDate(response.getValue("DateCreaLastCTP"));
            memberLastname = response.getValue("nomadh");
            memberFirstname = response.getValue("prenomadh");
        } catch (Exception e) {
        }
    }

    public List<String> getAttachmentImages() {
        List<String> list = new ArrayList<>();
        // Lists indexes 1 to nbImg - 2 with a .png suffix, so nbImg 4 gives CTP_image1.png and
        // CTP_image2.png; fewer than 3 images give an empty list.
        if (nbImg >= 3) {
            for (int i = 1; i < nbImg - 1; i++) {
                list.add(IMAGE_NAME + i + ".png");
            }
        }
        return list;
    }

    public WSRequest getRequest(User user, int id) {
        WSRequest wsRequest = user.getRequest();
        wsRequest.add("id", String.valueOf(id));
        return wsRequest;
    }

    /**
     * Returns true when nothing was saved, the saved publish day differs from this one or one of
     * the images is missing from the device; otherwise false.
     */
    public boolean needUpdate(Context c) {
        CtpInfo savedInfo = new CtpInfo();
        // load reports false when no positive count was saved.
        if (!savedInfo.load(c))
            return true;
        if (!datesAreEqual(savedInfo.getLastPublishDate(), this.lastPublishDate))
            return true;
        if (!imagesExist(c))
            return true;
        return false;
    }

    private boolean imagesExist(Context c) {
        // Checks the names CTP_image0 to CTP_image(nbImg - 1) without a suffix; with nbImg 0 the
        // loop is skipped and the result is true.
        for (int i = 0; i < nbImg; i++) {
            if (!ImageLoader.imageExists(IMAGE_NAME + i))
                return false;
        }
        return true;
    }

    public boolean datesAreEqual(Calendar date1, Calendar date2) {
        // Compares day, month and year only, each in its own calendar's time zone, so two times
        // within one day match.
        return date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH) &&
                date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) &&
                date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);
    }

    public boolean save(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("nbImage", this.nbImg);
        editor.putLong("lastPublishDate", this.lastPublishDate.getTimeInMillis());
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static boolean delete(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("nbImage");
        editor.remove("lastPublishDate");
        return editor.commit();
    }

    public boolean load(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.nbImg = settings.getInt("nbImage", 0);
        // A missing date loads as epoch time 0.
        this.lastPublishDate.setTimeInMillis(settings.getLong("lastPublishDate", 0));

        // A saved count of 0 counts as nothing saved, even if a date was stored.
        if (this.nbImg > 0) {
            return true;
        } else {
            return false;
        }
    }

}
