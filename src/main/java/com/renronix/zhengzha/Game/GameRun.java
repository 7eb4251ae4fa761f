package com.renronix.zhengzha.Game;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.renronix.zhengzha.Wtool.ColorTool;
import com.renronix.zhengzha.Wtool.ShaderTool;

import java.nio.Buffer;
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
	private WorldTool word;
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
	
	private String shadowFrgStr="#version 300 es\n"+
    "precision mediump float;"+
    "void main(){ "+"}     ";
	//光源深度着色器
	private ShaderTool shadow;
	//视口宽高
	private int P_Width,P_height;
	//帧缓冲ID
	private int[] fragment={0};
	//阴影图像ID
	private int[] shadowId={0};	
	//阴影FRBO宽度
	private int SHADOW_TEX_WIDTH=1024;
	/**
	 * 阴影FRBO高度
	 */
	private int SHADOW_TEX_HEIGHT=1024;
	private final AtomicInteger drawSize=new AtomicInteger();
	private volatile boolean isRuning=false;
	private volatile int Fps=0;
	public void setDrawRenderer(DrawRenderer drawrenderer)
	{
		this.drawrenderer=drawrenderer;
	}
	public void setWordTool(WorldTool word)
	{
		this.word=word;
	}
	public WorldTool getWord() {
		return word;
	}
	@Override
	public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) 
	{
		GLES30.glEnable(GLES30.GL_DEPTH_TEST);
		GLES30.glDepthFunc(GLES30.GL_LEQUAL);
		isRuning=true;
		// A surface made again keeps a clock that still runs; an ended thread cannot start again.
		if(!time.isAlive())
		{
			time=new Thread(new ClockRunnable());
			time.start();
		}
		drawrenderer.SurfaceCreated();

		
		
		shadow=new ShaderTool(getContext());
		shadow.setShaderString(this.shadowStr,this.shadowFrgStr);
		
		skybox=new SkyBox(this);
		
		// Depth texture with no initial data; the shadow pass fills it through the framebuffer
		// below.
		GLES30.glGenTextures(1,shadowId,0);
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D,shadowId[0]);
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
        		(Buffer)null//包含有纹理图像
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

        // Only the framebuffer name is made here; the depth texture is attached each time the
        // shadow pass runs.
        GLES30.glGenFramebuffers(1,fragment,0);
	}

	@Override
	public void onSurfaceChanged(GL10 arg0, int w, int h) 
	{
		this.P_height=h;
		this.P_Width=w;
		// Half-height 0.05 at near 0.1, half-width scaled by aspect; 1080x1920 gives k 0.5625 and
		// left/right of about ±0.028.
		float k= (float)w / (float)h;
		word.setProject
		(
				-k *(float)0.05, 
				 k *(float)0.05, 
				-(float)0.05, 
				(float)0.05, 
				(float)0.1,
				200);
		drawrenderer.SurfaceChanged(w, h);
	
	}

	@Override
	public void onDrawFrame(GL10 arg0) 
	{
		loader.init();
		GLES30.glViewport(0, 0, this.P_Width, this.P_height);
		GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT|GLES30.GL_DEPTH_BUFFER_BIT|GLES30.GL_STENCIL_BUFFER_BIT);

		ColorTool back = word.getBackground();//场景背景颜色
		GLES30.glClearColor(back.getR(),back.getG(), back.getB(),back.getA());
			
		//更改投影矩阵
		if(word.getProbjectType()==0)
		{
			WorldMatrix.setProjectFrustum
			(
					word.CameraLeft,
					word.CameraRight,
					word.CameraBottom,
					word.CameraTop,
					word.CameraNear, 
					word.CameraFar
			);
		}
		else if(word.getProbjectType()==1)
		{
			WorldMatrix.setProjectOrtho
			(
					word.CameraLeft, 
					word.CameraRight, 
					word.CameraBottom,
					word.CameraTop,
					 word.CameraNear, 
					 word.CameraFar
					 
			);
		}
		drawrenderer.draw(GLES30.glGetError(),loader);
		
		// The sky box goes first so all later geometry draws over it.
		drawSkyBox();
		
		// Order matters: unculled objects, then opaque ones under the scene's cull setting, then
		// blended ones last so they blend over what is already drawn.
		this.drawNoCullFack();
		
		
		if(word.isCullface())//如果剔除了背面
		{
			GLES30.glEnable(GLES30.GL_CULL_FACE);
    		GLES30.glCullFace(word.getCullFaceMode());
			
		}
		this.gamedraw();


		//再画透明
		if(word.isCullface()==false)//如果没有剔除背面
		{
			GLES30.glEnable(GLES30.GL_CULL_FACE);
		}

		GLES30.glEnable(GLES30.GL_BLEND);
		GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA,GLES30.GL_ONE_MINUS_SRC_ALPHA);
		drawAlpha();
		GLES30.glDisable(GLES30.GL_BLEND);
		// Culling is turned off so the next frame's unculled list starts without it.
		GLES30.glDisable(GLES30.GL_CULL_FACE);

		
		
	    //以下是阴影绘制
		if( word.isDrawShadow())
		{
			///绑定帧缓冲
			GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,fragment[0]);
			//将纹理对象和帧缓冲绑定到一起
			GLES30.glFramebufferTexture2D
			(
					GLES30.GL_FRAMEBUFFER,
					GLES30.GL_DEPTH_ATTACHMENT,
					GLES30.GL_TEXTURE_2D,
					shadowId[0],
					0
			);
			
			//指定当前视口
			GLES30.glViewport(0, 0, SHADOW_TEX_WIDTH, SHADOW_TEX_HEIGHT);
	        //清除颜色缓冲和深度缓冲
			GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        
            // The light camera sits 10 units back from the first three entries of
            // WorldMatrix.camera along the light direction and looks 10 units past them.
            float[] m= WorldMatrix.camera;
			float x=m[0];
			float y=m[1];
			float z=m[2];
			float []l= WorldTool.getLightDirection();
			float lightx=l[0];
			float lighty=l[1];
			float lightz=l[2];
			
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
			// Far plane 20 reaches the look point, which is 20 units from the light camera.
			WorldMatrix.setProjectOrtho(-5, 5, -5, 5,0.1f, 20);
			// The map and matrix stored after this pass are used by the next frame's main pass,
			// which runs above.
			this.gamedrawShadow();

			//解除绑定//从 FBO 中解绑，避免后续渲染操作的错误
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            //设置阴影的纹理
            word.setTextureShadowId(shadowId[0]);
            //set 阴影 MVP
            word.setShadowMatrix( WorldMatrix.getViewProjMatrix() );
			
		}
        
        // Frame counter; the clock thread copies it into Fps and resets it once per second.
        drawSize.incrementAndGet();
	}
	private void drawSkyBox()
	{
		if(word.isDrawSkyBox())
		{
	        /**
	         * 禁止写入深度缓冲区 这样远远的东西就不会被天空盒里的东西遮住
	         * 因为现在在画天空盒
	         */
	        GLES30.glDepthMask(false);
	        // -99 marks the cube texture as not built yet; it is created once here on the GL
	        // thread.
	        if(this.getWord().SkyBoxCubeTextureId==-99)
	        {
	        	this.getWord().SkyBoxCubeTextureId=Texture.getCubeTexture(this.getWord().SkyBoxCubeBitmap,GLES30.GL_LINEAR);
	        }
	        skybox.genMatrix();
	        // Centring the box on the camera means moving never brings it nearer.
	        skybox.translate(WorldMatrix.cameraXYZ[0],WorldMatrix.cameraXYZ[1],WorldMatrix.cameraXYZ[2]);
	        skybox.setCubeTexture(this.getWord().SkyBoxCubeTextureId);
	        skybox.drawGeometry();
	        GLES30.glDepthMask(true);
		}
	}
	private void drawNoCullFack()
	{

		List<Geometry> Object=loader.getNoCullFaceList();
		final int Size=Object.size();
		for(int i=0;i<Size;i++)
		{
			Geometry d=Object.get(i);
			if(d.isDraw==true)
			{
				d.drawGeometry();
			}
		}
	}
	
	private void gamedraw()
	{
		List<Geometry> Object= loader.getObject();
		final int Size=Object.size();
		for(int i=0;i<Size;i++)
		{
			Geometry d=Object.get(i);
			if(d.isDraw==true)
			{
				d.drawGeometry();
			}
		}
	}
	private void drawAlpha()
	{
		for(Geometry d:loader.getAplhaList())
		{
			if(d.isDraw==true)
			{
				d.drawGeometry();
			}
		}
	}
	private void gamedrawShadow()
	{
		int l=loader.getShadowList().size();
		for(int i=0;i<l;i++)
		{
			Geometry d=loader.getShadowList().get(i);
			//阴影模式为1或3的物体才绘制到阴影贴图
			if(d.drawShadowMode == 1
					||d.drawShadowMode == 3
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
            	// Loops while isRuning is set; Fps then holds the frames counted in the last
            	// second.
            	while(isRuning)
            	{
            		    Fps=drawSize.getAndSet(0);
            	    	drawrenderer.StopClock();
    					try {
    						Thread.sleep(1000);
    					} catch (InterruptedException e) {
    					}
    			    	
            	}//end while
            }//---run
    }//---end Class
    private Thread time=new Thread(new ClockRunnable());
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
		// loader must exist before setRenderer starts the GL thread that uses it in onDrawFrame.
		loader=new WLoader();
		init();
	}
	private void init() 
	{
		// Must be called before setRenderer.
		this.setEGLContextClientVersion(3);
		this.setRenderer(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Ends the clock thread; onSurfaceCreated starts a new one when the view is attached again.
		isRuning=false;
		super.onDetachedFromWindow();
	}

	/**
	 * 获取触摸点在摄像机NEAR和FAR平面上的世界坐标
	 * @param w 触摸点X坐标
	 * @param h 触摸点Y坐标
	 * @return
	 */
	public float[] onTouchXYtoXYZ(float w,float h)
	{
		int Width=this.P_Width;
		int Hei=this.P_height;
		float r=word.CameraRight;
		float t=word.CameraTop;
		float n=word.CameraNear;
		float f=word.CameraFar;
		// Pixel offset from the view centre, with y flipped to point up.
		float x1=(w-Width/2);
		float y1=(Hei/2-h);
		
		// Scales to the near plane using only right and top, which assumes a symmetric frustum.
		// Width 1080 and w 810 give x1 270 and x2 0.5·r.
		float x2=2*x1*r/Width;
		float y2=2*y1*t/Hei;

		// Similar triangles: at depth f a point lies f/n times farther from the axis than at depth
		// n.
		float x3=f/n*x2;
		float y3=f/n*y2;
		float z3=-f;
		
		float x4=x2;
		float y4=y2;
		float z4=-n;
		float [] 
				NearPos=WorldMatrix.fromPtoPreP(new float[]{x4,y4,z4}),FarPos=
				WorldMatrix.fromPtoPreP(new float[]{x3,y3,z3});
		// Near point xyz followed by far point xyz.
		float [] re={NearPos[0],NearPos[1],NearPos[2],FarPos[0],FarPos[1],FarPos[2]};
		return re;		
	}

	public int getFps() {
		return Fps;
	}
}
