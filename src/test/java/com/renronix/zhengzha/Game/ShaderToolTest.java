/*
 * Compiles Scene's shaders through ShaderTool and uses the sources RecordingGLES20 captured to
 * confirm that the fog include was replaced by its function. It then checks that setDataName
 * stores GL's own locations and leaves -99 for names the program lacks.
 */
package com.renronix.zhengzha.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.renronix.zhengzha.RecordingGLES20;
import com.renronix.zhengzha.Wtool.ShaderTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShaderToolTest {
	@Test
	public void shaderExpandsItsIncludesAndStoresTheIdsGeometryReads() {
		RecordingGLES20.reset();
		ShaderTool t=new ShaderTool(RuntimeEnvironment.getApplication());
		t.setShaderString(Scene.VERTEX,Scene.FRAGMENT);
		// The vertex stage is picked out as the captured source that names aPosition.
		String vertex=RecordingGLES20.sources.values().stream().filter(s->s.contains("aPosition")).findFirst().get();
		assertFalse(vertex.contains("#include"));
		assertTrue(vertex.contains("\nfloat W_Fog(vec3 camera,vec3 position,float start,float end){"));
		t.setDataName(1,"aPosition");
		t.setDataName(6,"Fog");
		t.setDataName(2,"aTexCoor");
		assertNotEquals(-99,t.vertex_shader_id);
		// GL is asked for the same location again, to compare with the cached id.
		assertEquals(GLES20.glGetAttribLocation(t.getShader(),"aPosition"),t.vertex_shader_id);
		assertEquals(GLES20.glGetUniformLocation(t.getShader(),"Fog"),t.fog_StartAndEnd_id);
		// A name the shader lacks, and one never set, read as -99.
		assertEquals(-99,t.texcoor_shader_id);
		assertEquals(-99,t.fog_color_id);
	}
}
