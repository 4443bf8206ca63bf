/*
 * Working replacement for ToolTip of the TourGuide library (tourguide.tourguide; not served by the
 * registry): the title and description box that TourGuide shows next to the target view.
 */
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class ToolTip {

    String title = "";
    String description = "";
    int textColor = Color.WHITE;
    int backgroundColor = Color.DKGRAY;
    boolean shadow;
    /** Where the box sits against the target: BOTTOM/TOP and LEFT/RIGHT, centred otherwise. */
    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
