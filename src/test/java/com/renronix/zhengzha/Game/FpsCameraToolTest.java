/*
 * Drives one FpsCameraTool through its start position, flying moves, a clamped pitch and a level
 * walk. It checks the look point, the position and, last, the nine camera values written into
 * WorldMatrix.camera.
 */
package com.renronix.zhengzha.Game;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FpsCameraToolTest {
	@Test
	public void cameraLooksFliesWalksAndStrafes() {
		FpsCameraTool c=new FpsCameraTool(1,2,3,0,0,0);
		// Two units down -Z from its position.
		assertArrayEquals(new float[]{1,2,1},new float[]{c.getLx(),c.getLy(),c.getLz()},1e-5f);
		// Moving two forward along -z takes z from 3 to 1, and the moveZY step of 1 takes x from 1
		// to 0.
		c.moveSX(2);
		c.moveZY(1);
		assertArrayEquals(new float[]{0,2,1},new float[]{c.getCx(),c.getCy(),c.getCz()},1e-5f);
		float s89=(float)Math.sin(Math.toRadians(89)),c89=(float)Math.cos(Math.toRadians(89));
		// A pitch of 200 is held at 89 degrees, so one unit forward climbs sin 89 and moves cos 89
		// along -z.
		c.moveLookY(200);
		c.moveSX(1);
		assertArrayEquals(new float[]{0,2+s89,1-c89},new float[]{c.getCx(),c.getCy(),c.getCz()},1e-5f);
		c.setMoveMode(FpsCameraTool.MOVE_MODE_NO_FLYING);
		// In no-flying mode, one unit forward moves a whole unit along the level heading with y
		// unchanged, so z goes from 1-c89 to -c89.
		c.moveSX(1);
		c.moveLookY(-500);
		// Pitch -500 is held at -89 and the yaw turns 90, so the look point lies 2 units away
		// toward +x and down: offset (2cos89, -2sin89, 0).
		c.moveLookX(90);
		c.updateCamera();
		assertArrayEquals(new float[]{0,2+s89,-c89,2*c89,2-s89,-c89,0,1,0},WorldMatrix.camera,1e-5f);
	}
}
