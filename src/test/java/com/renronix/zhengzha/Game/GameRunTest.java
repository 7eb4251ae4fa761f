/*
 * Runs GameRun on the host through Scene, calling its surface and frame callbacks directly and
 * checking the GL calls that RecordingGLES20 records. The tests cover the per-frame order of the
 * three draw lists and their GL state, distance sorting of alpha objects, the shadow pass and its
 * stored matrix, one-time sky box texture creation, the FPS clock's life across surface and window
 * changes, and touch-to-world mapping. WorldMatrix is static, so each test sets its camera again
 * before relying on it.
 */
package com.renronix.zhengzha.Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameRunTest {
	@Test
	public void frameLoopCallsTheGameAndDrawsItsListsInOrder() {
		Scene s=new Scene().start();
		// Depth testing is enabled before the game's SurfaceCreated hook runs, and the size
		// reaches SurfaceChanged unchanged.
		assertEquals(Arrays.asList("glEnable "+GLES20.GL_DEPTH_TEST,"created","changed 1080x1920"),s.calls);
		WorldTool w=s.world;
		// For 1080x1920, near is 0.1 and far is 200, top is 0.05, and right is 0.05*1080/1920 =
		// 0.028125, which follows the aspect ratio.
		assertArrayEquals(new float[]{-0.028125f,0.028125f,-0.05f,0.05f,0.1f,200},
				new float[]{w.CameraLeft,w.CameraRight,w.CameraBottom,w.CameraTop,w.CameraNear,w.CameraFar},1e-6f);
		Geometry opaque=s.new Box("opaque"),noCull=s.new Box("noCull"),alpha=s.new Box("alpha");
		w.setCullFace(true);
		s.frame=loader->{
			// The lists are empty on each of the two frames, so objects added in the previous
			// frame were cleared.
			assertTrue(loader.getObject().isEmpty()&&loader.getNoCullFaceList().isEmpty()&&loader.getAlphaList().isEmpty());
			WorldMatrix.setCamera(0,0,0,0,0,-1,0,1,0);
			loader.addAlphaObject(alpha);
			loader.addObject(opaque);
			loader.addNoCullFaceObject(noCull);
		};
		s.calls.clear();
		s.run.onDrawFrame(null);
		// Two frames give the same sequence twice, so no GL state or list carries over between
		// frames.
		s.run.onDrawFrame(null);
		// Per frame: the game's draw, then the no-cull list, then the opaque list with culling on,
		// then the alpha list with blending on. Each default Box draws GL_TRIANGLES (4) with two
		// vertices, from its six floats.
		List<String> frame=Arrays.asList("draw","noCull","glDrawArrays 4 2","glEnable "+GLES20.GL_CULL_FACE,
				"opaque","glDrawArrays 4 2","glEnable "+GLES20.GL_BLEND,"alpha","glDrawArrays 4 2",
				"glDisable "+GLES20.GL_BLEND,"glDisable "+GLES20.GL_CULL_FACE);
		List<String> twice=new ArrayList<>(frame);
		twice.addAll(frame);
		assertEquals(twice,s.calls);
		float[] frustum=new float[16];
		// A camera at the origin looking down -z with y up gives an identity view, so the
		// view-projection equals the frustum alone.
		Matrix.frustumM(frustum,0,w.CameraLeft,w.CameraRight,w.CameraBottom,w.CameraTop,w.CameraNear,w.CameraFar);
		assertArrayEquals(frustum,WorldMatrix.getViewProjMatrix(),1e-6f);
		// The ortho setting takes effect on the next frame and uses the same six bounds.
		w.setProbjectType(WorldTool.PROJECT_TYPE_ORTHO);
		s.run.onDrawFrame(null);
		float[] ortho=new float[16];
		Matrix.orthoM(ortho,0,w.CameraLeft,w.CameraRight,w.CameraBottom,w.CameraTop,w.CameraNear,w.CameraFar);
		assertArrayEquals(ortho,WorldMatrix.getViewProjMatrix(),1e-6f);
	}

	@Test
	public void alphaObjectsAreDrawnFarthestFirstOnTheFrameThatAddsThem() {
		Scene s=new Scene().start();
		Scene.Box near=s.new Box("near"),far=s.new Box("far"),left=s.new Box("left"),right=s.new Box("right");
		s.frame=loader->{
			WorldMatrix.setCamera(0,0,0,0,0,-1,0,1,0);
			// Each box is placed from a fresh matrix inside the frame, before it is added.
			near.genMatrix();
			near.translate(0,0,-2);
			far.genMatrix();
			far.translate(0,0,-9);
			left.genMatrix();
			left.translate(-5,0,0);
			right.genMatrix();
			right.translate(5,0,0);
			loader.addAlphaObject(near);
			loader.addAlphaObject(left);
			loader.addAlphaObject(far);
			loader.addAlphaObject(right);
		};
		s.calls.clear();
		s.run.onDrawFrame(null);
		List<String> drawn=new ArrayList<>(s.calls);
		// Only the box names remain.
		drawn.removeIf(c->c.startsWith("gl")||c.equals("draw"));
		assertEquals(4,drawn.size());
		// Sorted farthest first from the camera at the origin: far at 9, then left and right at 5,
		// then near at 2, whatever order they were added in.
		assertEquals("far",drawn.get(0));
		// left and right tie at distance 5, so only the pair is checked, not its order.
		assertEquals(new HashSet<>(Arrays.asList("left","right")),new HashSet<>(drawn.subList(1,3)));
		assertEquals("near",drawn.get(3));
	}

	@Test
	public void shadowPassDrawsCastersFromTheLightAndStoresItsMapAndMatrix() {
		Scene s=new Scene();
		s.world.setDrawShadow(true);
		// With this direction, the light sits at the camera minus ten times the direction, as the
		// expected look-at below shows.
		s.world.setLightDirection(-1,-2,-1);
		s.start();
		// Each shadow mode gets its own vertex count, so the shadow pass's draws tell them apart.
		Geometry on=s.new Box("on",new float[6]),produce=s.new Box("produce",new float[9]),
				off=s.new Box("off",new float[12]),accept=s.new Box("accept",new float[15]);
		produce.setDrawShadowMode(Geometry.SHADOW_MODE_PRODUCE);
		off.setDrawShadowMode(Geometry.SHADOW_MODE_OFF);
		accept.setDrawShadowMode(Geometry.SHADOW_MODE_ACCEPT);
		s.frame=loader->{
			WorldMatrix.setCamera(1,2,3,1,2,2,0,1,0);
			for(Geometry g:new Geometry[]{on,produce,off,accept})loader.addObject(g);
		};
		s.calls.clear();
		s.run.onDrawFrame(null);
		// The shadow pass comes last in the frame. It attaches the shadow texture, then draws only
		// on (2 vertices) and produce (3); off and accept are left out of the map.
		List<String> pass=s.calls.subList(s.calls.size()-3,s.calls.size());
		assertTrue(pass.get(0).startsWith("glFramebufferTexture2D "));
		assertEquals(Arrays.asList("glDrawArrays 4 2","glDrawArrays 4 3"),pass.subList(1,3));
		assertEquals(pass.get(0),"glFramebufferTexture2D "+s.world.getTextureShadowId());
		float[] view=new float[16],proj=new float[16],expected=new float[16];
		// Eye at (1,2,3) minus ten times (-1,-2,-1), target at plus ten times it, and the expected
		// target's z carries a 0.00001 offset.
		Matrix.setLookAtM(view,0,1+10,2+20,3+10,1-10,2-20,3-10+0.00001f,0,1,0);
		// The light's ortho box is 10 wide and tall and runs from 0.1 to 20 deep, which reaches
		// past the camera 10 units along the light.
		Matrix.orthoM(proj,0,-5,5,-5,5,0.1f,20);
		Matrix.multiplyMM(expected,0,proj,0,view,0);
		assertArrayEquals(expected,s.world.getShadowMatrix(),1e-5f);

		float[] stored=s.world.getShadowMatrix();
		// With shadows off, no pass runs: the hand-set texture id survives and the matrix is the
		// same array object as before.
		s.world.setDrawShadow(false);
		s.world.setTextureShadowId(-5);
		s.calls.clear();
		s.run.onDrawFrame(null);
		assertFalse(s.calls.stream().anyMatch(c->c.startsWith("glFramebufferTexture2D")));
		assertEquals(-5,s.world.getTextureShadowId());
		assertSame(stored,s.world.getShadowMatrix());
	}

	@Test
	public void skyBoxCubeTextureIsMadeOnceAndTheBoxDrawn() {
		Scene s=new Scene();
		s.world.setDrawSkyBox(true);
		// Six 4x4 faces are put in SkyBoxCubeBitmap to feed the cube texture.
		for(int i=0;i<6;i++)s.world.SkyBoxCubeBitmap[i]=Bitmap.createBitmap(4,4,Bitmap.Config.ARGB_8888);
		s.start();
		s.run.onDrawFrame(null);
		// After the first frame, the id is no longer -99.
		int id=s.world.SkyBoxCubeTextureId;
		assertNotEquals(-99,id);
		// 36 vertices are a cube's six faces drawn as twelve triangles.
		assertTrue(s.calls.contains("glDrawArrays 4 36"));
		// Making it again would fail on the recycled faces.
		s.run.onDrawFrame(null);
		assertEquals(id,s.world.SkyBoxCubeTextureId);

		// Without setDrawSkyBox, no texture is made and no 36-vertex draw happens.
		Scene none=new Scene().start();
		none.calls.clear();
		none.run.onDrawFrame(null);
		assertEquals(-99,none.world.SkyBoxCubeTextureId);
		assertFalse(none.calls.contains("glDrawArrays 4 36"));
	}

	@Test
	public void fpsIsTheFramesDrawnInTheLastSecond() throws Exception {
		Scene s=new Scene().start();
		// Each clock tick calls StopClock, which adds a permit, so one permit shows that a clock
		// started with the surface.
		assertTrue(s.stops.tryAcquire(5,TimeUnit.SECONDS));
		// A surface made again, as after a pause, keeps the one clock.
		s.run.onSurfaceCreated(null,null);
		long tick=System.nanoTime();
		// Three frames inside one tick give an fps of 3 at the next tick, which comes more than
		// 0.9 s later.
		for(int i=0;i<3;i++)s.run.onDrawFrame(null);
		assertTrue(s.stops.tryAcquire(5,TimeUnit.SECONDS));
		assertTrue(System.nanoTime()-tick>900_000_000L);
		assertEquals(3,s.run.getFps());
		// Detached, the clock ends; attached again, the new surface starts it anew.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(s.run);
		((ViewGroup)s.run.getParent()).removeView(s.run);
		// Ticks from before the removal are dropped; one already past its check may still come.
		s.stops.drainPermits();
		// At most one stray tick may arrive in 3 s, so two permits would mean the clock still
		// runs.
		assertFalse(s.stops.tryAcquire(2,3,TimeUnit.SECONDS));
		// A surface created after the detach starts a new clock.
		s.run.onSurfaceCreated(null,null);
		assertTrue(s.stops.tryAcquire(5,TimeUnit.SECONDS));
	}

	@Test
	public void touchGivesTheWorldPointsOnTheNearAndFarPlanes() {
		Scene s=new Scene().start();
		WorldMatrix.setCamera(0,0,5,0,0,0,0,1,0);
		// With the camera at z 5 looking at the origin, the centre of a 1080x1920 screen maps to z
		// 5-0.1=4.9 on the near plane and 5-200=-195 on the far plane.
		assertArrayEquals(new float[]{0,0,4.9f,0,0,-195},s.run.onTouchXYtoXYZ(540,960),1e-4f);
		// Right of and above the centre: x2 = 2*270*r/1080 = r/2 on the near plane.
		float[] p=s.run.onTouchXYtoXYZ(810,480);
		float r=s.world.CameraRight,t=s.world.CameraTop;
		// The far point scales the near offsets by far/near = 200/0.1 = 2000. y works like x: 480
		// above the centre of 960 gives t/2.
		assertArrayEquals(new float[]{r/2,t/2,4.9f,2000*r/2,2000*t/2,-195},p,1e-4f);
	}
}
