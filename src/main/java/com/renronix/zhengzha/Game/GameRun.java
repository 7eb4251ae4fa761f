/*
 * A GLSurfaceView that acts as its own GLES 3.0 renderer. Each frame it sets the projection from
 * WorldTool and lets the DrawRenderer draw. It then draws the skybox and WLoader's geometry lists
 * in a fixed order: no-cull, then opaque with optional culling, then alpha-blended. When shadows
 * are on, it renders a depth map from the light's view into an off-screen texture and hands its id
 * and matrix back to WorldTool. A clock thread copies a frame counter into fps once a second and
 * calls DrawRenderer.StopClock. setDrawRenderer and setWordTool must be called before the GL
 * callbacks run, since those callbacks use both without null checks.
 */
package com.renronix.zhengzha.Game;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.renronix.zhengzha.Wtool.ColorTool;
import com.renronix.zhengzha.Wtool.ShaderTool;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 游戏运行的主要类
 *
 */
public final class GameRun extends GLSurfaceView implements GLSurfaceView.Renderer
{

	private DrawRenderer drawrenderer;
	private WorldTool world;
	public WLoader loader;
	private SkyBox skybox;
	
	
	/**
	 * 阴影shader
	 */
	private String shadowStr=
	"#version 300 es\n"+
    "uniform mat4 uMVPMatrix; "+
    "in vec3 aPosition; "+     
    "void main()     "+
    "{                            \t\t"+ 
    "\tgl_Position = uMVPMatrix* vec4(aPosition,1); "+//计算此次绘制此顶点位置
    "}       ";
	
