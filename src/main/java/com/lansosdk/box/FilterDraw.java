package com.lansosdk.box;

import android.content.Context;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Draws a texture onto a rectangle, optionally through a GPUImage filter.
 */
public class FilterDraw {
    public static final String TAG = "FullExternalOESDraw";
    private static final int SIZEOF_FLOAT = 4;
    private static float textureCoords[] = new float[] { //
            0.0f,1.0f, //
            0.0f,1.0f, //
            0.0f,0.0f, //
            0.0f,1.0f //
            ,
            1.0f,0.0f, //
            0.0f,1.0f, //
            1.0f,1.0f, //
            0.0f,1.0f //
    };

  
    private static float squareSize = 1.0f;

    /**
     * A "full" square, extending from -1 to +1 in both dimensions. When the
     * model/view/projection matrix is identity, this will exactly cover the
     * viewport.
     */
    private static float FULL_RECTANGLE_COORDS[] = new float[] { //
            -squareSize, squareSize,
            -squareSize, -squareSize,
            squareSize, -squareSize,
            squareSize, squareSize,
    };
    
    /**
     * Shared by all instances. setVertexArray makes a new per-instance buffer instead of writing
     * to this one.
     */
    private static final FloatBuffer FULL_RECTANGLE_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);

    private static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(textureCoords);

    private FloatBuffer mVertexArray;
    private FloatBuffer mTexCoordArray;
    private int mCoordsPerVertex;
    private int mVertexStride;
    private int mTexCoordStride;
    private int mVertexCount;
    private FilterProgram mFullProgram;
    private float mModelViewMatrix[];
    private boolean mMatrixReady;
    private Context mContext;
    private GPUImageFilter mGPUImageFilter=null;
    public GPUImageFilter mNewGPUImageFilter=null;
    
 	/**
 	 * Both scales start at 0. Until setScale is called, the matrix from getModelViewMatrix
 	 * collapses x and y to zero.
 	 */
 	private float mScaleX = 0.0f;
 	private float mScaleY = 0.0f;
 	private float mDisplayProjectionMatrix[] = new float[16];

    /**
     * Prepares a drawer for rendering.
     * @param context
     *            may be null.
     */
    public FilterDraw(Context context) {
    	this.mContext=context;
    	
        mVertexArray = FULL_RECTANGLE_BUF;
        mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
        mCoordsPerVertex = 2;
        mVertexStride = mCoordsPerVertex * SIZEOF_FLOAT;
        // Four vertices, which cover the whole viewport until setViewPort shrinks them.
        mVertexCount = FULL_RECTANGLE_COORDS.length / mCoordsPerVertex;
        mTexCoordStride = 0;
  
        mFullProgram=new FilterProgram();
        mModelViewMatrix = new float[16];
        
        mMatrixReady = false;
        
    }

 
    //根据视频的宽度和高度,来设置新的顶点.
    //而纹理坐标不用改变.
    public void setViewPort(int viewWidth, int viewHeight,int videoWidth,int videoHeight) {
   	    Log.i(TAG,"setViewport"+viewWidth+viewHeight+videoHeight+videoWidth);
   	    
 		// Fits the video inside the view and keeps its aspect ratio. A video narrower than the
 		// view fills the view height; otherwise it fills the width. Example: view 480x480 and video
 		// 720x1280 give iw = 480*720/1280 = 270 and ih = 480, so xoffset = 0.5625 and yoffset = 1.0.
 		int iw, ih;
 		// 处理显示的宽高.
 		if ((float) videoWidth / videoHeight < (float) viewWidth / viewHeight) {
 			iw = (int) ((float) (viewHeight * videoWidth) / videoHeight);
 			ih = viewHeight;
 		} else {
 			iw = viewWidth;
 			ih = (int) ((float) (viewWidth * videoHeight) / videoWidth);
 		}
 		Matrix.orthoM(mDisplayProjectionMatrix, 0, 0f, iw, 0f,ih, -1, 1);
	    // The fraction of the view each axis keeps. A value of 1.0 spans edge to edge.
	    float xoffset=(float)iw/viewWidth;
	    float yoffset=(float)ih/viewHeight;
	    
	    setVertexArray(xoffset, yoffset);
	    Log.i(TAG,"setVertexArray(xoffset,yoffset)"+xoffset+" yoffset "+yoffset);
    }
    
    /**
     * Scales the -1..+1 quad about its centre, so the image stays centred. Texture coordinates are
     * left unchanged.
     */
    public void setVertexArray(float xoffset,float yoffset){
    	
    	
     float dVertexArr[]=  new float[] { //
    		 FULL_RECTANGLE_COORDS[0]*xoffset,FULL_RECTANGLE_COORDS[1]*yoffset,
    		 FULL_RECTANGLE_COORDS[2]*xoffset,FULL_RECTANGLE_COORDS[3]*yoffset,
     		 FULL_RECTANGLE_COORDS[4]*xoffset,FULL_RECTANGLE_COORDS[5]*yoffset,
    		 FULL_RECTANGLE_COORDS[6]*xoffset,FULL_RECTANGLE_COORDS[7]*yoffset,
    };
	  mVertexArray =  GlUtil.createFloatBuffer(dVertexArr);
    }
    
    /**
	 * Sets scale factors in the X and Y directions. Used to adjust for aspect
	 * ratio.
	 */
	public void setScale(float scaleX, float scaleY) {
		// Only marks the matrix stale. getModelViewMatrix rebuilds it lazily.
		synchronized (this) {
			mScaleX = scaleX;
			mScaleY = scaleY;
			mMatrixReady = false;
		}
	}


	private void recomputeMatrix() {
		synchronized (this) {
			float[] modelView = mModelViewMatrix;
			
			Matrix.setIdentityM(modelView, 0);
        	Log.i(TAG,"mScaleX"+mScaleX +" mScaleY "+ mScaleY);
        	Matrix.scaleM(modelView, 0, mScaleX, mScaleY, 1.0f);

			mMatrixReady = true;
		}
	}

	//这里是个关键的变换。
	public float[] getModelViewMatrix() {
		if (!mMatrixReady) {
			recomputeMatrix();
		}
		return mModelViewMatrix;
	}
	
	
    /**
     * Releases resources.
     * <p>
     * This must be called with the appropriate EGL context current (i.e. the
     * one that was current when the constructor was called). If we're about to
     * destroy the EGL context, there's no value in having the caller make it
     * current just to do this cleanup, so you can pass a flag that will tell
     * this function to skip any EGL-context-specific cleanup.
     */
    public void release(boolean doEglCleanup) {
        if (mFullProgram != null) {
            if(doEglCleanup){
            	mFullProgram.release();
            }
            // With the program set to null, later drawFrame calls draw nothing.
            mFullProgram = null;
            
           
        }
        // This branch runs whether or not doEglCleanup is set.
        if(mGPUImageFilter!=null){
        	mGPUImageFilter.destroy();
        	mGPUImageFilter=null;
        }
    }

    /**
     * Returns the program currently in use.
     */
    public FilterProgram getProgram() {
        return mFullProgram;
    }

    /**
     * Creates a texture object suitable for use with drawFrame().
     */
    public int createTextureObject() {
        return mFullProgram.createTextureObject();
    }
   
    /**
     * Only records the request. The GL work happens on the next drawFrame, on the drawing thread.
     * A request is taken when no filter is active yet, or when the new one has a different class.
     * Null while one is active, or the same class, returns false. The comparison is with the
     * active filter, which only drawFrame sets, so before the first frame every call is taken and
     * the last one wins.
     */
    public boolean switchFilterTo(GPUImageFilter Filter) {
        //if filter is equal to mFilter,we don't care.
        boolean changed = false;
        if (mGPUImageFilter == null
                || (Filter != null && !mGPUImageFilter.getClass().equals(
                Filter.getClass()))) {
            changed = true;
            synchronized (this) {
                isFilterChanged = true;
                mNewGPUImageFilter=Filter;
            }
        }
        return changed;
    }
   
	private boolean isFilterChanged=false;
    /**
     * Draws a viewport-filling rect, texturing it with the specified texture
     * object.
     */
    public void drawFrame(int textureId, float[] texMatrix) {
        // Use the identity matrix for MVP so our 2x2 FULL_RECTANGLE covers the
        // viewport.
    	
    	if (mFullProgram != null){
    		
		// The swap is done here because releasing and loading programs needs this thread's GL
		// context. The lock pairs with switchFilterTo.
		synchronized (this) {
			if (isFilterChanged) {
				
				if(mGPUImageFilter!=null){
					mGPUImageFilter.destroy();
				}
				
				mGPUImageFilter=mNewGPUImageFilter;
				// The old program is released before the new shader is loaded into it.
				mFullProgram.release();
				
				if(mGPUImageFilter!=null){
					
					int programId = mFullProgram.loaderShader(mGPUImageFilter.getFragmentShader());
					mGPUImageFilter.bindProgram(programId);
				}else{
					mFullProgram.loaderShader(null);
				}
				this.isFilterChanged = false;
			}
		}
		
		 // The MVP is always identity. Size and aspect come only from the vertex array built by
		 // setViewPort.
		 mFullProgram.draw(GlUtil.IDENTITY_MATRIX, mVertexArray, 
		         0, mVertexCount, mCoordsPerVertex,
		         mVertexStride, texMatrix, mTexCoordArray, textureId,
		         mTexCoordStride,mGPUImageFilter);
         
   	  }
    }
}
