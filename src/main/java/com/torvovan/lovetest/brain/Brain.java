/*
 * Computes the scores and the shareable picture of a love test. getLove derives a fixed percentage
 * from two names, getPercent derives a partly random one from two indices in 0..11 through a 12 by
 * 12 table, and getCitationRessource picks a quotation for a percentage in steps of ten. share
 * draws two names and a percentage onto a bundled image, saves it as a JPEG through
 * createImageFile and returns its path, with the static dialog on screen while it works.
 * getZodiacText and getZodiacImage turn an index into a string and a drawable.
 */
package com.torvovan.lovetest.brain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torvovan.lovetest.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Brain {

    public enum MODE {
        NAME, DATE
    }

    /**
     * Static, so it holds the dialog of the latest share call; share shows and dismisses it within
     * one call.
     */
    public static ProgressDialog dialog;

    private String girlName;

    private String boyName;

    /**
     * A null name becomes "girl" or "boy", so getLove never reads null; empty names are kept as
     * they are.
     */
    public Brain(String _girlName, String _boyName) {
        girlName = _girlName;
        boyName = _boyName;

        if (girlName == null)
            girlName = "girl";

        if (boyName == null)
            boyName = "boy";
    }

    /**
     * Sums every code point of both names weighted by its position plus 2, cuts digits from that
     * sum and takes a square root. Both names use the same weights, so swapping them gives the
     * same result. For girl "a" and boy "b": 97 * 2 + 98 * 2 = 390, the middle digit 9 remains and
     * sqrt(9) * 10 = 30.
     */
    public Integer getLove() {

        Integer cpt = 0;
        Integer i = 0;
        Integer j = 0;
        Integer percent = 0;

        for (i = 0; i < girlName.length(); i++) {
            int chiffre = girlName.codePointAt(i);

            // Integer division: a code point of 1000 becomes 5 before weighting.
            if (chiffre > 699) {
                chiffre /= 174;
            }

            cpt += chiffre * (i + 2);

        }

        for (j = 0; j < boyName.length(); j++) {

            int chiffre = boyName.codePointAt(j);

            if (chiffre > 699) {
                chiffre /= 174;
            }

            cpt += chiffre * (j + 2);

        }

        try {
            // Drops the first and last digit of the sum; a sum under 100 leaves an empty or
            // invalid substring, which throws and falls back to 60.
            percent = Integer.parseInt(cpt.toString().substring(1, cpt.toString().length() - 1));

            // If the middle digits exceed 100, only the first digit is dropped instead: sum 12345
            // gives 234, then 2345.
            if (percent > 100) {
                percent = Integer.parseInt(cpt.toString().substring(1, cpt.toString().length()));
            }
        } catch (Exception e) {
            percent = 60;
        }

        try {
            // Square root times ten, truncated: 2345 becomes 484.
            percent = Double.valueOf(Math.pow(percent, 0.5) * 10).intValue();
        } catch (Exception e) {
            percent = 100;
        }

        // Drops the leading digit once more, so 484 becomes 84.
        if (percent > 100) {
            percent = Integer.parseInt(percent.toString().substring(1, percent.toString().length()));
        }

        return percent;

    }

    /**
     * Chooses one entry of love_citation per ten-point band: 100 takes entry 0, 90 to 99 entry 1,
     * and so on down to entry 9 below 20. The array needs at least ten entries; a percentage above
     * 100 matches no band and returns an empty string.
     */
    public static String getCitationRessource(Activity activity, Integer percent) {
        String[] citations = activity.getResources().getStringArray(R.array.love_citation);
        String citation = "";

        if (percent == 100) {
            citation = citations[0];
        } else if (percent < 100 && percent >= 90) {
            citation = citations[1];
        } else if (percent < 90 && percent >= 80) {
            citation = citations[2];
        } else if (percent < 80 && percent >= 70) {
            citation = citations[3];
        } else if (percent < 70 && percent >= 60) {
            citation = citations[4];
        } else if (percent < 60 && percent >= 50) {
            citation = citations[5];
        } else if (percent < 50 && percent >= 40) {
            citation = citations[6];
        } else if (percent < 40 && percent >= 30) {
            citation = citations[7];
        } else if (percent < 30 && percent >= 20) {
            citation = citations[8];
        } else if (percent < 20) {
            citation = citations[9];
        }

        return citation;
    }

    public static String share(Activity activity, String boy, String girl, Integer percent, MODE mode) {
        dialog = ProgressDialog.show(activity, "", "  ...", true);

        String path = "";
        int x = 0;
        int y = 30;

        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.lovetest_share);
        // A Canvas needs a mutable bitmap, so the decoded background is drawn into this blank ARGB
        // bitmap of the same size before the texts.
        Bitmap finalImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        String value = String.valueOf(percent) + "%";
        String toast = activity.getString(R.string.app_name);

        Canvas canvas = new Canvas(finalImage);

        Paint pt = new Paint();
        Paint boy_paint = new Paint();
        Paint girl_paint = new Paint();
        Paint value_paint = new Paint();

        boy_paint.setTextSize(30f);
        boy_paint.setColor(activity.getResources().getColor(android.R.color.white));
        boy_paint.setStyle(Paint.Style.FILL);

        girl_paint.setTextSize(30f);
        girl_paint.setColor(activity.getResources().getColor(android.R.color.white));
        girl_paint.setStyle(Paint.Style.FILL);

        value_paint.setTextSize(60f);
        value_paint.setColor(Color.WHITE);
        value_paint.setStyle(Paint.Style.FILL);
        // The percentage uses a bundled font at twice the 30-pixel size of the names, which keep
        // the default typeface.
        value_paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/dsdigib.ttf"));

        canvas.drawBitmap(image, 0, 0, null);

        // The measured width of "yY" at 30 pixels serves as the vertical offset for all three
        // texts.
        float height = boy_paint.measureText("yY");
        float width_toAscii = 0;
        float width_boy = boy_paint.measureText(boy);
        float width_girl = boy_paint.measureText(girl);
        float width_value = boy_paint.measureText(value);
        float width_toast = pt.measureText(toast);

        x = 60;
        // Horizontal start of the percentage is 60 plus half the free width, with the value
        // measured at the 30-pixel name size; for a 600-pixel image and a 50-pixel value it starts
        // at 60 + 275 = 335.
        width_toAscii = (image.getWidth() - width_value) / 2;
        canvas.drawText(boy, 0 + 40, y + height, boy_paint);
        canvas.drawText(girl, 0 + 40, y + 100 + height, girl_paint);
        canvas.drawText(value, x + width_toAscii, height + 100, value_paint);

        try {
            // If createImageFile returns null, getPath throws here, so the catch below leaves path
            // empty.
            File file = createImageFile(activity, "SHARE");

            path = file.getPath();

            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 100; a failure while writing is only printed, and the path already
            // set is still returned.
            finalImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.dismiss();

        return path;
    }

    /**
     * Deletes a file or a whole directory tree depth first, since a directory can be removed only
     * once its children are gone. The first deletion that fails throws FileNotFoundException and
     * stops the walk, leaving the rest in place.
     */
    public static void delete(File f) throws IOException {

        if (f.isDirectory()) {

            for (File c : f.listFiles()) {

                delete(c);

            }

        }

        if (!f.delete()) {

            throw new FileNotFoundException("Failed to delete file: " + f);
        }

    }

    public static int getPercent(int indexBoy, int indexGirl) {

        // Rows are indexed by the boy's index and columns by the girl's; the table is not
        // symmetric, as [2][1] is 20 but [1][2] is 40, so argument order matters. Indices outside
        // 0..11 throw.
        int array[][] = new int[12][12];

        array[0][0] = 80;
        array[0][1] = 60;
        array[0][2] = 70;
        array[0][3] = 40;
        array[0][4] = 80;
        array[0][5] = 60;
        array[0][6] = 70;
        array[0][7] = 30;
        array[0][8] = 80;
        array[0][9] = 60;
        array[0][10] = 70;
        array[0][11] = 20;

        array[1][0] = 60;
        array[1][1] = 80;
        array[1][2] = 40;
        array[1][3] = 70;
        array[1][4] = 60;
        array[1][5] = 80;
        array[1][6] = 30;
        array[1][7] = 70;
        array[1][8] = 60;
        array[1][9] = 80;
        array[1][10] = 20;
        array[1][11] = 70;

        array[2][0] = 70;
        array[2][1] = 20;
        array[2][2] = 80;
        array[2][3] = 60;
        array[2][4] = 70;
        array[2][5] = 40;
        array[2][6] = 80;
        array[2][7] = 60;
        array[2][8] = 70;
        array[2][9] = 30;
        array[2][10] = 80;
        array[2][11] = 60;

        array[3][0] = 40;
        array[3][1] = 70;
        array[3][2] = 60;
        array[3][3] = 70;
        array[3][4] = 30;
        array[3][5] = 70;
        array[3][6] = 60;
        array[3][7] = 80;
        array[3][8] = 40;
        array[3][9] = 70;
        array[3][10] = 60;
        array[3][11] = 80;

        array[4][0] = 80;
        array[4][1] = 60;
        array[4][2] = 70;
        array[4][3] = 40;
        array[4][4] = 80;
        array[4][5] = 60;
        array[4][6] = 70;
        array[4][7] = 30;
        array[4][8] = 70;
        array[4][9] = 60;
        array[4][10] = 70;
        array[4][11] = 20;

        array[5][0] = 60;
        array[5][1] = 80;
        array[5][2] = 30;
        array[5][3] = 70;
        array[5][4] = 60;
        array[5][5] = 80;
        array[5][6] = 40;
        array[5][7] = 70;
        array[5][8] = 60;
        array[5][9] = 80;
        array[5][10] = 40;
        array[5][11] = 70;

        array[6][0] = 70;
        array[6][1] = 20;
        array[6][2] = 80;
        array[6][3] = 60;
        array[6][4] = 70;
        array[6][5] = 30;
        array[6][6] = 80;
        array[6][7] = 60;
        array[6][8] = 70;
        array[6][9] = 30;
        array[6][10] = 80;
        array[6][11] = 60;

        array[7][0] = 40;
        array[7][1] = 70;
        array[7][2] = 60;
        array[7][3] = 80;
        array[7][4] = 50;
        array[7][5] = 70;
        array[7][6] = 60;
        array[7][7] = 80;
        array[7][8] = 40;
        array[7][9] = 70;
        array[7][10] = 60;
        array[7][11] = 80;

        array[8][0] = 80;
        array[8][1] = 60;
        array[8][2] = 70;
        array[8][3] = 20;
        array[8][4] = 80;
        array[8][5] = 60;
        array[8][6] = 70;
        array[8][7] = 40;
        array[8][8] = 90;
        array[8][9] = 60;
        array[8][10] = 70;
        array[8][11] = 30;

        array[9][0] = 60;
        array[9][1] = 90;
        array[9][2] = 40;
        array[9][3] = 70;
        array[9][4] = 60;
        array[9][5] = 80;
        array[9][6] = 30;
        array[9][7] = 70;
        array[9][8] = 60;
        array[9][9] = 80;
        array[9][10] = 40;
        array[9][11] = 70;

        array[10][0] = 70;
        array[10][1] = 40;
        array[10][2] = 80;
        array[10][3] = 60;
        array[10][4] = 70;
        array[10][5] = 40;
        array[10][6] = 80;
        array[10][7] = 60;
        array[10][8] = 70;
        array[10][9] = 40;
        array[10][10] = 80;
        array[10][11] = 60;

        array[11][0] = 40;
        array[11][1] = 80;
        array[11][2] = 60;
        array[11][3] = 80;
        array[11][4] = 50;
        array[11][5] = 70;
        array[11][6] = 60;
        array[11][7] = 90;
        array[11][8] = 50;
        array[11][9] = 80;
        array[11][10] = 70;
        array[11][11] = 90;

        int value = array[indexBoy][indexGirl];

        // Random bonus of 0 to 19 below 70, 0 to 9 otherwise: a base of 60 yields 60..79 and a
        // base of 90 yields 90..99, so results stay between 20 and 99.
        if (value < 70) {
            value += Double.valueOf(Math.random() * 20).intValue();
        } else {
            value += Double.valueOf(Math.random() * 10).intValue();
        }

        return value;
    }

    /**
     * Creates an empty file with a unique name that starts with the given prefix plus "_IMG_" and
     * ends in ".jpg", in the app's external "lovetest" folder, making the folder first; an
     * IOException yields null.
     */
    private static File createImageFile(Context context, String imageFileName) {
        // Create an image file
        try {
            String path = context.getExternalFilesDir("lovetest").getPath();
            File dir = new File(path);
            dir.mkdirs();

            return File.createTempFile(imageFileName + "_IMG_", /* prefix */
                    ".jpg", /* suffix */
                    dir /* directory */
            );
        } catch (IOException ex) {
            return null;
        }
    }

    public static String getZodiacText(Context context, int index) {
        // An index outside the zodiac_signs array throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.zodiac_signs)[index];
    }

    /**
     * The drawable numbers do not follow the index order, and any index outside 0..11 gets
     * zodiac_1, the same image as index 2.
     */
    public static int getZodiacImage(int index) {
        switch (index) {
            case 0:
                return R.drawable.zodiac_9;
            case 1:
                return R.drawable.zodiac_12;
            case 2:
                return R.drawable.zodiac_1;
            case 3:
                return R.drawable.zodiac_4;
            case 4:
                return R.drawable.zodiac_2;
            case 5:
                return R.drawable.zodiac_7;
            case 6:
                return R.drawable.zodiac_10;
            case 7:
                return R.drawable.zodiac_5;
            case 8:
                return R.drawable.zodiac_3;
            case 9:
                return R.drawable.zodiac_6;
            case 10:
                return R.drawable.zodiac_8;
            case 11:
                return R.drawable.zodiac_11;
        }

        return R.drawable.zodiac_1;
    }
}
