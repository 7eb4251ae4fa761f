/*
 * Draws a sky cube: a cube of half-size 1.25 around the origin is coloured from a cube-map
 * texture, using each vertex position as the lookup direction. The vertex shader writes pos.xyww,
 * so after the perspective divide the depth is always 1 and the box lies on the far plane. Shadows
 * are switched off for it.
 */
package com.renronix.zhengzha.Game;

import com.renronix.zhengzha.Wtool.ShaderTool;
import com.renronix.zhengzha.Wtool.WMesh;

final class SkyBox extends Geometry {
	private String vertexStr="#version 300 es\n"
			+ "uniform mat4 uMVPMatrix; "
			+ "uniform mat4 uMMatrix; "
			+"in vec3 aPosition;  "
			+"out vec3 vTextureCoord; "
			+"void main()     "
			+"{     "
			+ "\tvec4 pos=uMVPMatrix * vec4(aPosition,1); "
			+ "\tgl_Position = pos.xyww;"
			+ "\tvTextureCoord = aPosition;"
			+"}";
	private String fragStr="#version 300 es\n"
			+"precision mediump float;"
			+"in vec3 vTextureCoord;"
			+ "uniform samplerCube sTexture;"
			+ "out vec4 fragColor;"
			+"void main(){ "
			+ "\tfragColor=texture(sTexture,vTextureCoord);"
			+"}";
	protected SkyBox(GameRun game) {
		// Passing null skips the box in the base constructor; setMesh below builds the box from
		// the cube vertices.
		super(game, null);
		float x=1.25f;
		float[] vertix = {-x, x, -x, -x, -x, -x, x, -x, -x, x, -x, -x, x, x, -x, -x, x, -x, -x, -x, x, -x, -x, -x, -x, x,
				-x, -x, x, -x, -x, x, x, -x, -x, x, x, -x, -x, x, -x, x, x, x, x, x, x, x, x, x, -x, x, -x, -x, -x, -x,
				x, -x, x, x, x, x, x, x, x, x, x, -x, x, -x, -x, x, x, x, x, -x, x, x, -x, x, -x, -x, x, -x, x, x, -x,
				x, x, x, -x, -x, -x, -x, -x, x, x, -x, -x, x, -x, -x, -x, -x, x, x, -x, x};
		setMesh(new WMesh(vertix));
		shader=new ShaderTool(game.getContext());
		shader.setShaderString(vertexStr,fragStr );
		this.setDrawShadowMode(Geometry.SHADOW_MODE_OFF);
	}
	private int cubeTextureId;
	/**
	 * cubeTextureId must be a cube-map texture id, such as one returned by getCubeTexture().
	 */
	public void setCubeTexture(int cubeTextureId) {
		this.cubeTextureId=cubeTextureId;
	}
	@Override
	public void drawShader() {
		// getMVPMatrix returns a shared array, so it is uploaded here before any other
		// getMVPMatrix call can overwrite it.
		shader.setMatrix4("uMVPMatrix", WorldMatrix.getMVPMatrix(getMMatrix()));
		shader.setMatrix4("uMMatrix", getMMatrix());
		shader.setDataName(1, "aPosition");
		shader.setCubeTexture(cubeTextureId,"sTexture", 0);

	}

}
