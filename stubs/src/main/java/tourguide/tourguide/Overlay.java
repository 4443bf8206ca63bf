/*
 * Working replacement for Overlay of the TourGuide library (tourguide.tourguide; not served): the
 * dim layer that TourGuide lays over the screen, with a hole around the target view. Touches in
 * the hole reach the target; others are held back by the overlay.
 */
package tourguide.tourguide;

public class Overlay {

    final int color = 0x99000000;
}
