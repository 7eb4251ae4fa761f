/*
 * Keeps one camera and projection as shared static state. setCamera fills the view matrix and
 * records the eye, centre and up vectors, setProjectFrustum or setProjectOrtho fills the
 * projection, and getMVPMatrix combines both with a model matrix. Both must be set before the
 * first MVP is built, since the matrices start as all zeros. The remaining methods map points
 * between eye, world and object space through inverted matrices.
 */
package com.renronix.zhengzha.Game;

import android.opengl.Matrix;

import com.renronix.zhengzha.Wtool.WVector3f;

import java.nio.FloatBuffer;

public final class WorldMatrix {
		private static float[] mProjMatrix=new float[16];
		private static float[] mVMatrix=new float[16];
	/**
	 * Layout: eye in 0-2, look-at centre in 3-5, up vector in 6-8.
	 */
	public static float[] 	camera =new float[9];
	public static float[] 	cameraXYZ={0,0,0};
	public static FloatBuffer	cameraBuff;
	static float[] mMVPMatrix=new float[16];
	private static float[] mMVMatrix=new float[16];

	public static float[] getViewProjMatrix() {
		float[] mMatrix = new float[16];
		Matrix.multiplyMM(mMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
		return mMatrix;
	}

	public static void setCamera(float eyeX, float eyeY, float eyeZ,
			float centerX, float centerY, float centerZ, float upX, float upY,
			float upZ) {
		cameraXYZ[0]=eyeX;
		cameraXYZ[1]=eyeY; 
		cameraXYZ[2]=eyeZ;
		// A new buffer is built on each call, so a buffer kept from an earlier call still holds
		// the old eye.
		cameraBuff	=	BufferTool.floatToBuff(cameraXYZ);
		camera[0] 	= 	eyeX;
		camera[1] 	= 	eyeY;
		camera[2] 	= 	eyeZ;
		camera[3] 	= 	centerX;
		camera[4] 	= 	centerY;
		camera[5] 	= 	centerZ;
		camera[6] 	= 	upX;
		camera[7] 	= 	upY;
		camera[8] 	= 	upZ;
		Matrix.setLookAtM(mVMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY,
				centerZ, upX, upY, upZ);
	}

	protected static void setProjectFrustum(float left, float right,
			float bottom, float top, float near, float far) {

		// Frustum and ortho write the same matrix, so the one set last is used.
		Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far);
	}

	protected static void setProjectOrtho(float left, float right,
			float bottom, float top, float near, float far) {
		Matrix.orthoM(mProjMatrix, 0, left, right, bottom, top, near, far);
	}

	/**
	 * Computes projection × view × model into a shared array that the next call overwrites, so the
	 * result must be used or copied first.
	 */
	public static float[] getMVPMatrix(float[] MMatrix) {
		Matrix.multiplyMM(mMVMatrix, 0, mVMatrix, 0, MMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVMatrix, 0);
		return mMVPMatrix;
	}
	public static float[] getInvertCameraMatrix()	{
		float[] invert =new float[16];
		Matrix.invertM(invert, 0, mVMatrix, 0);
		return invert;
	}
	public static float[] fromPtoPreP(float[] arr)	{
		float[] invert=getInvertCameraMatrix();
		float[] temp=new float[4];
		// w = 1 treats the input as a point, so the inverse view maps an eye-space position back
		// to world space.
		Matrix.multiplyMV(temp, 0, invert, 0, new float[]{arr[0],arr[1],arr[2],1}, 0);
		return new float[]{temp[0],temp[1],temp[2]};
	}

	protected static WVector3f fromGToO(WVector3f world,float[] matrix){
		float[] worldToO=new float[16];
		// Inverting the given model matrix takes a world-space point into that object's local
		// space.
		Matrix.invertM(worldToO, 0, matrix, 0);
		float[] a=new float[4];
		Matrix.multiplyMV(a, 0, worldToO,0, new float[]{world.x,world.y,world.z,1},0);
		return new WVector3f(a[0],a[1],a[2]);
	}
}
