/*
 * Wires up a GameRun, its WorldTool and itself as the renderer. Tests set frame to add objects
 * during draw, read calls to check the sequence of GL work, and wait on stops for clock ticks. Box
 * supplies drawable geometry with a really compiled shader whose vertex source uses the fog
 * include.
 */
package com.renronix.zhengzha.Game;

import android.content.Context;

import com.renronix.zhengzha.RecordingGLES20;
import com.renronix.zhengzha.Wtool.ShaderTool;
import com.renronix.zhengzha.Wtool.WMesh;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

/**
 * Test helper: a GameRun joined as a game joins it. Its DrawRenderer notes its calls in
 * RecordingGLES20.calls and runs frame on each draw; start() makes the surface callbacks that
 * GLSurfaceView's GL thread would make.
 */
class Scene implements DrawRenderer {
	/**
	 * Declares the fog and shadow uniforms so setDataName finds them. The include sits mid-line
	 * after wu;, which is why ShaderTool replaces it as text.
	 */
	static final String VERTEX="#version 300 es\nuniform vec2 Fog;uniform vec3 FogColor;uniform highp sampler2D sShadow;"
			+"in vec3 aPosition;out float wu;#include <W_Fog>"
			+"void main(){gl_Position=vec4(aPosition,1);wu=W_Fog(vec3(0),aPosition,Fog.x,Fog.y);}";
	static final String FRAGMENT="#version 300 es\nprecision mediump float;out vec4 c;void main(){c=vec4(1);}";
	final Context context=RuntimeEnvironment.getApplication();
	final WorldTool world=new WorldTool(context);
	final GameRun run=new GameRun(context);
	final List<String> calls=RecordingGLES20.calls;
	/**
	 * Starts with no permits; each StopClock call adds one.
	 */
	final Semaphore stops=new Semaphore(0);
	/**
	 * Does nothing until a test sets it.
	 */
	Consumer<WLoader> frame=loader->{};

	Scene() {
		// Reset before the GameRun is joined, so calls holds only this scene's GL work.
		RecordingGLES20.reset();
		run.setWordTool(world);
		run.setDrawRenderer(this);
	}

	Scene start() {
		run.onSurfaceCreated(null,null);
		run.onSurfaceChanged(null,1080,1920);
		return this;
	}

	@Override
	public void draw(int error,WLoader loader) {
		calls.add("draw");
		frame.accept(loader);
	}

	@Override
	public void SurfaceCreated() {
		calls.add("created");
	}

	@Override
	public void SurfaceChanged(int width,int height) {
		calls.add("changed "+width+"x"+height);
	}

	@Override
	public void StopClock() {
		stops.release();
	}

	/**
	 * A geometry that notes its name when drawn; its shader names the fog and shadow map.
	 */
	class Box extends Geometry {
		final String name;
		/**
		 * The default mesh is six floats, or two vertices, so each draw is recorded as
		 * glDrawArrays 4 2.
		 */
		Box(String name) {
			this(name,new float[]{-1,-1,-1,1,1,1});
		}
		Box(String name,float[] vertices) {
			super(run,new WMesh(vertices));
			this.name=name;
			shader=new ShaderTool(context);
			shader.setShaderString(VERTEX,FRAGMENT);
		}
		@Override
		public void drawShader() {
			calls.add(name);
			// Locations are looked up again on every draw. aPosition is the only attribute, so the
			// texcoord and normal ids stay -99.
			shader.setDataName(1,"aPosition");
			shader.setDataName(4,"sShadow");
			shader.setDataName(5,"FogColor");
			shader.setDataName(6,"Fog");
		}
	}
}
