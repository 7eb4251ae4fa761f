/*
 * Keeps a first-person camera as an eye position (cx, cy, cz) and a look point two units away. The
 * look point comes from a pitch angle (rotate_yz) and a yaw angle (rotate_xz), both in degrees and
 * mirrored in radians. The turn and move methods only change this state. updateCamera recomputes
 * the look point and pushes it, with up (0,1,0), to WorldMatrix.setCamera, so it must be called
 * after any change before the view sees it.
 */
package com.renronix.zhengzha.Game;

public final class FpsCameraTool
        
{
	public float cx,cy,cz;
	public float lx,ly,lz;
	
	private float rad_yz;//弧度
	
	private float rad_xz;//弧度
	
	
	private float rotate_yz;//角度
	
	private float rotate_xz;//角度
	
	private float PI=3.1415927F;
	
	/**
	 * 构造方法，CX CY CZ 是摄像头的 坐标 LX LY LZ 是 摄像头 指向的位置
	 * 
	 * */
	public FpsCameraTool(float cx,float cy,float cz,float lx,float ly,float lz)
	{
		this.cx=cx;
	    this.cy=cy;
	    this.cz=cz;
	    
	    // These values are overwritten below by the look point computed from the starting angles.
	    this.lx=lx;
	    this.ly=ly;
	    this.lz=lz;
	    	
	    rotate_yz=0f;
	    // A yaw of -90 gives cos 0 and sin -1, so the first look point is (cx, cy, cz-2), facing
	    // negative z.
	    rotate_xz=-90f;
	    
	    rad_yz=rotate_yz*PI/180;
	    rad_xz=rotate_xz*PI/180;		    
	    
	     this.lx=(float) (cx + 2*Math.cos(rad_yz)*Math.cos(rad_xz));
	     this.ly=(float) (cy + 2*Math.sin(rad_yz));
	     this.lz=(float) (cz + 2*Math.cos(rad_yz)*Math.sin(rad_xz));
	     //初始化好了
	}
	
	public float getCx() {
		return cx;
	}

	public float getCy() {
		return cy;
	}

	public float getCz() {
		return cz;
	}

	public float getLx() {
		return lx;
	}

	public float getLy() {
		return ly;
	}

	public float getLz() {
		return lz;
	}

	public void updateCamera()
	{
		this.lx=(float) (cx + 2*Math.cos(rad_yz)*Math.cos(rad_xz));
	    this.ly=(float) (cy + 2*Math.sin(rad_yz));
	    this.lz=(float) (cz + 2*Math.cos(rad_yz)*Math.sin(rad_xz));
		
	    WorldMatrix.setCamera(cx, cy, cz, lx, ly, lz,0,1,0);
	}
	
	/**
	 * Flying mode moves along the full view direction; any other value keeps moves on the
	 * horizontal plane.
	 */
	private int moveMode=MOVE_MODE_FLYING;
	public final static int MOVE_MODE_FLYING=1;
	public final static int MOVE_MODE_NO_FLYING=2;
	
	public void setMoveMode(int mode)
	{
		moveMode=mode;
	}
	
	public void moveLookX(float f)
	{
		if(f< 0)
		{
			rotate_xz-=Math.abs(f);
		}
		else
		{
			rotate_xz+=Math.abs(f);
		}
		// Java's % keeps the sign, so yaw stays within (-360, 360); -370 becomes -10.
		rotate_xz = rotate_xz%360;
	    rad_xz=rotate_xz*PI/180;
	}
	
	public void moveLookY(float f)
	{
		float ff=Math.abs(f);
		if(f<0)
		{
			rotate_yz-=ff;
			// Pitch is held inside [-89, 89] as long as it starts there. This keeps the look
			// direction from becoming parallel to the up vector.
			if(rotate_yz<=-90)
				rotate_yz=-89;
		}
		else
		{
			rotate_yz+=ff;
			if(rotate_yz>=90)
				rotate_yz=89;
		}
		rotate_yz = rotate_yz%360;
	    rad_yz=rotate_yz*PI/180;
	}
	
	public void moveSX(float s)
	{
	    float nx=cx + (float) (s*Math.cos(rad_yz)*Math.cos(rad_xz));
	    float ny=cy + (float) (s*Math.sin(rad_yz));
	    float nz=cz + (float) (s*Math.cos(rad_yz)*Math.sin(rad_xz));
		
	
		if(moveMode==MOVE_MODE_FLYING)
		{
		   cx=nx;
		   cy=ny;
		   cz=nz;
		}
		else
		{
			// The step follows yaw only, so cy does not change and a step of s covers s units
			// whatever the pitch.
			cx=(float) (cx + s*Math.cos(rad_xz));
		    cz=(float) (cz + s*Math.sin(rad_xz));
		}
	    
		lx=(float) (cx + 2*Math.cos(rad_yz)*Math.cos(rad_xz));
	    ly=(float) (cy + 2*Math.sin(rad_yz));
	    lz=(float) (cz + 2*Math.cos(rad_yz)*Math.sin(rad_xz));        

	}
	/**
	 * ZY的移动 关键
	 * @param z
	 */
	public void moveZY(float z)
	{
	     // (sin, -cos) of yaw is the direction 90 degrees from the forward (cos, sin), which makes
	     // this a sideways step. At yaw -90 a positive z moves cx by -z.
	     cx=(float) (cx + z*Math.sin(rad_xz));
	     cz=(float) (cz - z*Math.cos(rad_xz));
	     
		lx=(float) (cx + 2*Math.cos(rad_yz)*Math.cos(rad_xz));
	    ly=(float) (cy + 2*Math.sin(rad_yz));
	    lz=(float) (cz + 2*Math.cos(rad_yz)*Math.sin(rad_xz));
	}
}