	/**
	 * The fragment stage writes no colour. Only depth reaches the depth texture attached during
	 * the shadow pass.
	 */
	private String shadowFrgStr="#version 300 es\n"+
    "precision mediump float;"+
    "void main(){ "+"}     ";
	//光源深度着色器
	private ShaderTool shadow;
	//视口宽高
	private int viewWidth,viewHeight;
	//帧缓冲ID
	private int[] frameBufferId={0};
	//阴影图像ID
	private int[] shadowTextureId={0};	
	//阴影FRBO宽度
	private int SHADOW_TEX_WIDTH=1024;
	/**
	 * 阴影FRBO高度
	 */
	private int SHADOW_TEX_HEIGHT=1024;
	private final AtomicInteger frameCount=new AtomicInteger();
	/**
	 * Written on the GL and UI threads and read by the clock thread, so it is volatile for
	 * visibility.
	 */
	private volatile boolean isRunning=false;
	private volatile int fps=0;
	public void setDrawRenderer(DrawRenderer drawrenderer)
	{
		this.drawrenderer=drawrenderer;
	}
	public void setWordTool(WorldTool world)
	{
		this.world=world;
	}
	public WorldTool getWord() {
		return world;
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		GLES30.glEnable(GLES30.GL_DEPTH_TEST);
		GLES30.glDepthFunc(GLES30.GL_LEQUAL);
		isRunning=true;
		// A surface made again keeps a clock that still runs; an ended thread cannot start again.
		if(!clockThread.isAlive())
		{
			clockThread=new Thread(new ClockRunnable());
			clockThread.start();
		}
		// The user's setup runs before the shadow shader, skybox and shadow texture are created
		// here.
		drawrenderer.SurfaceCreated();

		
		
		shadow=new ShaderTool(getContext());
		shadow.setShaderString(this.shadowStr,this.shadowFrgStr);
		
		skybox=new SkyBox(this);
		
		// Passing null allocates 1024x1024 depth storage without uploading any data. The texture
		// is attached to the framebuffer each frame, in onDrawFrame.
		GLES30.glGenTextures(1,shadowTextureId,0);
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D,shadowTextureId[0]);
		GLES30.glTexImage2D
        (
        		GLES30.GL_TEXTURE_2D,//指定纹理目标
        		0,//指定多级渐远纹理的级别
        		GLES30.GL_DEPTH_COMPONENT,//指定纹理存储的格式，它必须和格式参数相容。
        		SHADOW_TEX_WIDTH,//指定 宽度
        		SHADOW_TEX_HEIGHT,
        		0,//指定边框。如果有 边框值为1，无就值为0。
        		GLES30.GL_DEPTH_COMPONENT,//指定纹理的像素格式
        		GLES30.GL_UNSIGNED_INT,//指定纹理像素数据格式
        		null//包含有纹理图像
        );
		
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR);
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_MAG_FILTER,GLES30.GL_LINEAR);
	    /*
	     * 指定 纹理 环绕,当坐标超过范围时
	     * 数组的T 相当于高度
         * S 相当于宽度
         */
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_CLAMP_TO_EDGE);
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_CLAMP_TO_EDGE);
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D,0);

        GLES30.glGenFramebuffers(1,frameBufferId,0);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) 
	{
		this.viewHeight=h;
		this.viewWidth=w;
		// Float division gives the aspect ratio. At 1920x1080, k is about 1.778, so the near plane
		// spans about ±0.0889 wide by ±0.05 high, with near 0.1 and far 200.
		float k= (float)w / h;
		world.setProject
		(
				-k *0.05f, 
				 k *0.05f, 
				-0.05f, 
				0.05f, 
				0.1f,
				200);
		drawrenderer.SurfaceChanged(w, h);
	
	}

	@Override
	public void onDrawFrame(GL10 gl) 
	{
		loader.init();
		GLES30.glViewport(0, 0, this.viewWidth, this.viewHeight);
		// The clear uses the colour set on the previous frame; the colour set below takes effect
		// at the next clear.
		GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT|GLES30.GL_DEPTH_BUFFER_BIT|GLES30.GL_STENCIL_BUFFER_BIT);

		ColorTool back = world.getBackground();//场景背景颜色
		GLES30.glClearColor(back.getR(),back.getG(), back.getB(),back.getA());
			
		//更改投影矩阵
		if(world.getProbjectType()==WorldTool.PROJECT_TYPE_FRUSTUM)
		{
			// The projection is rebuilt every frame, which also undoes the orthographic light
			// projection left by the previous shadow pass.
			WorldMatrix.setProjectFrustum
			(
					world.CameraLeft,
					world.CameraRight,
					world.CameraBottom,
					world.CameraTop,
					world.CameraNear, 
					world.CameraFar
			);
		}
		else if(world.getProbjectType()==WorldTool.PROJECT_TYPE_ORTHO)
		{
			WorldMatrix.setProjectOrtho
			(
					world.CameraLeft, 
					world.CameraRight, 
					world.CameraBottom,
					world.CameraTop,
					 world.CameraNear, 
					 world.CameraFar
					 
			);
		}
		// glGetError returns one pending error flag and clears it, so the renderer sees an error
		// raised since the last check.
		drawrenderer.draw(GLES30.glGetError(),loader);
		
		drawSkyBox();
		
		this.drawNoCullFace();
		
		
		// Culling applies only to the opaque list. The skybox and no-cull list above are drawn
		// before it is turned on.
		if(world.isCullface())//如果剔除了背面
		{
			GLES30.glEnable(GLES30.GL_CULL_FACE);
    		GLES30.glCullFace(world.getCullFaceMode());
			
		}
		this.drawObjects();


		//再画透明
		if(world.isCullface()==false)//如果没有剔除背面
		{
			// The alpha list is always drawn with culling on. If culling was not turned on above,
			// the cull mode is whatever GL last held.
			GLES30.glEnable(GLES30.GL_CULL_FACE);
		}

		GLES30.glEnable(GLES30.GL_BLEND);
		GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA,GLES30.GL_ONE_MINUS_SRC_ALPHA);
		drawAlpha();
		// Blending and culling are both switched off, so the next frame starts with neither.
		GLES30.glDisable(GLES30.GL_BLEND);
		GLES30.glDisable(GLES30.GL_CULL_FACE);

		
		
	    //以下是阴影绘制
		if( world.isDrawShadow())
		{
			///绑定帧缓冲
			GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,frameBufferId[0]);
			//将纹理对象和帧缓冲绑定到一起
			GLES30.glFramebufferTexture2D
			(
					GLES30.GL_FRAMEBUFFER,
					GLES30.GL_DEPTH_ATTACHMENT,
					GLES30.GL_TEXTURE_2D,
					shadowTextureId[0],
					0
			);
			
			//指定当前视口
			GLES30.glViewport(0, 0, SHADOW_TEX_WIDTH, SHADOW_TEX_HEIGHT);
	        //清除颜色缓冲和深度缓冲
			GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        
            // The first three entries of WorldMatrix.camera give the point the light camera is
            // placed around.
            float[] m= WorldMatrix.camera;
			float x=m[0];
			float y=m[1];
			float z=m[2];
			float []l= WorldTool.getLightDirection();
			float lightx=l[0];
			float lighty=l[1];
			float lightz=l[2];
			
			// The eye sits 10 light-lengths behind the point and the target 10 ahead. The tiny z
			// offset keeps the view direction from being exactly parallel to up when the light
			// points straight along y.
			WorldMatrix.setCamera
			(
					x-lightx*10,//位置
					y-lighty*10,
					z-lightz*10, 
					x+lightx*10,//照射点
					y+lighty*10,
					z+lightz*10+0.00001f, 
					0,1,0 //up
			);
			// A 10x10 orthographic box from 0.1 to 20. With a unit-length light direction, the far
			// plane reaches 10 units past the point.
			WorldMatrix.setProjectOrtho(-5, 5, -5, 5,0.1f, 20);
			this.drawShadowMap();

			//解除绑定//从 FBO 中解绑，避免后续渲染操作的错误
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            //设置阴影的纹理
            world.setTextureShadowId(shadowTextureId[0]);
            //set 阴影 MVP
            world.setShadowMatrix( WorldMatrix.getViewProjMatrix() );
			
		}
        
        // Frame counter; the clock thread copies it into fps and resets it once per second.
        frameCount.incrementAndGet();
	}
	private void drawSkyBox()
	{
		if(world.isDrawSkyBox())
		{
	        /**
	         * 禁止写入深度缓冲区 这样远远的东西就不会被天空盒里的东西遮住
	         * 因为现在在画天空盒
	         */
	        GLES30.glDepthMask(false);
	        // -99 marks a cube texture that has not been built yet. It is built here, on the GL
	        // thread, the first time it is needed.
	        if(this.getWord().SkyBoxCubeTextureId==-99)
	        {
	        	this.getWord().SkyBoxCubeTextureId=Texture.getCubeTexture(this.getWord().SkyBoxCubeBitmap,GLES30.GL_LINEAR);
	        }
	        skybox.genMatrix();
	        // Centring the box on the camera keeps it around the viewer. Because depth writes are
	        // off, everything drawn later lands in front of it.
	        skybox.translate(WorldMatrix.cameraXYZ[0],WorldMatrix.cameraXYZ[1],WorldMatrix.cameraXYZ[2]);
	        skybox.setCubeTexture(this.getWord().SkyBoxCubeTextureId);
	        skybox.drawGeometry();
	        GLES30.glDepthMask(true);
		}
	}
	private void drawNoCullFace()
	{

		List<Geometry> objects=loader.getNoCullFaceList();
		final int size=objects.size();
		for(int i=0;i<size;i++)
		{
			Geometry d=objects.get(i);
			if(d.isDraw==true)
			{
				d.drawGeometry();
			}
		}
	}
	
	private void drawObjects()
	{
		List<Geometry> objects= loader.getObject();
		final int size=objects.size();
		for(int i=0;i<size;i++)
		{
			Geometry d=objects.get(i);
			if(d.isDraw==true)
			{
				d.drawGeometry();
			}
		}
	}
	private void drawAlpha()
	{
		for(Geometry d:loader.getAlphaList())
		{
			if(d.isDraw==true)
			{
				d.drawGeometry();
			}
		}
	}
	private void drawShadowMap()
	{
		// The list is fetched again on every pass of the loop; only objects in mode ON or PRODUCE
		// write depth.
		int l=loader.getShadowList().size();
		for(int i=0;i<l;i++)
		{
			Geometry d=loader.getShadowList().get(i);
			//阴影模式为ON或PRODUCE的物体才绘制到阴影贴图
			if(d.drawShadowMode == Geometry.SHADOW_MODE_ON
					||d.drawShadowMode == Geometry.SHADOW_MODE_PRODUCE
			)
			{
				d.drawShadow(shadow);
			}
		}
	}

    /**
     * 计时器 
     *
     */
    class ClockRunnable implements Runnable
    {
            @Override
            public void run() 
            {
            	// Loops while isRunning is set; fps then holds the frames counted in the last
            	// second.
            	while(isRunning)
            	{
            		    // getAndSet reads and zeroes the counter in one atomic step, so frames
            		    // counted between the read and the reset are not lost.
            		    fps=frameCount.getAndSet(0);
            	    	drawrenderer.StopClock();
    					try {
    						// An interrupt only cuts the wait short; the loop then checks
    						// isRunning again.
    						Thread.sleep(1000);
    					} catch (InterruptedException e) {
    					}
    			    	
            	}//end while
            }//---run
    }//---end Class
    /**
     * This first thread is never started. Because isAlive is false for it, onSurfaceCreated
     * replaces it with a new thread and starts that one.
     */
    private Thread clockThread=new Thread(new ClockRunnable());
    /**
     * 构造方法
     * @param context
     */
	public GameRun(Context context) 
	{
		this(context,null);
	}
	public GameRun(Context context,AttributeSet set)
	{
		super(context,set);
		loader=new WLoader();
		init();
	}
	private void init() 
	{
		// GLSurfaceView requires the client version to be set before setRenderer.
		this.setEGLContextClientVersion(3);
		this.setRenderer(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Ends the clock thread; onSurfaceCreated starts a new one when the view is attached again.
		isRunning=false;
		super.onDetachedFromWindow();
	}

	/**
	 * 获取触摸点在摄像机NEAR和FAR平面上的世界坐标
	 * @param x 触摸点X坐标
	 * @param y 触摸点Y坐标
	 * @return
	 */
	public float[] onTouchXYtoXYZ(float x,float y)
	{
		float r=world.CameraRight;
		float t=world.CameraTop;
		float n=world.CameraNear;
		float f=world.CameraFar;
		// Integer division: a width of 1081 gives a centre of 540.
		float x1=(x-viewWidth/2);
		float y1=(viewHeight/2-y);
		
		// Scales to the near plane using only right and top, which assumes a symmetric frustum.
		// Width 1080 and x 810 give x1 270 and x2 0.5·r.
		float x2=2*x1*r/viewWidth;
		float y2=2*y1*t/viewHeight;

		// By similar triangles, a point on the near plane scales by far/near to reach the far
		// plane. With near 0.1 and far 200 the factor is 2000.
		float x3=f/n*x2;
		float y3=f/n*y2;
		float z3=-f;
		
		float [] 
				nearPos=WorldMatrix.fromPtoPreP(new float[]{x2,y2,-n}),farPos=
				WorldMatrix.fromPtoPreP(new float[]{x3,y3,z3});
		// Six values: the converted near-plane point (x, y, z) followed by the converted far-plane
		// point.
		return new float[]{nearPos[0],nearPos[1],nearPos[2],farPos[0],farPos[1],farPos[2]};
	}

	public int getFps() {
		return fps;
	}
}
