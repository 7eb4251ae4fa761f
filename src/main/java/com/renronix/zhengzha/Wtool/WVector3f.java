/*
 * A mutable three-float vector whose fields callers read and change directly.
 */
package com.renronix.zhengzha.Wtool;

public final class WVector3f {
    public float x;
    public float y;
    public float z;

    public WVector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
