/*
 * Maps three display names to font files under assets and creates each Typeface the first time it
 * is asked for, then returns the cached object on later calls. Names come out in insertion order,
 * so getFontNames gives Mistral, Vivaldi, Digital.
 */
package com.torvovan.lovetest.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fonts of the card editor, read from assets/fonts/ and kept once loaded. An unknown name gives
 * the system's default typeface.
 */
public class FontProvider {
    private static final String DEFAULT_FONT_NAME = "Mistral";

    private final Resources resources;
    /**
     * Display name to asset path; the LinkedHashMap keeps the order used by getFontNames.
     */
    private final Map<String, String> fontFiles = new LinkedHashMap<>();
    /**
     * Filled lazily by getTypeface, one entry per name actually requested.
     */
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontProvider(Context context, Resources resources) {
        this.resources = resources;
        fontFiles.put("Mistral", "fonts/mistral.ttf");
        fontFiles.put("Vivaldi", "fonts/vivaldi.ttf");
        fontFiles.put("Digital", "fonts/dsdigib.ttf");
    }

    public Typeface getTypeface(@Nullable String fontName) {
        String file = fontFiles.get(fontName);
        // A null name or one not in fontFiles finds no file and falls back to Typeface.DEFAULT,
        // which is not cached.
        if (file == null) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            // Reading from assets happens at most once per name.
            typeface = Typeface.createFromAsset(resources.getAssets(), file);
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }

    public String getDefaultFontName() {
        return DEFAULT_FONT_NAME;
    }

    public List<String> getFontNames() {
        // A new list, so callers can change it without touching the map.
        return new ArrayList<>(fontFiles.keySet());
    }
}
