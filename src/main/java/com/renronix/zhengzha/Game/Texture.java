/*
 * Static helpers that turn asset images into OpenGL texture ids. getBitmap and
 * getAssetsPathTextureId decode a file from the app's assets, getTextureId uploads one bitmap as a
 * 2D texture, getCubeTexture uploads six bitmaps as the faces of a cube map, and DeleTexture frees
 * an id. The upload methods bind the new texture, set filtering, copy the pixels, unbind it and
 * recycle the bitmaps they were given, so a bitmap cannot be used again after upload. Every GL
 * call here needs a current GL context on the calling thread.
 */
package com.renronix.zhengzha.Game;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;


public final class Texture {
/**
 * Filter modes passed as TEXTURE_TYPE; each is used for both minification and magnification.
 */
public static final int TEXTURE_TYPE_LINEAR=GLES20.GL_LINEAR;
public static final int TEXTURE_TYPE_NEAREST=GLES20.GL_NEAREST;

	public static final int TEXTURE0=GLES20.GL_TEXTURE0;
	public static final int TEXTURE1=GLES20.GL_TEXTURE1;
	public static final int TEXTURE2=GLES20.GL_TEXTURE2;
	public static final int TEXTURE3=GLES20.GL_TEXTURE3;
	public static final int TEXTURE4=GLES20.GL_TEXTURE4;
	public static final int TEXTURE5=GLES20.GL_TEXTURE5;
	public static final int TEXTURE6=GLES20.GL_TEXTURE6;
	public static final int TEXTURE7=GLES20.GL_TEXTURE7;
	public static final int TEXTURE8=GLES20.GL_TEXTURE8;
	public static final int TEXTURE9=GLES20.GL_TEXTURE9;
	public static final int TEXTURE10=GLES20.GL_TEXTURE10;
	public static final int TEXTURE11=GLES20.GL_TEXTURE11;
	public static final int TEXTURE12=GLES20.GL_TEXTURE12;
	public static final int TEXTURE13=GLES20.GL_TEXTURE13;
	public static final int TEXTURE14=GLES20.GL_TEXTURE14;
	public static final int TEXTURE15=GLES20.GL_TEXTURE15;
	/**
	 * Returns null when the asset cannot be opened; the stack trace is printed and no exception
	 * reaches the caller.
	 */
	public static Bitmap  getBitmap(Context context,String filePath){
		Bitmap bitmap=null;
		AssetManager am = context.getResources().getAssets();
        try{
            InputStream is = am.open(filePath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        return bitmap;
	}
	public static int  getTextureId(Bitmap bitmap,int TEXTURE_TYPE){
		// Stays 0 for a null bitmap, so a failed decode yields texture id 0.
		int result=0;
		if(bitmap!=null){
			int[] textureIds = new int[1];
	        GLES20.glGenTextures  
	        (  
	        		1,
	        		textureIds,
	        		0
	        );   
	        result =textureIds[0];
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,result);  
	        // No mipmaps are built, so only the LINEAR or NEAREST filters exposed above give a
	        // complete texture.
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,TEXTURE_TYPE);                   
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,TEXTURE_TYPE);        
	        
	        GLUtils.texImage2D
	        (
	        		GLES20.GL_TEXTURE_2D,
	      	        0,
	      	        bitmap,
	      	        0
	        );
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			bitmap.recycle();
		}
        return result;
	}
	/**
	 * The array needs at least six elements, because both loops read indices 0 to 5.
	 */
	public static int  getCubeTexture(Bitmap[] bitmap,int TEXTURE_TYPE){
		int result=0;
			int[] textureIds = new int[1];
	        GLES20.glGenTextures  
	        (  
	        		1,
	        		textureIds,
	        		0
	        );   
	        result =textureIds[0];
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP,result);  
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_CUBE_MAP,GLES20.GL_TEXTURE_MIN_FILTER,TEXTURE_TYPE);                   
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_CUBE_MAP,GLES20.GL_TEXTURE_MAG_FILTER,TEXTURE_TYPE);        
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_CUBE_MAP,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_REPEAT);    
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_CUBE_MAP,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_REPEAT);
	        
	        // Face i goes to GL_TEXTURE_CUBE_MAP_POSITIVE_X+i, so the array order is +X, -X, +Y,
	        // -Y, +Z, -Z; a null entry leaves that face without an image.
	        for(int i=0;i<6;i++){
	        	if(bitmap[i]!=null)
	        	GLUtils.texImage2D
		        (
		        		GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X+i,
		      	        0,
		      	        bitmap[i],
		      	        0
		        );
	        }
	        // Recycles every non-null face that is not already recycled, including those still
	        // held in the caller's array.
	        for(int i=0;i<6;i++){
	        	if(bitmap[i]!=null&&!bitmap[i].isRecycled()){
					bitmap[i].recycle();
				}
	        }
	        bitmap=null;
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0);
        return result;
	}
	
	public static void DeleTexture(int textureId){
		GLES20.glDeleteTextures(1,new int[]{textureId}, 0);
	}
    /**
     * Decodes like getBitmap and uploads through getTextureId; a missing file gives 0.
     */
    public static int getAssetsPathTextureId(Context context, String filePath,
            int textureType){
    	Bitmap bitmap=null;
		AssetManager am = context.getResources().getAssets();
        try{
            InputStream is = am.open(filePath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }catch(IOException e){
            e.printStackTrace();
        }
	        int result =getTextureId(bitmap,textureType);
			if(bitmap!=null)bitmap.recycle();
        return result;
    }
}
