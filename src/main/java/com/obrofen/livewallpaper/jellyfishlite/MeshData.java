/*
 * Holds the vertex and index arrays of one square, one unit wide, centred on the origin and facing
 * +Z; the arrays are static and mutable, so every user shares the same data.
 */
package com.obrofen.livewallpaper.jellyfishlite;

/**
 * The unit quad shared by plankton and rays: four corners in the XY plane, each with three
 * components, and two triangles.
 */
public class MeshData {

	static float[] positions = {
		-0.5f, -0.5f, 0.0f,
		 0.5f, -0.5f, 0.0f,
		 0.5f,  0.5f, 0.0f,
		-0.5f,  0.5f, 0.0f };

	/**
	 * Every normal points along +Z, the side the triangles face.
	 */
	static float[] normals = {
		0.0f, 0.0f, 1.0f,
		0.0f, 0.0f, 1.0f,
		0.0f, 0.0f, 1.0f,
		0.0f, 0.0f, 1.0f };

	/**
	 * Texture coordinates use three floats per corner, like positions; the third is always zero.
	 */
	static float[] texCoords = {
		0.0f, 0.0f, 0.0f,
		1.0f, 0.0f, 0.0f,
		1.0f, 1.0f, 0.0f,
		0.0f, 1.0f, 0.0f };

	/**
	 * Triangles 0-1-2 and 0-2-3 run counter-clockwise seen from +Z and share corner 0 and corner
	 * 2.
	 */
	static short[] indices = { 0, 1, 2, 0, 2, 3 };
}
