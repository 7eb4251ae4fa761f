/*
 * Stores the rendering settings that drawing code reads back: skybox images and texture id, shadow
 * switch with its matrix and texture id, light direction and its color, face culling, background,
 * projection bounds and type, and fog. It issues no GL calls and only reads GL constants; setters
 * store values, some first turned into FloatBuffers through BufferTool. Light direction, shadow
 * matrix and shadow texture id are static, so all instances share them.
 */
package com.renronix.zhengzha.Game;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES32;

import com.renronix.zhengzha.Wtool.ColorTool;

import java.nio.FloatBuffer;

//渲染整个游戏的工具类

public final class WorldTool {
	//天空盒
	public Bitmap[] SkyBoxCubeBitmap=new Bitmap[6];
	//天空盒贴图id
	public int SkyBoxCubeTextureId=-99;
	//是否绘制 天空盒
	private boolean drawSkyBox=false;
	//绘制阴影
	private boolean drawShadow=false;
	//绘制光照方向
	private boolean drawLightDirection=false;
	private FloatBuffer lightDirectionColor;
	//光照方向
	private FloatBuffer lightDirection;
	/**
	 * Static and shared by every instance; points straight down until setLightDirection runs.
	 */
	private static float[] rawLightDirection={0,-1,0};
	
	//阴影矩阵
	private static float[] shadowMatrix=new float[16];
	// 阴影贴图id
	private static int textureShadowId;
	//设置是否开启cullface的，默认是不开
	private boolean cullface=false;
	//开启Cullface后的默认模式,cull face back
	public static int CULL_FACE_MODE_FTONT=GLES32.GL_FRONT;
	public static int CULL_FACE_MODE_BACK=GLES32.GL_BACK;
	/**
	 * Expected to hold CULL_FACE_MODE_FTONT or CULL_FACE_MODE_BACK; setCullFaceMode does not
	 * check.
	 */
	private int cullFaceMode=CULL_FACE_MODE_BACK;
	
	//背景色
	private ColorTool background;
	private Context context;
	//投影参数
	public float CameraLeft;
	public  float CameraRight;
	public  float CameraBottom;
	public  float CameraTop;
	public  float CameraNear;
	public  float CameraFar;
	//正交投影
	public static final int PROJECT_TYPE_ORTHO=1;
	//透视投影
	public static final int PROJECT_TYPE_FRUSTUM=0;
	//投影类型
	private int projectType=PROJECT_TYPE_FRUSTUM;
	
	//设置投影
	public void setProject(float left,float right,float bottom,float top,float near,float far){
		// Stored as given, with no check that left < right, bottom < top or near < far.
		CameraLeft=left;
		CameraRight=right;
		CameraBottom=bottom;
		CameraTop=top;
		CameraFar=far;
		CameraNear=near;
	}
	//设置投影方式
	public void setProbjectType(int type){
		// Expects PROJECT_TYPE_ORTHO or PROJECT_TYPE_FRUSTUM; other values are kept unchecked.
		projectType=type;
	}
	
	
	//设置Fog的颜色
	private FloatBuffer fogColor;
	/**
	 * Until this is called, getFogColor returns null.
	 */
	public void setFogColor(ColorTool color){
		fogColor=BufferTool.floatToBuff(color.getRBGColorArray());
	}
	//设置fog的近和远的参数
	private FloatBuffer fogStartAndEnd;
	/**
	 * Until this is called, getFogStartAndEnd returns null; the buffer holds start then end.
	 */
	public void setFogStratAndEnd(float start,float end){
		fogStartAndEnd=BufferTool.floatToBuff(new float[]{start,end});
	}
	
	
	
	public WorldTool(Context context){
		this.context=context;
		setLightDirectionColor(new ColorTool(1));
		//默认背景色是黑色
		setBackground(new ColorTool(0,0,0,1));
	}
	
	public void setCullFace(boolean cullface){
		this.cullface=cullface;
	}
	public void setCullFaceMode(int mode){
		cullFaceMode=mode;
	}
	
	public void setDrawLightDirection(boolean drawLightDirection){
		this.drawLightDirection=drawLightDirection;
	}
	public boolean isDrawLightDirection(){
		return drawLightDirection;
	}
	
	public FloatBuffer getLightDirectionColor(){
		return lightDirectionColor;
	}
	public void setLightDirectionColor(ColorTool c){
		lightDirectionColor=BufferTool.floatToBuff(c.getRBGColorArray());
	}
	
	
	//光照方向，缓冲中保存归一化后的方向
	public void setLightDirection(float x,float y,float z){
		// The unnormalized values are kept so getLightDirection returns what the caller passed.
		rawLightDirection[0]=x;rawLightDirection[1]=y;rawLightDirection[2]=z;
		// The vector must be non-zero: with x=y=z=0 the length is 0 and every component becomes
		// NaN. Example: (0,-2,0) gives length 2 and a buffer of (0,-1,0).
		float lenght=(float) Math.sqrt(x*x+y*y+z*z);
		lightDirection=BufferTool.floatToBuff(new float[]{x/lenght,y/lenght,z/lenght});
	}
	/**
	 * Null until setLightDirection is called, even though rawLightDirection has a default.
	 */
	public FloatBuffer getLightDirectionBuff(){
		return lightDirection;
	}
	/**
	 * Returns the static array itself, so writing into it changes the direction every instance
	 * sees.
	 */
	public static float[] getLightDirection(){
		return rawLightDirection;
	}
	
	//设置阴影矩阵
	public void setShadowMatrix(float[] matrix){
		// Keeps the caller's array, not a copy; the field is static, so the matrix is shared.
		shadowMatrix=matrix;
	}
	public float[] getShadowMatrix(){
		return shadowMatrix;
	}
	//设置阴影贴图
	protected void setTextureShadowId(int shadowid){
		// Static, so the id set through any instance is seen by all.
		textureShadowId=shadowid;
	}
	public int getTextureShadowId(){
		return textureShadowId;
	}
	//是否绘制阴影
	public void setDrawShadow(boolean trueorfalse){
		drawShadow=trueorfalse;
	}
	public boolean isDrawShadow(){
		return drawShadow;
	}
	
	public Context getContext(){
		return context;
	}
	
	public boolean isDrawSkyBox() {
		return drawSkyBox;
	}

	public void setDrawSkyBox(boolean drawSkyBox) {
		this.drawSkyBox = drawSkyBox;
	}
	
	public float getCameraLeft() {
		return CameraLeft;
	}
	
	public float getCameraRight() {
		return CameraRight;
	}
	public float getCameraBottom() {
		return CameraBottom;
	}
	public float getCameraTop() {
		return CameraTop;
	}
	public float getCameraNear() {
		return CameraNear;
	}
	public float getCameraFar() {
		return CameraFar;
	}
	public int getProbjectType() {
		return projectType;
	}
	public void setBackground(ColorTool c){
		background=c;
	}
	public ColorTool getBackground(){
		return background;
	}
	
	public int getCullFaceMode(){
		return cullFaceMode;
	}
	public boolean isCullface() {
		return cullface;
	}

	public FloatBuffer getFogColor() {
		return fogColor;
	}
	public FloatBuffer getFogStartAndEnd(){
		return fogStartAndEnd;
	}

	
	
	
}
