/*
 * Holds one drawable mesh. Vertex positions, texture coordinates, normals and 16-bit indices are
 * turned into NIO buffers by BufferTool, and each is uploaded to its own GL buffer object.
 * Ambient, diffuse and specular colors and a shininess value are kept for a renderer to read
 * through getters. Each geometry setter deletes its old buffer name before creating a new one, so
 * it must run on a thread with a current GL context. deleteMesh frees all four buffer objects and
 * resets their names to 0.
 */
package com.renronix.zhengzha.Wtool;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import com.renronix.zhengzha.Game.BufferTool;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public final class WMesh {
    private FloatBuffer vertexMeshBuff;
    private FloatBuffer texcoorBuff;
    private FloatBuffer normalBuff;
    private ShortBuffer indicesBuff;
    private FloatBuffer ambient;
    private FloatBuffer diffuse;
    private FloatBuffer specular;
    /**
     * Counts floats, not vertices: 3 triangles of xyz positions give 27 floats, which are uploaded
     * as 108 bytes.
     */
    private int vertexLength;
    private int texcoorLength;
    /**
     * Number of short indices; genIndicesVbo doubles it to get the byte size.
     */
    private int indicesCount;
    private int normalLength;
    /**
     * GL primitive mode for drawing, normally one of the DRAW_TYPE constants.
     */
    private int drawType = DRAW_TYPE_TRIANGLES;
    /**
     * Used unless a loaded material supplies its own value.
     */
    private float shininess = 50;

    public int[] getIndicesVBO() {
        return indicesVBO;
    }

    /**
     * One-element array so the GL gen and delete calls can write the name in place; 0 means no
     * buffer exists yet.
     */
    private int[] indicesVBO = new int[1];

    public int getNormalLength() {
        return normalLength;
    }

    public int getTexcoorLength() {
        return texcoorLength;
    }

    private void genVertexVbo() {
        // Frees the previous upload when setVertex runs again; GL ignores name 0, so the first
        // call does nothing.
        GLES20.glDeleteBuffers(1,vertexVBO,0);
        GLES20.glGenBuffers(1,vertexVBO,0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexVBO[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexLength * 4, vertexMeshBuff, GLES20.GL_STATIC_DRAW);
        // Unbinding leaves GL_ARRAY_BUFFER at 0, so later attribute pointers from client memory
        // aren't read as offsets into this buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
    private void genIndicesVbo() {
        GLES20.glDeleteBuffers(1,indicesVBO,0);
        GLES20.glGenBuffers(1,indicesVBO,0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indicesVBO[0]);
        // Two bytes per short, so 6 indices upload 12 bytes.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indicesCount * 2, indicesBuff, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    private void genNormalVbo() {
        GLES20.glDeleteBuffers(1,normalVBO,0);
        GLES20.glGenBuffers(1,normalVBO,0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, normalVBO[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, normalLength * 4, normalBuff, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private void genTexcoorVBO() {
        GLES20.glDeleteBuffers(1,texcoorVBO,0);
        GLES20.glGenBuffers(1,texcoorVBO,0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texcoorVBO[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texcoorLength * 4, texcoorBuff, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * The array last passed to setVertex, kept on the CPU side; editing it afterwards does not
     * change the GL buffer.
     */
    public float[] vertex;
    public int[] getVertexVBO() {
        return vertexVBO;
    }
    private int vertexVBO[]=new int[1];
    private int texcoorVBO[]=new int[1];

    public int[] getTexcoorVBO() {
        return texcoorVBO;
    }

    private int normalVBO[]=new int[1];

    public int[] getNormalVBO() {
        return normalVBO;
    }

    public void setShininess(float f) {
        shininess=f;
    }
    public float getShininess() {
        return shininess;
    }
    /**
     * Uploads at once, so a GL context must be current.
     */
    public WMesh(float[] v) {
        setVertex(v);
    }

    public void setVertex(float[] v) {
        vertexMeshBuff= BufferTool.floatToBuff(v);
        vertexLength=v.length;
        vertex=v;
        genVertexVbo();
    }
    public int getIndicesCount() {
        return indicesCount;
    }

    public ShortBuffer getIndicesBuff() {
        return indicesBuff;
    }

    public void setIndices(short[] indices) {
        this.indicesBuff= BufferTool.shortToBuff(indices);
        indicesCount=indices.length;
        genIndicesVbo();
    }
    public void setDrawType(int i) {
        drawType=i;
    }
    public int getDrawType() {
        return drawType;
    }

    public FloatBuffer getAmbient() {
        return ambient;
    }

    public FloatBuffer getDiffuse() {
        return diffuse;
    }

    public FloatBuffer getSpecular() {
        return specular;
    }

    public FloatBuffer getNormalBuff() {
        return normalBuff;
    }

    public int getVertexLength() {
        return vertexLength;
    }

    public void setNormal(float[] objNormal) {
        this.normalBuff= BufferTool.floatToBuff(objNormal);
        normalLength=objNormal.length;
        genNormalVbo();
    }
    /**
     * The colors are kept only as client-side buffers; no GL buffer object is created for them.
     */
    public void setAmbient(ColorTool colorTool) {
        ambient= BufferTool.floatToBuff(colorTool.getRBGColorArray());
    }
    public void setDiffuse(ColorTool colorTool) {
        diffuse= BufferTool.floatToBuff(colorTool.getRBGColorArray());
    }
    public void setSpecular(ColorTool colorTool) {
        specular= BufferTool.floatToBuff(colorTool.getRBGColorArray());
    }

    public void setTexCoor(float[] texCoor) {
        texcoorBuff =BufferTool.floatToBuff(texCoor);
        texcoorLength=texCoor.length;
        genTexcoorVBO();
    }


    /**
     * Runs every parsed group through the setters in turn. A later group's non-null arrays replace
     * the earlier ones, so only the last values remain. No indices are set here, so indicesVBO
     * stays 0.
     */
    public WMesh(String objPath, String mtlPath, Resources res) {
        ArrayList<ObjLoadTool.ObjData> objDatas;
        try {
            objDatas = ObjLoadTool.load(objPath, mtlPath, res);
            int count=objDatas.size();
            for(int i=0;i<count;i++) {
                ObjLoadTool.ObjData objData=objDatas.get(i);
                // A null array leaves that attribute as the previous group, or the defaults, left
                // it.
                if (objData.aTexCoords !=null) {
                    setTexCoor(objData.aTexCoords);
                }
                if (objData.aVertices !=null) {
                    setVertex(objData.aVertices);
                }
                if (objData.aNormals !=null) {
                    setNormal(objData.aNormals);
                }
                // Shininess is overwritten only when a material is present; otherwise it stays at
                // 50.
                if (objData.mtlData !=null) {
                    MtlLoadTool.MtlData mtlData = objData.mtlData;
                    setAmbient(new ColorTool(mtlData.Ka_Color));
                    setDiffuse(new ColorTool(mtlData.Kd_Color));
                    setSpecular(new ColorTool(mtlData.Ks_Color));
                    setShininess(mtlData.ns);
                }
            }
        } catch (Exception e) {
            // Catches any failure from loading or uploading. Setters that already ran for earlier
            // groups keep their effect.
            Log.e("WMesh","path is null");
            e.printStackTrace();
        }
    }

    /**
     * Aliases for GL primitive modes, for use with setDrawType.
     */
    static public int DRAW_TYPE_TRIANGLE_STRIP = GLES20.GL_TRIANGLE_STRIP;
    static public int DRAW_TYPE_TRIANGLE_FAN = GLES20.GL_TRIANGLE_FAN;
    static public int DRAW_TYPE_TRIANGLES = GLES20.GL_TRIANGLES;
    static public int DRAW_TYPE_LINE_LOOP = GLES20.GL_LINE_LOOP;
    static public int DRAW_TYPE_LINE_STRIP = GLES20.GL_LINE_STRIP;
    static public int DRAW_TYPE_LINES = GLES20.GL_LINES;

    public FloatBuffer getVertexMeshBuff() {
        return vertexMeshBuff;
    }

    public FloatBuffer getTexCoorBuff() {
        return texcoorBuff;
    }

    /**
     * Creates no buffers: every buffer name stays 0 and the getters return null until the setters
     * are called.
     */
    public WMesh() {
    }

    /**
     * The names are set back to 0 after deletion, so a later setter or delete cannot free a name
     * that GL has since given to another mesh.
     */
    public void deleteMesh() {
        GLES20.glDeleteBuffers(1, vertexVBO, 0);
        GLES20.glDeleteBuffers(1, normalVBO, 0);
        GLES20.glDeleteBuffers(1, texcoorVBO, 0);
        GLES20.glDeleteBuffers(1, indicesVBO, 0);
        vertexVBO[0] = normalVBO[0] = texcoorVBO[0] = indicesVBO[0] = 0;
    }

}
