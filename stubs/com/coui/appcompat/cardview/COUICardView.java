// Stand-in for the weather app's (com.coloros.weather2) bundled card view: a frame whose
// background is a rounded shape of the card's colour and radius.
package com.coui.appcompat.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

public class COUICardView extends FrameLayout {
    private final GradientDrawable shape = new GradientDrawable();
    private ColorStateList color;

    public COUICardView(Context context, float radius, ColorStateList color) {
        super(context);
        shape.setCornerRadius(radius);
        setCardBackgroundColor(color);
        setBackground(shape);
    }

    public ColorStateList getCardBackgroundColor() {
        return color;
    }

    public void setCardBackgroundColor(ColorStateList value) {
        color = value;
        shape.setColor(value);
    }

    public float getRadius() {
        return shape.getCornerRadius();
    }
}
