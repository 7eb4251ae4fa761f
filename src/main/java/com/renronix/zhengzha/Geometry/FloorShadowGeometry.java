/*
 * Draws a flat shadow of another geometry on the horizontal plane at height y, using that
 * geometry's mesh with its own shader. Each vertex goes to world space through the caster's model
 * matrix. It then slides along the ray from the point light until it meets the plane, and the
 * view-projection matrix projects it. Fragments blend the shadow color with fog. drawShader sets
 * up stencil testing so each pixel is shaded once, and end disables it.
 */
package com.renronix.zhengzha.Geometry;

import android.opengl.GLES20;

import com.renronix.zhengzha.Game.GameRun;
import com.renronix.zhengzha.Game.Geometry;
import com.renronix.zhengzha.Game.WorldMatrix;
import com.renronix.zhengzha.Wtool.ColorTool;
import com.renronix.zhengzha.Wtool.ShaderTool;

public class FloorShadowGeometry extends Geometry{
	//沿光源到顶点的方向，把顶点投影到高度为y的水平面上
	private String vertexStr=("#version 300 es\n"
							+"uniform mat4 uMVPMatrix; "
							+"uniform mat4 uMMatrix; "
							+"uniform mat4 uCameraMatrix;"
							+"uniform vec3 light;"
							+"uniform vec4 color;"
							+"uniform float y;"
							+"uniform vec3 camera;"
							+"uniform vec2 Fog;"
							+"uniform vec3 FogColor;"
							
							+"in vec3 aPosition;"
							+"out vec2 vTexcoor;"
							+"out float wu;"
							
							+"#include <W_Fog>"
							+"void main()     "
							+"{     "
							+"  vec3 A=vec3(0.0,y,0.0); "
							+"  vec3 n=vec3(0.0,1.0,0.0); "
							+" vec3 S=light;"
							+"  vec3 V=(uMMatrix*vec4(aPosition,1)).xyz; "
							+"  vec3 Z=V-S;"
							+" vec3 VL=S+Z*(dot(n,(A-S))/dot(n,Z));"
							+" gl_Position = uCameraMatrix*vec4(VL,1);"
							+"wu=W_Fog(camera,VL,Fog.x,Fog.y);"
							+"}                ");
	/**
	 * wu=1 keeps the shadow color and wu=0 gives pure fog color; alpha always comes from the
	 * shadow color.
	 */
	private String fragStr=("#version 300 es\n"
							+"precision highp float;"
							+"uniform vec4 color;"
							+"uniform vec3 FogColor;"
							+"in float wu;"
							+"out vec4 fragColor;"
							+"void main(){   "
							+"vec3 co=color.xyz*wu+FogColor*(1.0-wu);"
							+"fragColor=vec4(co,color.a);"
							+"}        ");
	public Geometry geometry;
	private float[] light=new float[3];
	private ColorTool shadowColor;
	/**
	 * Puts the shadow plane just above y=0.
	 */
	private float y=0.001f;
	public FloorShadowGeometry(GameRun run, Geometry geometry) {
		super(run, null);
		setMesh(geometry.getMesh());
		shader=new ShaderTool(run.getContext());
		shader.setShaderString(vertexStr, fragStr);
		this.geometry=geometry;
		shadowColor=new ColorTool(0.5f, 0.5f, 0.5f, 1);
	}
	
	public void setLightXYZ(float x,float y,float z){
		light[0]=x;
		light[1]=y;
		light[2]=z;
	}
	
	public void setShadowColor(ColorTool c){
		shadowColor=c;
	}
	
	@Override
	public void drawShader() {
		//模板测试：每个像素只绘制一次阴影，避免重叠处颜色叠加
		GLES20.glEnable(GLES20.GL_STENCIL_TEST);
		GLES20.glClearStencil(0);
		GLES20.glStencilFunc(GLES20.GL_EQUAL, 0, 0xff);
		// A pixel passes only while its stencil is 0 and is then raised to 1, so overlapping
		// triangles do not darken it twice. glClearStencil only sets the clear value.
		GLES20.glStencilOp(GLES20.GL_INCR, GLES20.GL_KEEP, GLES20.GL_INCR);
		setDrawShadowMode(SHADOW_MODE_ON);
		shader.setMatrix4("uMVPMatrix", WorldMatrix.getMVPMatrix(geometry.getMMatrix()));
		shader.setMatrix4("uMMatrix", geometry.getMMatrix());
		// World-space positions are already computed in the shader, so only view and projection
		// are applied here.
		shader.setMatrix4("uCameraMatrix",WorldMatrix.getViewProjMatrix());
		shader.setVec3("light", light);
		shader.setFloat("y", y);
		shader.setVec4("color", shadowColor.getRBGAColorArray());
		shader.setVec3("camera", WorldMatrix.cameraXYZ);
		shader.setDataName(5, "FogColor");
		shader.setDataName(1, "aPosition");
		shader.setDataName(6, "Fog");
	}
	
	@Override
	public void end() {
		// Turned off so geometry drawn afterwards is not held back by the stencil values this pass
		// wrote.
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		super.end();
	}
	public void setY(float y) {
		this.y = y;
	}
}
