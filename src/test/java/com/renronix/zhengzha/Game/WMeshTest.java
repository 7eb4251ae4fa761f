/*
 * Checks WMesh built from arrays and from OBJ/MTL assets, along with ObjLoadTool's grouping by
 * material. The asset tests read cube.obj, cube.mtl and parts.obj, and compare slices of the mesh
 * buffers.
 */
package com.renronix.zhengzha.Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;

import com.renronix.zhengzha.Wtool.ObjLoadTool;
import com.renronix.zhengzha.Wtool.WMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WMeshTest {
	private final Resources res=RuntimeEnvironment.getApplication().getResources();

	/**
	 * Reads by absolute index, so the buffer's position is left unchanged.
	 */
	private static float[] floats(FloatBuffer b,int from,int to) {
		float[] a=new float[to-from];
		for(int i=from;i<to;i++)a[i-from]=b.get(i);
		return a;
	}

	@Test
	public void meshFromArraysDrawsByIndexCountOrVertexCountInItsDrawType() {
		Scene s=new Scene().start();
		Geometry indexed=s.new Box("indexed",new float[]{0,0,0,1,0,0,0,1,0,1,1,0});
		// Six indices make two triangles from the four vertices.
		indexed.getMesh().setIndices(new short[]{0,1,2,2,1,3});
		Geometry lines=s.new Box("lines",new float[18]);
		lines.getMesh().setDrawType(WMesh.DRAW_TYPE_LINES);
		s.frame=loader->{
			loader.addObject(indexed);
			loader.addObject(lines);
		};
		s.calls.clear();
		s.run.onDrawFrame(null);
		// The indexed mesh draws with glDrawElements and an index count of 6. The lines mesh draws
		// its 18 floats as 6 vertices in GL_LINES (1).
		assertEquals(Arrays.asList("indexed","glDrawElements 4 6","lines","glDrawArrays 1 6"),s.calls.subList(1,5));
	}

	@Test
	public void meshFromObjAndMtlAssets() {
		WMesh m=new WMesh("cube.obj","cube.mtl",res);
		// Six quads fanned into twelve triangles, drawn without indices.
		assertEquals(108,m.getVertexLength());
		assertEquals(108,m.getNormalLength());
		assertEquals(72,m.getTexcoorLength());
		// vt 0 0 is read with t flipped to 1.
		assertArrayEquals(new float[]{0,1},floats(m.getTexCoorBuff(),0,2),0);
		// The last face counts back from the end: its last corner is vertex 1 with normal 6.
		assertArrayEquals(new float[]{-1,-1,1},floats(m.getVertexMeshBuff(),105,108),0);
		assertArrayEquals(new float[]{0,-1,0},floats(m.getNormalBuff(),105,108),0);
		// The colours and shininess come from the material the cube's faces use in cube.mtl.
		assertArrayEquals(new float[]{0.1f,0.1f,0.1f},floats(m.getAmbient(),0,3),0);
		assertArrayEquals(new float[]{0.8f,0.1f,0.1f},floats(m.getDiffuse(),0,3),0);
		assertArrayEquals(new float[]{0.5f,0.5f,0.5f},floats(m.getSpecular(),0,3),0);
		assertEquals(32,m.getShininess(),0);
		// A missing OBJ leaves the mesh without a vertex buffer instead of throwing.
		assertNull(new WMesh("missing.obj","cube.mtl",res).getVertexMeshBuff());
	}

	@Test
	public void objFacesAreGroupedByMaterialWithOnlyTheDataTheyGive() throws Exception {
		List<ObjLoadTool.ObjData> parts=ObjLoadTool.load("parts.obj","cube.mtl",res);
		// The first group has no material; the second has the material with Ns 32.
		assertEquals(2,parts.size());
		assertNull(parts.get(0).mtlData);
		assertNull(parts.get(0).aTexCoords);
		// Group 0 is one triangle with +z normals and no texcoords.
		assertArrayEquals(new float[]{0,0,1,0,0,1,0,0,1},parts.get(0).aNormals,0);
		assertEquals(32,parts.get(1).mtlData.ns,0);
		// Group 1 gives positions without normals, so toArray reports its normals as null.
		assertNull(parts.get(1).aNormals);
		assertArrayEquals(new float[]{0,0,0,1,0,0,0,1,0},parts.get(1).aVertices,0);
	}
}
