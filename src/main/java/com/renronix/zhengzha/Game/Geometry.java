/*
 * Base for drawable scene objects: each instance pairs a mesh with a shader program and a 16-float
 * model matrix. drawGeometry runs the shared draw path: it binds the program, lets the subclass's
 * drawShader set its uniforms, uploads fog, attaches the mesh's vertex buffers, binds the world
 * shadow texture and issues the draw call. drawShadow draws the same mesh with a separate shader,
 * using only positions. genMatrix, translate, rotate and scale edit the model matrix in place, and
 * the transformed bounding box gives the centre used to sort transparent objects by camera
 * distance.
 */
package com.renronix.zhengzha.Game;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renronix.zhengzha.Wtool.ShaderTool;
import com.renronix.zhengzha.Wtool.WMesh;

import java.nio.FloatBuffer;

public abstract class Geometry {
	protected	WMesh			mesh;
	protected	ShaderTool		shader;
	protected 	boolean 		isDraw=true;		
	protected	int 	drawLight=LIGHT_TRUE;
		public  static final int 	LIGHT_FALSE	=0;
		public  static final int 	LIGHT_TRUE	=1;
	protected		int			drawShadowMode=SHADOW_MODE_ON;
		public static final int		SHADOW_MODE_OFF	=0;
		public static final int		SHADOW_MODE_ON	=1;
		public static final int		SHADOW_MODE_ACCEPT	=2;
		public static final int		SHADOW_MODE_PRODUCE	=3;
	/**
	 * Column-major 4x4 model matrix, all zeros until genMatrix() sets it to identity; translate,
	 * rotate and scale then post-multiply it in place.
	 */
	protected float [] 		MMatrix;	
	protected AABB 				aabb;
	/**
	 * Distance from the camera eye to the box centre, written by initAlpha() and read by WLoader's
	 * comparator to order transparent objects.
	 */
	protected	float	cameraAndPositionLenth	=0;	
	protected GameRun gamerun;
	public Geometry(GameRun gamerun,WMesh mesh)	{
		this.mesh=mesh;
		this.gamerun=gamerun;
		MMatrix=new float[16];
		// A null mesh leaves aabb unset until setMesh() is called, as SkyBox does.
		if(mesh!=null)aabb=new AABB(mesh.vertex);
	}
	
	protected final float getCameraAndPositionLenth() {
		return cameraAndPositionLenth;
	}
	
	public final float[] getMMatrix()	{
		return MMatrix;
	}
	
