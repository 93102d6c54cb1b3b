/*
 * A plain holder for one linked program's integer GL locations, grouped as attributes, matrices,
 * samplers, time, lights, fog and particles. JellyfishRenderer.loadProgram fills the fields, and
 * the class itself has no logic.
 */
package com.obrofen.livewallpaper.jellyfishlite;

/**
 * Attribute and uniform locations of one shader program, as looked up by
 * JellyfishRenderer.loadProgram. A location the program lacks stays -1 from GL.
 */
public class ShaderHandles {

	// Attributes
	int vertexPosition;
	int vertexNormal;
	int vertexColor;
	int textureCoord;

	// Matrices
	int world;
	/**
	 * GL ignores a glUniform call given location -1, so a program lacking this uniform can still
	 * be drawn by the same code.
	 */
	int worldViewProj;
	int viewInv;
	int joint0;
	int joint1;
	int joint2;
	int joint3;
	int joint0InvTranspose;
	int joint1InvTranspose;
	int joint2InvTranspose;
	int joint3InvTranspose;

	// Samplers
	int sampler0;
	int sampler1;
	int sampler2;

	// Time and debug
	int currentTime;
	int currentJellyfishTime;
	int shaderDebug;
	int alpha;

	// Lights
	int near;
	int far;
	int lightPos;
	int lightCol;
	int lightSpecCol;
	int lightRadius;
	int specPower;
	int ambientCol;

	// Fog and fresnel
	int fogDist;
	int fogTopCol;
	int fogBottomCol;
	int fresnelCol;
	int fresnelPower;

	// Particles
	int particlePosition;
	int particleScale;
	int particleMatrix;
	int pBbox;
	int pid;
	int pAlpha;
	int rAlpha;
}
