/*
 * Builds one GL program. setShaderString splices the fog function into both sources, compiles each
 * stage, links them and logs any failure without throwing, so a broken shader still leaves a
 * program id. The setters look up a uniform by name on every call and upload the value; glUniform
 * acts only on the program currently in use, so the caller must bind this one first. setDataName
 * caches attribute and uniform locations in the public ids for the drawing code. All calls must
 * come after setShaderString, on the thread that owns the GL context.
 */
package com.renronix.zhengzha.Wtool;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles and links one GLSL program from strings and sets its uniforms by name. The ids below
 * are read by Geometry.drawGeometry; -99 means this shader lacks that name.
 */
public final class ShaderTool {
    /**
     * GL reports a missing name as -1, but these ids store it as -99, so readers compare against
     * -99.
     */
    public int vertex_shader_id = -99;
    public int texcoor_shader_id = -99;
    public int normal_shader_id = -99;
    public int shadowTexture_shader_id = -99;
    public int fog_color_id = -99;
    public int fog_StartAndEnd_id = -99;
    /**
     * Zero until setShaderString runs.
     */
    private int program;

    /**
     * Source put in place of "#include <W_Fog>": the linear fog factor, 1 up to distance start, 0
     * from end on, and 1 when end <= start (no fog).
     */
    private static final String W_Fog = "\nfloat W_Fog(vec3 camera,vec3 position,float start,float end){"
            + "if(end<=start)return 1.0;"
            + "return clamp((end-distance(camera,position))/(end-start),0.0,1.0);}\n";

    /**
     * The context is not kept.
     */
    public ShaderTool(Context context) {
    }

    /**
     * The include is replaced as text, since the shaders use it mid-line, where GLSL's
     * preprocessor would reject it.
     */
    public void setShaderString(String vertex, String fragment) {
        // Each stage is compiled on its own, so the fog function has to be included in whichever
        // stage calls it.
        int v = compile(GLES20.GL_VERTEX_SHADER, vertex.replace("#include <W_Fog>", W_Fog));
        int f = compile(GLES20.GL_FRAGMENT_SHADER, fragment.replace("#include <W_Fog>", W_Fog));
        // The program is linked even if a compile failed; the link then fails and is logged.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, v);
        GLES20.glAttachShader(program, f);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("ShaderTool", "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        // Flagged only; GL frees them with the program.
        GLES20.glDeleteShader(v);
        GLES20.glDeleteShader(f);
    }

    private int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            // The full spliced source is logged with the error, so the text GL saw can be checked.
            Log.e("ShaderTool", "compile failed: " + GLES20.glGetShaderInfoLog(shader) + "\n" + source);
        }
        // The shader id is returned even when compiling fails.
        return shader;
    }

    public int getShader() {
        return program;
    }

    public void delete() {
        // program is not reset, so getShader still returns the deleted id afterwards.
        GLES20.glDeleteProgram(program);
    }

    public void setMatrix4(String name, float[] matrix) {
        // Not transposed: the matrix is read column-major, as android.opengl.Matrix builds it. A
        // name the program lacks gives location -1, and GL ignores the upload.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, name), 1, false, matrix, 0);
    }

    public void setVec3(String name, float[] v) {
        GLES20.glUniform3fv(GLES20.glGetUniformLocation(program, name), 1, v, 0);
    }

    public void setVec4(String name, float[] v) {
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, name), 1, v, 0);
    }

    public void setFloat(String name, float f) {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), f);
    }

    public void setCubeTexture(int textureId, String name, int unit) {
        // unit is an offset from GL_TEXTURE0; for example, 3 binds to GL_TEXTURE3 and sets the
        // sampler to 3. That unit stays active afterwards.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
    }

    /**
     * Types 1 vertex, 2 texcoord and 3 normal are attributes; 4 shadow map, 5 fog colour and 6 fog
     * start and end are uniforms. A name GL does not find is stored as -99.
     */
    public void setDataName(int type, String name) {
        // Attribute and uniform locations come from separate lookups, so the type decides which
        // one GL is asked for.
        int id = type <= 3 ? GLES20.glGetAttribLocation(program, name)
                : GLES20.glGetUniformLocation(program, name);
        if (id == -1) {
            id = -99;
        }
        // A type outside 1 to 6 still triggers a lookup but stores nothing.
        switch (type) {
            case 1: vertex_shader_id = id; break;
            case 2: texcoor_shader_id = id; break;
            case 3: normal_shader_id = id; break;
            case 4: shadowTexture_shader_id = id; break;
            case 5: fog_color_id = id; break;
            case 6: fog_StartAndEnd_id = id; break;
        }
    }
}
