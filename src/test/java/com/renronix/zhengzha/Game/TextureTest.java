/*
 * Checks Texture's asset and cube-map helpers. A missing asset gives a null bitmap and texture id
 * 0, and so does a null bitmap. A present asset loads at its size and gives a non-zero id.
 */
package com.renronix.zhengzha.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {
	@Test
	public void texturesFromAssetsAndCubeFaces() {
		Context c=RuntimeEnvironment.getApplication();
		assertNull(Texture.getBitmap(c,"missing.png"));
		assertEquals(0,Texture.getTextureId(null,Texture.TEXTURE_TYPE_LINEAR));
		assertEquals(0,Texture.getAssetsPathTextureId(c,"missing.png",Texture.TEXTURE_TYPE_LINEAR));
		assertEquals(16,Texture.getBitmap(c,"crate.png").getWidth());
		assertNotEquals(0,Texture.getAssetsPathTextureId(c,"crate.png",Texture.TEXTURE_TYPE_NEAREST));
		Bitmap[] faces=new Bitmap[6];
		for(int i=0;i<6;i++)faces[i]=Bitmap.createBitmap(2,2,Bitmap.Config.ARGB_8888);
		assertNotEquals(0,Texture.getCubeTexture(faces,Texture.TEXTURE_TYPE_LINEAR));
		// Making the cube texture recycles all six faces, so they cannot be used again.
		for(Bitmap f:faces)assertTrue(f.isRecycled());
	}
}
