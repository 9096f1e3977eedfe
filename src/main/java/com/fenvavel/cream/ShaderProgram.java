/*
 * Compiles a vertex and a fragment shader from source, links them into one program and sets
 * uniforms and sampler units by name. Compile and link errors are only logged through
 * CreamApp.logMessage, never thrown, so a broken program still gets an id. Each setter looks the
 * location up on every call and acts on the program in use, so use() must come first.
 */
package com.fenvavel.cream;

import android.opengl.GLES20;

// A vertex and a fragment shader linked into one program
public class ShaderProgram {

    /**
     * The GL name from glCreateProgram; QuadRenderer reads it to find attributes.
     */
    final int programId;


    public ShaderProgram(String vertexSource, String fragmentSource) {
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, compileShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(programId, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(programId);

        int[] status = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is logged and the program kept.
        if (status[0] == 0) CreamApp.logMessage("link: " + GLES20.glGetProgramInfoLog(programId));
    }


    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) CreamApp.logMessage("compile: " + GLES20.glGetShaderInfoLog(shader));
        // The shader id is returned even when compiling failed.
        return shader;
    }


    public void use() {
        GLES20.glUseProgram(programId);
    }


    // The program must be in use, like for the uniforms below
    public void bindTexture(int unit, String samplerName, Texture texture) {
        // unit is both the texture unit and the sampler's value: unit 1 binds GL_TEXTURE1 and sets
        // the sampler to 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
        GLES20.glUniform1i(getUniformLocation(samplerName), unit);
    }


    int getUniformLocation(String name) {
        // A name the program lacks gives -1, and GL ignores a uniform call at location -1.
        return GLES20.glGetUniformLocation(programId, name);
    }


    public void setUniform1f(String name, float x) {
        GLES20.glUniform1f(getUniformLocation(name), x);
    }


    public void setUniform2f(String name, float x, float y) {
        GLES20.glUniform2f(getUniformLocation(name), x, y);
    }


    public void setUniform3f(String name, float x, float y, float z) {
        GLES20.glUniform3f(getUniformLocation(name), x, y, z);
    }


    public void setUniform4f(String name, float x, float y, float z, float w) {
        GLES20.glUniform4f(getUniformLocation(name), x, y, z, w);
    }
}
