/*
 * Configures a world with background, fog, light, shadows, culling and a sky box loaded from six
 * asset images, then hands the world and this Activity to a GameRun view. Through the DrawRenderer
 * callbacks, SurfaceCreated builds the meshes and Lit objects once a GL context exists, draw
 * repositions them and queues them on the loader each frame, and StopClock samples the frame rate.
 * Lit pairs a mesh with one texture and an alpha and uploads its own uniforms in drawShader.
 */
package com.renronix.zhengzha.example;

import android.app.Activity;
import android.opengl.GLES20;
import android.os.Bundle;

import com.renronix.zhengzha.Game.DrawRenderer;
import com.renronix.zhengzha.Game.FpsCameraTool;
import com.renronix.zhengzha.Game.GameRun;
import com.renronix.zhengzha.Game.Geometry;
import com.renronix.zhengzha.Game.Texture;
import com.renronix.zhengzha.Game.WLoader;
import com.renronix.zhengzha.Game.WorldMatrix;
import com.renronix.zhengzha.Game.WorldTool;
import com.renronix.zhengzha.Geometry.FloorShadowGeometry;
import com.renronix.zhengzha.Wtool.ColorTool;
import com.renronix.zhengzha.Wtool.ShaderTool;
import com.renronix.zhengzha.Wtool.WMesh;

/**
 * The library's example: a game Activity that shows a GameRun with a sky box, fog, a shadow map,
 * a textured cube, an OBJ model with its floor shadow and two see-through cubes, seen through a
 * first-person camera.
 */
