/*
 * Working replacement for Pointer of the TourGuide library (tourguide.tourguide; not served): the
 * white dot that TourGuide draws on the centre of the target view.
 */
package tourguide.tourguide;

import android.graphics.Color;

public class Pointer {

    final int color = Color.WHITE;
}
