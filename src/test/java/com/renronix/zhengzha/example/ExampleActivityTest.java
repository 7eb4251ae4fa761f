/*
 * Runs the example activity under Robolectric with the recording GL shadow, plays the surface
 * callbacks and three frames by hand, then checks the GL record: a sky box texture, the shadow map
 * attached to a framebuffer, a non-zero shadow matrix and exact draw counts.
 */
package com.renronix.zhengzha.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renronix.zhengzha.RecordingGLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
	@Test
	public void exampleDrawsItsSceneSkyBoxAndShadowMap() {
		// Static records carry over between tests, so they are cleared before the activity exists.
		RecordingGLES20.reset();
		ExampleActivity a=Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Robolectric has no GL surface, so this plays GLSurfaceView's GL thread.
		a.game.onSurfaceCreated(null,null);
		a.game.onSurfaceChanged(null,1080,1920);
		// Three frames, so every per-frame count below is multiplied by 3.
		for(int i=0;i<3;i++)a.game.onDrawFrame(null);
		List<String> calls=RecordingGLES20.calls;
		assertNotEquals(-99,a.world.SkyBoxCubeTextureId);
		assertTrue(calls.contains("glFramebufferTexture2D "+a.world.getTextureShadowId()));
		assertNotEquals(Arrays.toString(new float[16]),Arrays.toString(a.world.getShadowMatrix()));
		// Each frame: the sky box, the OBJ model and its floor shadow as arrays, the indexed cube
		// and two glass cubes; then the shadow pass draws all but the sky box again.
		assertEquals(3*5,Collections.frequency(calls,"glDrawArrays 4 36"));
		assertEquals(3*6,Collections.frequency(calls,"glDrawElements 4 36"));
	}
}
