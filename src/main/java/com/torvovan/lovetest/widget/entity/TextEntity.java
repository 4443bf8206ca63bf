package com.torvovan.lovetest.widget.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.torvovan.lovetest.utils.FontProvider;
import com.torvovan.lovetest.viewmodel.Font;
import com.torvovan.lovetest.viewmodel.TextLayer;

/**
 * A text laid out in its font, centred, wrapped at 90% of the canvas width. The font size is a
 * fraction of the canvas width. updateEntity() lays the text out again after the layer changed.
 */
public class TextEntity extends MotionEntity {
    private final FontProvider fontProvider;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout textLayout;
    private int padding;

    public TextEntity(TextLayer layer, int canvasWidth, int canvasHeight, FontProvider fontProvider) {
        super(layer, canvasWidth, canvasHeight);
        this.fontProvider = fontProvider;
        updateEntity();
    }

    @Override
    public TextLayer getLayer() {
        return (TextLayer) layer;
    }

    @Override
    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        super.setCanvasSize(canvasWidth, canvasHeight);
        updateEntity();
    }

    @SuppressWarnings("deprecation")
    public void updateEntity() {
        Font font = getLayer().getFont();
        String text = getLayer().getText() == null ? "" : getLayer().getText();
        float textSize = Math.max(1f, font.getSize() * canvasWidth);
        textPaint.setTextSize(textSize);
        textPaint.setColor(font.getColor());
        textPaint.setTypeface(fontProvider.getTypeface(font.getTypeface()));

        int maxWidth = Math.max(1, (int) (canvasWidth * 0.9f));
        int width = 0;
        for (String line : text.split("\n")) {
            width = Math.max(width, (int) Math.ceil(textPaint.measureText(line)));
        }
        // an empty text keeps a box of one letter, so it can still be seen selected and tapped
        width = Math.max((int) textSize, Math.min(width, maxWidth));
        textLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        padding = (int) (textSize / 4);
    }

    @Override
    public int getWidth() {
        return textLayout.getWidth() + 2 * padding;
    }

    @Override
    public int getHeight() {
        return textLayout.getHeight() + 2 * padding;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.translate(padding, padding);
        textLayout.draw(canvas);
    }
}