public class ExampleActivity extends Activity implements DrawRenderer {
	GameRun game;
	WorldTool world;
	FpsCameraTool camera=new FpsCameraTool(0,2,8,0,2,6);
	Lit cube,model,glassNear,glassFar;
	FloorShadowGeometry floorShadow;
	/**
	 * Last frame rate read from the game in StopClock.
	 */
	int fps;
	/**
	 * The cube's turn angle, grown by 1 on every draw.
	 */
	private float angle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		world=new WorldTool(this);
		world.setBackground(new ColorTool(0.2f,0.3f,0.4f,1));
		world.setFogColor(new ColorTool(0.6f));
		world.setFogStratAndEnd(10,60);
		world.setLightDirection(-1,-2,-1);
		world.setDrawLightDirection(true);
		world.setDrawShadow(true);
		world.setCullFace(true);
		world.setDrawSkyBox(true);
		// Files sky0.png to sky5.png fill sky box slots 0 to 5 before the world is given to the
		// game.
		for(int i=0;i<6;i++)world.SkyBoxCubeBitmap[i]=Texture.getBitmap(this,"sky"+i+".png");
		game=new GameRun(this);
		game.setWordTool(world);
		game.setDrawRenderer(this);
		setContentView(game);
	}

	@Override
	public void SurfaceCreated() {
		// A cube of 8 corners; each normal points out through its corner.
		float[] corners={-1,-1,1, 1,-1,1, 1,1,1, -1,1,1, -1,-1,-1, 1,-1,-1, 1,1,-1, -1,1,-1};
		WMesh box=new WMesh(corners);
		box.setNormal(corners);
		// One texture pair per corner, in corner order.
		box.setTexCoor(new float[]{0,1, 1,1, 1,0, 0,0, 1,1, 0,1, 0,0, 1,0});
		// Twelve triangles, two per face, make 36 indices; each winds counterclockwise seen from
		// outside, e.g. front triangle 0,1,2 runs (-1,-1), (1,-1), (1,1) in x,y at z=1, which
		// matters because culling is on.
		box.setIndices(new short[]{0,1,2, 0,2,3, 5,4,7, 5,7,6, 1,5,6, 1,6,2, 4,0,3, 4,3,7, 3,2,6, 3,6,7, 4,5,1, 4,1,0});
		int texture=Texture.getAssetsPathTextureId(this,"crate.png",Texture.TEXTURE_TYPE_LINEAR);
		cube=new Lit(box,texture,1);
		model=new Lit(new WMesh("cube.obj","cube.mtl",getResources()),texture,1);
		// Both glass cubes share the box mesh and crate texture with the solid cube; only alpha
		// 0.5 and their places differ.
		glassNear=new Lit(box,texture,0.5f);
		glassFar=new Lit(box,texture,0.5f);
		floorShadow=new FloorShadowGeometry(game,model);
		// The floor shadow's light sits straight above the origin at y 10.
		floorShadow.setLightXYZ(0,10,0);
	}

	@Override
	public void SurfaceChanged(int width,int height) {
	}

	@Override
	public void draw(int error,WLoader loader) {
		// The look point moves before updateCamera, so this frame's view uses the new value.
		camera.moveLookX(0.2f);
		camera.updateCamera();
		angle+=1;
		cube.genMatrix();
		cube.translate(-2,1,0);
		// genMatrix comes before each object's moves, and only the cube is rotated, about the y
		// axis.
		cube.rotate(angle,0,1,0);
		model.genMatrix();
		model.translate(2,1,0);
		glassNear.genMatrix();
		glassNear.translate(0,1,3);
		glassFar.genMatrix();
		glassFar.translate(0,1,-3);
		loader.addObject(cube);
		// The model is queued where faces are not culled; the glass cubes go to the alpha list
		// because their alpha is below 1.
		loader.addNoCullFaceObject(model);
		loader.addAlphaObject(glassNear);
		loader.addAlphaObject(glassFar);
		loader.addObject(floorShadow);
	}

	@Override
	public void StopClock() {
		fps=game.getFps();
	}

	/**
	 * A textured, lit object with fog and the world's shadow map; alpha below 1 is see-through.
	 */
	class Lit extends Geometry {
		private final int texture;
		private final float alpha;
		Lit(WMesh mesh,int texture,float alpha) {
			super(game,mesh);
			this.texture=texture;
			this.alpha=alpha;
			shader=new ShaderTool(ExampleActivity.this);
			// The fragment shader maps the shadow position from -1..1 to 0..1 and, with a bias of
			// 0.005, halves the diffuse term where the stored depth is nearer. Brightness is 0.3
			// ambient plus 0.7 diffuse: with light direction (-1,-2,-1) an unshadowed top face
			// gets 0.3+0.7*2/√6 ≈ 0.87, a shadowed one 0.59. vFog then mixes from FogColor at 0 to
			// the lit texture at 1.
			shader.setShaderString(
					"#version 300 es\n"
					+"uniform mat4 uMVPMatrix;uniform mat4 uMMatrix;uniform mat4 uShadowMatrix;"
					+"uniform vec3 uCamera;uniform vec2 Fog;"
					+"in vec3 aPosition;in vec3 aNormal;in vec2 aTexCoor;"
					+"out vec3 vNormal;out vec2 vTexCoor;out vec4 vShadow;out float vFog;"
					+"#include <W_Fog>"
					+"void main(){vec4 world=uMMatrix*vec4(aPosition,1.0);"
					+"gl_Position=uMVPMatrix*vec4(aPosition,1.0);"
					+"vNormal=mat3(uMMatrix)*aNormal;vTexCoor=aTexCoor;vShadow=uShadowMatrix*world;"
					+"vFog=W_Fog(uCamera,world.xyz,Fog.x,Fog.y);}",
					"#version 300 es\n"
					+"precision mediump float;"
					+"uniform sampler2D sTexture;uniform highp sampler2D sShadow;"
					+"uniform vec3 uLight;uniform vec3 FogColor;uniform float uAlpha;"
					+"in vec3 vNormal;in vec2 vTexCoor;in vec4 vShadow;in float vFog;"
					+"out vec4 fragColor;"
					+"void main(){vec3 p=vShadow.xyz/vShadow.w*0.5+0.5;"
					+"float lit=p.z-0.005>texture(sShadow,p.xy).r?0.5:1.0;"
					+"float d=0.3+0.7*lit*max(dot(normalize(vNormal),-normalize(uLight)),0.0);"
					+"fragColor=vec4(mix(FogColor,texture(sTexture,vTexCoor).rgb*d,vFog),uAlpha);}");
		}

		@Override
		public void drawShader() {
			shader.setMatrix4("uMVPMatrix",WorldMatrix.getMVPMatrix(getMMatrix()));
			shader.setMatrix4("uMMatrix",getMMatrix());
			shader.setMatrix4("uShadowMatrix",world.getShadowMatrix());
			shader.setVec3("uCamera",WorldMatrix.cameraXYZ);
			shader.setVec3("uLight",WorldTool.getLightDirection());
			shader.setFloat("uAlpha",alpha);
			// The crate texture goes on unit 0, and sTexture is pointed at that unit directly,
			// outside ShaderTool.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texture);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(shader.getShader(),"sTexture"),0);
			// The attribute, shadow sampler and fog names go to ShaderTool by slot number instead
			// of being uploaded here.
			shader.setDataName(1,"aPosition");
			shader.setDataName(2,"aTexCoor");
			shader.setDataName(3,"aNormal");
			shader.setDataName(4,"sShadow");
			shader.setDataName(5,"FogColor");
			shader.setDataName(6,"Fog");
		}
	}
}
