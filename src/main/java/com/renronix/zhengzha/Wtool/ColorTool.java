/*
 * Holds one RGBA colour as four floats that are fixed at construction, with getters and fresh
 * arrays to pass to GL uniforms.
 */
package com.renronix.zhengzha.Wtool;

/**
 * An RGBA colour, each part from 0 to 1.
 */
public final class ColorTool {
    private float r;
    private float g;
    private float b;
    private float a;

    /**
     * The grey (v, v, v) with alpha 1, e.g. 1 is white.
     */
    public ColorTool(float v) {
        this(v, v, v, 1);
    }

    public ColorTool(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /**
     * From an {r, g, b} array such as an MTL colour, with alpha 1.
     */
    public ColorTool(float[] rgb) {
        // Only the first three entries are read; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        this(rgb[0], rgb[1], rgb[2], 1);
    }

    public float getR() {
        return r;
    }

    public float getG() {
        return g;
    }

    public float getB() {
        return b;
    }

    public float getA() {
        return a;
    }

    /**
     * Each call returns a new three-element array in r, g, b order, so a caller may change it
     * without touching this colour.
     */
    public float[] getRBGColorArray() {
        return new float[]{r, g, b};
    }

    /**
     * Same as the three-part array, with alpha fourth, for vec4 uniforms.
     */
    public float[] getRBGAColorArray() {
        return new float[]{r, g, b, a};
    }
}
