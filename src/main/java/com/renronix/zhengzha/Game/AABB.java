/*
 * Computes the smallest axis-aligned box around a flat array of xyz triples by widening min and
 * max over every triple. setToTransformedBox boxes a box again after a matrix transform: it pushes
 * the box's eight corners through the matrix and builds a new box from the results. min and max
 * are public and mutable, so the size getters read whatever values they hold at the time of the
 * call. An array with fewer than three floats leaves min at Float.MAX_VALUE and max at
 * -Float.MAX_VALUE, so every size comes out as negative infinity.
 */
package com.renronix.zhengzha.Game;

import android.opengl.Matrix;

import com.renronix.zhengzha.Wtool.WVector3f;

/**
 * Axis-aligned bounding box of a mesh's xyz triples.
 */
public final class AABB {
	public WVector3f min;
	public WVector3f max;
	public AABB(float[] xyz)	{
		min=new WVector3f(Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE);
		max=new WVector3f(-Float.MAX_VALUE,-Float.MAX_VALUE,-Float.MAX_VALUE);
		// Trailing floats that do not make a full triple are ignored.
		for(int i=0;i+2<xyz.length;i+=3)	{
			min.x=Math.min(min.x,xyz[i]);
			min.y=Math.min(min.y,xyz[i+1]);
			min.z=Math.min(min.z,xyz[i+2]);
			max.x=Math.max(max.x,xyz[i]);
			max.y=Math.max(max.y,xyz[i+1]);
			max.z=Math.max(max.z,xyz[i+2]);
		}
	}
	public float getXSize()	{
		return max.x-min.x;
	}
	public float getYSize()	{
		return max.y-min.y;
	}
	public float getZSize()	{
		return max.z-min.z;
	}
	/**
	 * A new box around this box's eight corners transformed by m; this box is left as it was.
	 */
	public AABB setToTransformedBox(float[] m)	{
		float[] corners=new float[24];
		float[] p=new float[4];
		for(int i=0;i<8;i++)	{
			// Bit 0 of i picks x, bit 1 picks y and bit 2 picks z from min or max, so i from 0 to
			// 7 visits each corner once; for example, i=5 gives (max.x, min.y, max.z). The w of 1
			// lets the matrix's translation apply.
			float[] c={(i&1)==0?min.x:max.x,(i&2)==0?min.y:max.y,(i&4)==0?min.z:max.z,1};
			Matrix.multiplyMV(p,0,m,0,c,0);
			// Only xyz is kept and w is dropped with no divide, which matches affine matrices.
			System.arraycopy(p,0,corners,i*3,3);
		}
		return new AABB(corners);
	}
}
