package com.renronix.zhengzha.Game;

/**
 * OPENGL 渲染器,这个就是原本的ONDRAW事件
 *
 */
public interface DrawRenderer 
{
	/**
	 * 每一次画
	 * @param error	上次操作错误码
	 */
	void draw(int error,WLoader loader);
	
	/**
	 * 创建表面时
	 */
	void SurfaceCreated();
	
	/**
	 * 表面改变时
	 */
	void SurfaceChanged(int width,int height);
	
	/**
	 * 计时器每秒用户调用
	 */
	void StopClock();
	
}
