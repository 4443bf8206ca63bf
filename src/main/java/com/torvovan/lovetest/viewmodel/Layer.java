package com.torvovan.lovetest.viewmodel;

/**
 * Where an entity sits on the card: its centre as a fraction of the canvas width and height, a
 * scale on top of the entity's starting size, and a rotation in degrees. Fractions keep the place
 * when the canvas comes back with another size.
 */
public class Layer {
    public float x = 0.5f;
    public float y = 0.5f;
    public float scale = 1f;
    public float rotation = 0f;
}