	protected final void setMesh(WMesh mesh)	{
		this.mesh		=	mesh;
		aabb=new AABB(mesh.vertex);
	}
	protected AABB getAABB()	{
		 // Fits the mesh-space box to the current model matrix, so the result follows the latest
		 // translate, rotate or scale.
		 return aabb.setToTransformedBox(getMMatrix());
	}	
	protected final void drawGeometry()	{
		GLES20.glUseProgram(shader.getShader());
		drawShader();
				// The {0,0} start/end buffer is built once and reused on every draw where the
				// world has no fog colour.
				if(fog_StartEnd==null){
					fog_StartEnd=BufferTool.floatToBuff(new float[]{0,0});
				}
		if(gamerun.getWord().getFogColor()!=null){
			FloatBuffer fog_color	= gamerun.getWord().getFogColor();
			if(shader.fog_color_id!=-99)GLES20.glUniform3fv(shader.fog_color_id, 1, fog_color);
			if(shader.fog_StartAndEnd_id!=-99)GLES20.glUniform2fv(shader.fog_StartAndEnd_id, 1, gamerun.getWord().getFogStartAndEnd());
		}else{
			if(shader.fog_StartAndEnd_id!=-99)GLES20.glUniform2fv(shader.fog_StartAndEnd_id, 1, fog_StartEnd);
		}
		// A handle of -99 skips that step; the stride 3*4 is three tightly packed 4-byte floats
		// per vertex.
		if(shader.vertex_shader_id!=-99)
		if(mesh.getVertexMeshBuff()!=null){
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,mesh.getVertexVBO()[0]);
			GLES20.glVertexAttribPointer(shader.vertex_shader_id, 3, GLES20.GL_FLOAT, 
				false,3*4, 0);
			GLES20.glEnableVertexAttribArray(shader.vertex_shader_id);
		}
		if(shader.texcoor_shader_id!=-99)
			if(mesh.getTexCoorBuff()!=null){
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,mesh.getTexcoorVBO()[0]);
			GLES20.glVertexAttribPointer(shader.texcoor_shader_id, 2, GLES20.GL_FLOAT,
				false,2*4, 0);
			GLES20.glEnableVertexAttribArray(shader.texcoor_shader_id);
		}
		if(shader.normal_shader_id!=-99)
			if(mesh.getNormalBuff()!=null){
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,mesh.getNormalVBO()[0]);
				GLES20.glVertexAttribPointer(shader.normal_shader_id, 3, GLES20.GL_FLOAT, 
					false,3*4, 0);
				GLES20.glEnableVertexAttribArray(shader.normal_shader_id);
		}
		// glUniform1i gets 16 so the sampler reads texture unit GL_TEXTURE16, where the shadow map
		// is bound.
		if(shader.shadowTexture_shader_id!=-99){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE16);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gamerun.getWord().getTextureShadowId());
		GLES20.glUniform1i(shader.shadowTexture_shader_id, 16);
		}
		// Without indices each vertex is three floats, so 108 floats draw 36 vertices; with
		// indices they are read as unsigned shorts, which caps an index at 65535.
		if(mesh.getIndicesBuff()==null){
			GLES20.glDrawArrays(mesh.getDrawType(),0,mesh.getVertexLength()/3);
		}else{
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,mesh.getIndicesVBO()[0]);
			GLES20.glDrawElements(mesh.getDrawType(),mesh.getIndicesCount(),  GLES20.GL_UNSIGNED_SHORT,  0);   
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,0);
		}
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
		// end() is a hook that subclasses may override to run after each draw; it is empty here.
		end();
	}
	private FloatBuffer fog_StartEnd;
	public abstract void  drawShader();
	public void end(){}
	public final WMesh  getMesh()	{
		return mesh;
	}
	public final void setIsDraw(boolean flag)	{
		isDraw=flag;
	}
	public final boolean isDraw()	{
		return isDraw;
	}
	public final void setDrawLight(int flag)	{
		this.drawLight=flag;
	}
	public final int getDrawLight()	{
		// Lighting applies only when the world has directional light enabled; otherwise
		// LIGHT_FALSE is reported whatever was set.
		if(gamerun.getWord().isDrawLightDirection())return drawLight;
		return Geometry.LIGHT_FALSE;
	}	
	
	public final void setDrawShadowMode(int flag)	{
		this.drawShadowMode=flag;
	}
	
	public final int getDrawShadowMode()	{
		return drawShadowMode;
	}
	
	
	/**
	 * Post-multiplies, so among several transform calls the last one is applied to the vertices
	 * first.
	 */
	public final void translate(float x,float y,float z)	{
		Matrix.translateM(MMatrix, 0,x,y,z);
	}
	private int shadowVertexHandle=0;
	/**
	 * The attribute location is looked up from the first shader passed and cached; a location of 0
	 * is looked up again on each call.
	 */
	protected final void drawShadow(ShaderTool shaderTool)	{
		GLES20.glUseProgram(shaderTool.getShader());
		shaderTool.setMatrix4("uMVPMatrix",WorldMatrix.getMVPMatrix(getMMatrix()));
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,mesh.getVertexVBO()[0]);
		if(shadowVertexHandle==0)	shadowVertexHandle	= GLES20.glGetAttribLocation(shaderTool.getShader(), "aPosition");	
		GLES20.glVertexAttribPointer(shadowVertexHandle, 3, GLES20.GL_FLOAT, 
			false,3*4, 0);
		GLES20.glEnableVertexAttribArray(shadowVertexHandle);
		// Unbinding the array buffer here is allowed because glVertexAttribPointer has already
		// recorded the buffer for the attribute.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
		if(mesh.getIndicesBuff()==null){
			GLES20.glDrawArrays(mesh.getDrawType(),0,mesh.getVertexLength()/3);
		}else{
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,mesh.getIndicesVBO()[0]);
			GLES20.glDrawElements(mesh.getDrawType(),mesh.getIndicesCount(),  GLES20.GL_UNSIGNED_SHORT,  0);   
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,0);
		}
	}
	public final void genMatrix()	{
		// Rotating by 0 degrees about the x axis yields the identity matrix, discarding every
		// earlier transform.
		Matrix.setRotateM(MMatrix,0,0,1,0,0);
	}
	
	public final void rotate(float xx,float x,float y,float z)	{
		Matrix.rotateM(MMatrix,0,xx,x,y,z);
	}
	public final void scale(float xx)	{
	Matrix.scaleM(MMatrix,0,xx,xx,xx);
	}
	/**
	 * Afterwards the object has no shader, so drawGeometry() can no longer be used on it.
	 */
	public void deteleGeometry()	{
		this.shader.delete();
		this.shader			=	null;
	}
	protected final void initAlpha()	{
		// Centre = min + size/2 per axis; min (0,0,0) with size (2,4,6) gives (1,2,3), and its
		// distance to the eye in camera[0..2] is stored for sorting.
		AABB 		aabb	=	this.getAABB();
		float 		x		=	aabb.min.x+aabb.getXSize()/2;
		float 		y		=	aabb.min.y+aabb.getYSize()/2;
		float 		z		=	aabb.min.z+aabb.getZSize()/2;
		cameraAndPositionLenth=BufferTool.获取两个向量的距离(WorldMatrix.camera[0],WorldMatrix.camera[1],WorldMatrix.camera[2],x,y,z);
	}
	/**
	 * Returns the same centre that initAlpha() computes, in a new 3-float array.
	 */
	public float[] getAABBxyz() { 
		AABB 		aabb	=	this.getAABB();
		float[]		a1		=	new float[3];
		float 		height	=	aabb.getYSize();
		float 		width	=	aabb.getXSize();
		float 		depth	=	aabb.getZSize();
		float 		x		=	aabb.min.x+width/2;
		float 		y		=	aabb.min.y+height/2;
		float 		z		=	aabb.min.z+depth/2;
		a1[0]	=	x;
		a1[1]	=	y;
		a1[2]	=	z;
		return a1;
	}
	
}
