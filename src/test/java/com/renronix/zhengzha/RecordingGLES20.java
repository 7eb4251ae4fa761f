/*
 * Stands in for GLES20 under Robolectric so a test can read back what reached the GPU. Shader
 * sources are kept by id, glAttachShader joins them per program, and uniform and attribute lookups
 * search that joined text. A returned location maps back to a name, so uploads land in uniforms,
 * while draws, enables, disables and framebuffer attachments are appended to calls as strings. All
 * state is static and shared by every test in the JVM, so reset must run before the code under
 * test is built.
 */
package com.renronix.zhengzha;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test shadow of GLES20 that records the calls whose only result is on the GPU, and keeps
 * Robolectric's id counters. A uniform or attribute location is the name's place in one list, or
 * -1 when the program's sources do not name it.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
	/** Draws, enables, disables and framebuffer attachments in order, e.g. "glDrawArrays 4 36". */
	public static final List<String> calls=new ArrayList<>();
	/** The last values uploaded to each uniform, by name. */
	public static final Map<String,float[]> uniforms=new HashMap<>();
	/** Each shader's source, by shader id. */
	public static final Map<Integer,String> sources=new HashMap<>();
	/**
	 * Each program's attached shader sources, joined in attach order; location searches this text.
	 */
	private static final Map<Integer,String> programs=new HashMap<>();
	/**
	 * Every name ever looked up, in first-lookup order; its index is the location, shared by all
	 * programs.
	 */
	private static final List<String> names=new ArrayList<>();

	/** Robolectric does not reset a project's own shadow; each test calls this first. */
	public static void reset() {
		calls.clear();
		uniforms.clear();
		sources.clear();
		programs.clear();
	}

	@Implementation
	protected static void glShaderSource(int shader,String source) {
		sources.put(shader,source);
	}

	@Implementation
	protected static void glAttachShader(int program,int shader) {
		programs.merge(program,sources.get(shader),String::concat);
	}

	@Implementation
	protected static int glGetUniformLocation(int program,String name) {
		return location(program,name);
	}

	@Implementation
	protected static int glGetAttribLocation(int program,String name) {
		return location(program,name);
	}

	private static int location(int program,String name) {
		// A name counts as declared if it appears anywhere in the joined sources; otherwise the
		// result is -1 and names is unchanged.
		if(!programs.getOrDefault(program,"").contains(name))return -1;
		// With names empty, "uMVPMatrix" becomes 0 and a later "uMMatrix" becomes 1, whichever
		// program asks.
		if(!names.contains(name))names.add(name);
		return names.indexOf(name);
	}

	private static void uniform(int location,float... v) {
		// Location -1 drops the upload instead of indexing the list.
		if(location>=0)uniforms.put(names.get(location),v);
	}

	@Implementation
	protected static void glUniformMatrix4fv(int location,int count,boolean transpose,float[] v,int offset) {
		// Only the first matrix from offset is kept; count and transpose are not read.
		uniform(location,Arrays.copyOfRange(v,offset,offset+16));
	}

	@Implementation
	protected static void glUniform4fv(int location,int count,float[] v,int offset) {
		uniform(location,Arrays.copyOfRange(v,offset,offset+4));
	}

	@Implementation
	protected static void glUniform3fv(int location,int count,float[] v,int offset) {
		uniform(location,Arrays.copyOfRange(v,offset,offset+3));
	}

	@Implementation
	protected static void glUniform3fv(int location,int count,FloatBuffer v) {
		// Absolute gets read from index 0 whatever the buffer's position.
		uniform(location,v.get(0),v.get(1),v.get(2));
	}

	@Implementation
	protected static void glUniform2fv(int location,int count,FloatBuffer v) {
		uniform(location,v.get(0),v.get(1));
	}

	@Implementation
	protected static void glUniform1f(int location,float v) {
		uniform(location,v);
	}

	@Implementation
	protected static void glUniform1i(int location,int v) {
		// The int widens to float, so sampler unit 0 is stored as 0.0.
		uniform(location,v);
	}

	@Implementation
	protected static void glDrawArrays(int mode,int first,int count) {
		// Only mode and count are kept, so 36 triangle vertices record as "glDrawArrays 4 36"
		// whatever first is.
		calls.add("glDrawArrays "+mode+" "+count);
	}

	@Implementation
	protected static void glDrawElements(int mode,int count,int type,int offset) {
		calls.add("glDrawElements "+mode+" "+count);
	}

	@Implementation
	protected static void glEnable(int cap) {
		calls.add("glEnable "+cap);
	}

	@Implementation
	protected static void glDisable(int cap) {
		calls.add("glDisable "+cap);
	}

	@Implementation
	protected static void glFramebufferTexture2D(int target,int attachment,int textarget,int texture,int level) {
		calls.add("glFramebufferTexture2D "+texture);
	}
}
