/*
 * Checks Geometry's bounds, the uniforms sent on each draw, and FloorShadowGeometry, using Scene's
 * boxes and the values RecordingGLES20 keeps for each uniform name. The bounds tests confirm that
 * the box is rebuilt from the model matrix on each call rather than stacking transforms, and that
 * WorldMatrix.fromGToO maps a world point back to model space.
 */
package com.renronix.zhengzha.Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.opengl.GLES20;

import com.renronix.zhengzha.Geometry.FloorShadowGeometry;
import com.renronix.zhengzha.RecordingGLES20;
import com.renronix.zhengzha.Wtool.ColorTool;
import com.renronix.zhengzha.Wtool.WVector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
	/**
	 * The last value sent for each uniform, keyed by name.
	 */
	private final Map<String,float[]> uniforms=RecordingGLES20.uniforms;

	@Test
	public void boundsFollowTheModelMatrixWithoutCompounding() {
		Scene s=new Scene();
		Geometry g=s.new Box("g",new float[]{0,0,0,2,4,6});
		g.genMatrix();
		g.translate(10,0,0);
		g.scale(2);
		// The box 0..2 by 0..4 by 0..6, scaled by 2, spans 0..4, 0..8 and 0..12; moved 10 in x, it
		// spans 10..14, so its centre is (12, 4, 6).
		assertArrayEquals(new float[]{12,4,6},g.getAABBxyz(),1e-5f);
		// A second call gives the same centre, so the transform is not applied twice.
		assertArrayEquals(new float[]{12,4,6},g.getAABBxyz(),1e-5f);
		// A quarter turn about y swaps the box's x and z sizes.
		g.genMatrix();
		g.rotate(90,0,1,0);
		AABB box=g.getAABB();
		assertEquals(6,box.getXSize(),1e-5f);
		assertEquals(2,box.getZSize(),1e-5f);
		g.genMatrix();
		g.translate(5,0,0);
		// World x 6 minus the translation of 5 gives model x 1.
		WVector3f local=WorldMatrix.fromGToO(new WVector3f(6,0,0),g.getMMatrix());
		assertArrayEquals(new float[]{1,0,0},new float[]{local.x,local.y,local.z},1e-5f);
	}

	@Test
	public void drawGeometrySendsTheFogAndTheShadowMapUnit() {
		Scene s=new Scene().start();
		Geometry g=s.new Box("g");
		s.frame=loader->loader.addObject(g);
		s.run.onDrawFrame(null);
		// Without fog settings, Fog is (0,0), which W_Fog treats as no fog, and FogColor is never
		// sent.
		assertArrayEquals(new float[]{0,0},uniforms.get("Fog"),0);
		assertFalse(uniforms.containsKey("FogColor"));
		// The shadow map sampler is set to texture unit 16.
		assertArrayEquals(new float[]{16},uniforms.get("sShadow"),0);
		s.world.setFogColor(new ColorTool(0.2f,0.4f,0.6f,1));
		s.world.setFogStratAndEnd(10,50);
		s.run.onDrawFrame(null);
		// The fog colour is sent as a vec3, so its alpha is dropped.
		assertArrayEquals(new float[]{0.2f,0.4f,0.6f},uniforms.get("FogColor"),0);
		assertArrayEquals(new float[]{10,50},uniforms.get("Fog"),0);
	}

	@Test
	public void floorShadowDrawsTheTargetsMeshUnderTheStencil() {
		Scene s=new Scene().start();
		Geometry target=s.new Box("target");
		FloorShadowGeometry shadow=new FloorShadowGeometry(s.run,target);
		shadow.setLightXYZ(1,10,2);
		shadow.setY(0.5f);
		s.frame=loader->{
			target.genMatrix();
			target.translate(3,0,0);
			loader.addObject(shadow);
		};
		s.calls.clear();
		s.run.onDrawFrame(null);
		// The shadow's draw is wrapped in stencil testing and uses the target's two-vertex mesh.
		assertEquals(Arrays.asList("draw","glEnable "+GLES20.GL_STENCIL_TEST,"glDrawArrays 4 2",
				"glDisable "+GLES20.GL_STENCIL_TEST),s.calls.subList(0,4));
		assertArrayEquals(new float[]{1,10,2},uniforms.get("light"),0);
		assertArrayEquals(new float[]{0.5f},uniforms.get("y"),0);
		// With no colour set, the shadow colour is grey 0.5 with alpha 1.
		assertArrayEquals(new float[]{0.5f,0.5f,0.5f,1},uniforms.get("color"),0);
		// The shadow uses the target's model matrix as it stands in this frame.
		assertArrayEquals(target.getMMatrix(),uniforms.get("uMMatrix"),0);
	}
}
