/*
 * Holds static helpers that copy Java arrays into direct, native-order NIO buffers, with the read
 * position rewound to the start so they can be passed straight to GL calls. It also has a
 * straight-line distance between two 3D points.
 */
package com.renronix.zhengzha.Game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class BufferTool 
{
	/**
	 * 这就是计算两个向量距离的方法
	 * @param x1
	 * @param y1
	 * @param z1
	 * @param x2
	 * @param y2
	 * @param z2
	 * @return
	 */
	protected static float 获取两个向量的距离(float x1,float y1,float z1,float x2,float y2,float z2)
	{
		// Straight-line distance: from (0,0,0) to (3,4,0) it is sqrt(9+16+0) = 5, narrowed from
		// double to float.
		return (float)(Math.sqrt
				(
				(x1-x2)*(x1-x2)
				+(y1-y2)*(y1-y2)
				+(z1-z2)*(z1-z2)
				));
	}
	/**
	 * 把float数组转换成 java的float缓冲
	 * @param array
	 * @return
	 */
	public static FloatBuffer floatToBuff(float[] array)
	{
		// Four bytes per float; direct storage with the device's native byte order is the layout
		// native GL calls read. An empty array gives a buffer of capacity zero.
		ByteBuffer bufferByte = ByteBuffer.allocateDirect(array.length * 4);
		bufferByte.order(ByteOrder.nativeOrder());			
		FloatBuffer floatBuffer = bufferByte.asFloatBuffer();
		floatBuffer.put(array);
		// put leaves the position at the end, so it is rewound; otherwise a reader would find
		// nothing left.
		floatBuffer.position(0);
		return floatBuffer;
	}
	/**
	 * 把short数组转换成 java的short缓冲
	 * @param array
	 * @return
	 */
	public static ShortBuffer  shortToBuff(short[] array)
	{
		// Two bytes per short, laid out the same way as in floatToBuff.
		ByteBuffer bufferByte = ByteBuffer.allocateDirect(array.length * 2);
		bufferByte.order(ByteOrder.nativeOrder());			
		ShortBuffer shortBuffer = bufferByte.asShortBuffer();
		shortBuffer.put(array);
		shortBuffer.position(0);
		return shortBuffer;
	}
	/**
	 * 把int数组转换成 java的int缓冲
	 * @param array
	 * @return
	 */
	public static IntBuffer intToBuffer(int[] array)
	{
		// Four bytes per int, laid out the same way as in floatToBuff.
		ByteBuffer vbb = ByteBuffer.allocateDirect(array.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        IntBuffer intBuffer = vbb.asIntBuffer();
        intBuffer.put(array);
        intBuffer.position(0);
        return intBuffer;
	}
}
