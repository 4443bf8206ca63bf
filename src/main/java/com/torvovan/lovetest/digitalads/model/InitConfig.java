/*
 * Turns the app's config JSON into the placement table and the global ad switches, and uses the
 * built-in default JSON when it is given null. parseAds and parseAdsConfig each parse the whole
 * text on their own. Both catch every exception, so malformed JSON or a missing key leaves each of
 * them returning whatever it had filled in up to that point.
 */
package com.torvovan.lovetest.digitalads.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitConfig {

    /**
     * The default config has seventeen placements keyed by AdPlacement ids, with type and ad codes
     * taken from AdType and AdNetwork. It ends with an ad_config block that has preload, exit and
     * admob switched on.
     */
    public static String defaultJson = "{\"name\":\"Love test calculator\",\"package\":\"com.torvovan.lovetest\",\"placements\":[{ \"id\":0, \"enabled\":false, \"type\":0, \"ad\":1, \"unit_id\":null},{ \"id\":10, \"enabled\":true, \"type\":1, \"ad\":0, \"unit_id\":null},{ \"id\":11, \"enabled\":true, \"type\":1, \"ad\":0, \"unit_id\":null},{ \"id\":12, \"enabled\":false, \"type\":1, \"ad\":0, \"unit_id\":null},{ \"id\":13, \"enabled\":true, \"type\":1, \"ad\":0, \"unit_id\":null},{ \"id\":14, \"enabled\":true, \"type\":1, \"ad\":0, \"unit_id\":null},{ \"id\":20, \"enabled\":false, \"type\":2, \"ad\":0, \"unit_id\":null},{ \"id\":21, \"enabled\":false, \"type\":2, \"ad\":0, \"unit_id\":null},{ \"id\":22, \"enabled\":true, \"type\":2, \"ad\":0, \"unit_id\":null},{ \"id\":23, \"enabled\":true, \"type\":2, \"ad\":0, \"unit_id\":null},{ \"id\":24, \"enabled\":true, \"type\":2, \"ad\":2, \"unit_id\":null},{ \"id\":25, \"enabled\":false, \"type\":2, \"ad\":0, \"unit_id\":null},{ \"id\":26, \"enabled\":true, \"type\":2, \"ad\":0, \"unit_id\":null},{ \"id\":27, \"enabled\":false, \"type\":2, \"ad\":0, \"unit_id\":null},{ \"id\":28, \"enabled\":true, \"type\":2, \"ad\":0, \"unit_id\":null},{ \"id\":29, \"enabled\":true, \"type\":2, \"ad\":0, \"unit_id\":null},{ \"id\":1, \"enabled\":true, \"type\":2, \"ad\":3, \"unit_id\":null}],\"ad_config\":{ \"splash\":false, \"exit\":true, \"return\":false, \"preload\":true,  \"adincube\":false,  \"admob\":true,  \"interstitial_backup\":null, \"banner_backup\":null}}";

    public static Ads[] parseAds(String json) {

        // Thirty slots indexed by placement id, so ids 0–29 fit. Slots with no entry stay null,
        // and callers check for null before use.
        Ads[] ads = new Ads[30];

        if (json == null) {
            json = defaultJson;
        }

        try {
            JSONObject appConfigJson = new JSONObject(json);

            JSONArray ads_json = appConfigJson.getJSONArray("placements");

            // Entries may come in any order, and a later duplicate id overwrites the earlier one.
            // An id of 30 or more throws, and the catch below then ends the loop, keeping the
            // entries stored so far.
            for (int i = 0; i < ads_json.length(); i++) {

                JSONObject w = ads_json.getJSONObject(i);

                // A unit_id whose text is "null" is stored as a real null; any other text is kept
                // as given.
                Ads ad = new Ads(
                        w.getInt("id"),
                        w.getBoolean("enabled"),
                        w.getInt("type"),
                        w.getInt("ad"),
                        w.getString("unit_id").equals("null") ? null : w.getString("unit_id")
                );

                ads[ad.getId()] = ad;
            }
        } catch (Exception e) {
        }

        return ads;
    }

    public static AdsConfig parseAdsConfig(String json) {

        AdsConfig adsConfig = new AdsConfig();

        if (json == null) {
            json = defaultJson;
        }

        try {

            JSONObject appConfigJson = new JSONObject(json);

            JSONObject ad_config = appConfigJson.getJSONObject("ad_config");

            // Keys are read in this order, and a missing or mistyped key stops the rest. For
            // example, with no "return" key, splash and exit are set, but every later field keeps
            // its default of false or null.
            adsConfig.setSplash(ad_config.getBoolean("splash"));
            adsConfig.setExit(ad_config.getBoolean("exit"));
            adsConfig.setReturnAd(ad_config.getBoolean("return"));
            adsConfig.setPreload(ad_config.getBoolean("preload"));
            adsConfig.setAdincube(ad_config.getBoolean("adincube"));
            adsConfig.setAdmob(ad_config.getBoolean("admob"));
            // Unlike parseAds, the backup ids keep the text "null" as it is, so DigitalAds checks
            // for that text before it uses a backup.
            adsConfig.setInterstitial_backup(ad_config.getString("interstitial_backup"));
            adsConfig.setBanner_backup(ad_config.getString("banner_backup"));
        } catch (Exception e) {
        }

        return adsConfig;
    }

}
