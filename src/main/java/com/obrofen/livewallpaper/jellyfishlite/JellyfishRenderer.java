/*
 * Renders an animated underwater scene with OpenGL ES 2.0 for a GLSurfaceView: a scaled skybox,
 * skinned jellyfish meshes driven by four-joint spring skeletons, drifting plankton quads and tall
 * light-ray quads. onSurfaceCreated reads the settings into JellyfishConfig.Tuning and builds
 * programs, buffers and textures; on later surfaces it reloads only the layers and particle pools
 * whose settings changed. onSurfaceChanged sets the viewport, the projection and the box the
 * objects move in. Each onDrawFrame builds the view from public static camera angles, then draws
 * the skybox, even-index rays, jellyfish, plankton and odd-index rays, each pass moving its
 * objects as it draws them. Shared scratch matrices and vectors carry values between the helper
 * methods, so the call order inside a pass matters.
 */
package com.obrofen.livewallpaper.jellyfishlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obrofen.livewallpaper.jellyfishlite.JellyfishConfig.SceneLayout;
import com.obrofen.livewallpaper.jellyfishlite.JellyfishConfig.Tuning;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The Renderer callbacks run on GLSurfaceView's render thread; the public static fields are read
 * there each frame, so writes to them from other code take effect on the next onDrawFrame.
 */
public class JellyfishRenderer implements GLSurfaceView.Renderer {

	// Context used for assets, resources and preferences
	public static Context appContext;

	// Interactive flags and variables
	public static boolean resetRequested = false;
	/**
	 * Camera angles in degrees, applied in onDrawFrame as rotations of the scene about the origin:
	 * yaw about y, pitch about x.
	 */
	public static float yawAngle = 0.0f;
	public static float pitchAngle = 0.0f;
	/**
	 * Measured in half turns: onDrawFrame multiplies it by 180, so 0.5 adds a 90 degree turn about
	 * y on top of yawAngle.
	 */
	public static float spinAngle = 0.0f;

	// Scene toggles
	private boolean drawJellyfish = true;
	/**
	 * The three layer flags are copied from Tuning by initGl and afterwards changed only in
	 * onSurfaceCreated, where turning a layer on also loads its shader.
	 */
	private boolean drawPlankton = true;
	private boolean drawRays = true;
	/**
	 * When set, drawJellyfish issues GL_POINTS with the same index buffer instead of triangles.
	 */
	private boolean showInPoints = false;

	// Feature flags
	private boolean useVbo = false;

	// Timing
	private long timeMillis;
	/**
	 * Wall-clock milliseconds read by updateTime; timeMillis keeps the seconds value derived from
	 * it for the plankton shader.
	 */
	private long clockMillis = 0;
	private long unusedTime = 0;

	// Shader handles and programs
	private Jellyfish[] jellyfishes;
	/**
	 * This mirrors the pool size and is compared with Tuning.jellyfishCount to decide whether to
	 * rebuild.
	 */
	private int jellyfishCount;
	/**
	 * Locations per program: slot 0 skybox, 1 jellyfish, 2 plankton, 3 ray. A slot stays null
	 * until loadProgram fills it, so a layer's draw method must not run before that layer's shader
	 * is loaded.
	 */
	private ShaderHandles[] shaderHandles;
	/**
	 * Sent unchanged as the jellyfish uShaderDebug uniform every frame; refreshed from Tuning when
	 * the jellyfish shader loads and on each later surface creation.
	 */
	private float shaderType;
	private int jellyfishProgram;
	private int planktonProgram;
	private int skyboxProgram;
	private int rayProgram;

	// Vertex counts
	private int jellyfishPositionCount = 8772;
	/**
	 * Counts are in floats, or shorts for indices, because they size the direct buffers: 8772
	 * floats at 3 components per vertex are 2924 vertices, and 13848 indices draw 4616 triangles.
	 * An asset holding more values than its count overflows the buffer on put.
	 */
	private int jellyfishColorCount = 8772;
	private int jellyfishTexCoordCount = 8772;
	private int jellyfishNormalCount = 8772;
	private int jellyfishIndexCount = 13848;
	/**
	 * The plankton quad: 12 floats are 4 vertices of 3 components, and 6 indices form 2 triangles.
	 * The ray passes draw this same quad.
	 */
	private int planktonPositionCount = 12;
	private int planktonNormalCount = 12;
	private int planktonTexCoordCount = 12;
	private int planktonIndexCount = 6;
	/**
	 * 2436 floats are 812 skybox vertices; 4860 indices form 1620 triangles.
	 */
	private int skyboxVertexCount = 2436;
	private int skyboxIndexCount = 4860;

	// Vertex buffers
	private FloatBuffer jellyfishPositionBuffer;
	private FloatBuffer jellyfishColorBuffer;
	private FloatBuffer jellyfishTexCoordBuffer;
	private FloatBuffer jellyfishNormalBuffer;
	private ShortBuffer jellyfishIndexBuffer;
	private FloatBuffer planktonPositionBuffer;
	private FloatBuffer planktonNormalBuffer;
	private FloatBuffer planktonTexCoordBuffer;
	private ShortBuffer planktonIndexBuffer;
	private FloatBuffer skyboxVertexBuffer;
	private ShortBuffer skyboxIndexBuffer;

	// VBO handles
	private int[] jellyfishVbos;
	/**
	 * Slots 0 to 3 hold position, normal, texture coordinate and index buffers; drawRays binds
	 * slots 0, 2 and 3 of this same set.
	 */
	private int[] planktonVbos;
	private int[] skyboxVbos;

	// Matrix scratch arrays
	private float[] mvpMatrix;
	/**
	 * Each draw pass writes worldMatrix just before setMatrixUniforms reads it, so its value
	 * belongs to whichever pass wrote it last.
	 */
	private float[] worldMatrix;
	private float[] viewMatrix;
	/**
	 * Written by setMatrixUniforms; onDrawFrame reads its translation before any pass of the new
	 * frame runs, so it then holds the last pass of the previous frame, or the identity from
	 * initGl on the first frame, giving a zero offset.
	 */
	private float[] viewInverseMatrix;
	private float[] viewProjMatrix;
	private float[] normalMatrix;
	private float[] projectionMatrix;
	/**
	 * Sent as uParticleMatrix: identity during the plankton pass, and the ray basis scaled by (3,
	 * 120, 0) during ray passes. drawRays replaces the array with the one
	 * MatrixUtils.multiplyMatrices returns.
	 */
	private float[] rayMatrix;
	private float[] rayTempMatrix;

	// Skeleton matrices
	private float[] jointMatrix0;
	/**
	 * Scratch shared by all jellyfish: updateJellyfish fills the four matrices for one jellyfish
	 * and setJointUniforms uploads them right after, so the two calls must stay paired inside the
	 * draw loop.
	 */
	private float[] jointMatrix1;
	private float[] jointMatrix2;
	private float[] jointMatrix3;
	/**
	 * Inverse transposes of the joint matrices, recomputed by setJointUniforms for each jellyfish
	 * and uploaded next to them.
	 */
	private float[] jointInvTranspose0;
	private float[] jointInvTranspose1;
	private float[] jointInvTranspose2;
	private float[] jointInvTranspose3;

	// Texture handles
	private int planktonTexture;
	private int rayTexture;
	private int jellyfishColorTexture;
	private int jellyfishAlphaTexture;
	private int causticsTexture;

	// Particles
	private Jellyfish[] planktons;
	/**
	 * planktons and rays reuse the Jellyfish class only for position, scale and index; their
	 * segments entries are never filled.
	 */
	private int planktonCount;
	private Jellyfish[] rays;
	private int rayCount;

	// Reusable vectors
	private float[] tempVecA = VectorUtils.newVector(0.0f, 0.0f, 0.0f);
	/**
	 * Scratch vectors for updateJointTransform, overwritten on every call. The separation step in
	 * updateJellyfish also reassigns tempVecA and tempVecC to the arrays VectorUtils.subtract and
	 * VectorUtils.scale return.
	 */
	private float[] tempVecB = VectorUtils.newVector(0.0f, 0.0f, 0.0f);
	private float[] tempVecC = VectorUtils.newVector(0.0f, 0.0f, 0.0f);
	private float[] tempVecD = VectorUtils.newVector(0.0f, 0.0f, 0.0f);

	// Misc state
	private float planktonAngle = 0.0f;
	/**
	 * Set by createPlanktonBuffers; lets the plankton and ray loaders share one set of quad
	 * buffers, whichever of them runs first.
	 */
	private boolean planktonBuffersReady = false;

	// Tracks first surface creation
	private boolean firstSurface = true;

	/**
	 * Only stores the context; all GL work waits for onSurfaceCreated, when the render thread has
	 * a current GL context.
	 */
	public JellyfishRenderer(Context context) {
		appContext = context;
	}

	// Render a frame
	@Override
	public void onDrawFrame(GL10 gl) {
		// Clear
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Reset camera if requested
		if (resetRequested) {
			// Applied at the start of a frame, so every pass of this frame sees zeroed angles;
			// planktonAngle, which turns the plankton field, is rewound too.
			yawAngle = 0.0f;
			pitchAngle = 0.0f;
			spinAngle = 0.0f;
			planktonAngle = 0.0f;
			// Clearing the flag after the writes makes one request take effect once.
			resetRequested = false;
		}

		// Compute view matrix
		Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, SceneLayout.eyePosition[2], 0f, 0f, 0f, 0f, 1.0f, 0.0f);
		// setLookAtM puts the eye at (0, 0, eyePosition[2]) looking at the origin with y up.
		// rotateM post-multiplies, so these rotations turn the scene about the origin before the
		// look-at: points are pitched about x first, then turned about y. With spinAngle 0.5 and
		// yawAngle 30 the scene turns 120 degrees about y.
		Matrix.rotateM(viewMatrix, 0, spinAngle * 180.0f, 0.0f, 1.0f, 0.0f);
		Matrix.rotateM(viewMatrix, 0, yawAngle, 0.0f, 1.0f, 0.0f);
		Matrix.rotateM(viewMatrix, 0, pitchAngle, 1.0f, 0.0f, 0.0f);
		// Store the negated view-inverse translation
		SceneLayout.translationOffset = VectorUtils.newVector(-viewInverseMatrix[12], -viewInverseMatrix[13], -viewInverseMatrix[14]);

		// Draw environment
		drawSkybox();

		// Draw geometry
		if (drawRays) { drawRays(0); }
		// None of the skybox, ray or jellyfish passes writes depth, so plankton quads are
		// depth-tested only against the cleared buffer and each other; for everything else, draw
		// order alone decides what covers what.
		if (drawJellyfish) { drawJellyfish(); }
		if (drawPlankton) { drawPlankton(); }
		// Rays are split by index parity around the other layers: even indices are drawn before
		// the jellyfish and odd ones here, last. With depth testing off in ray passes, the first
		// half lies under the jellyfish and plankton and this half over them.
		if (drawRays) { drawRays(1); }
	}

	// Rebuild on viewport changes
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Recompute particle bounds from viewport
		Tuning.spreadVector[0] = width / 40;
		// Integer division runs before the store: 1080 x 1920 gives half-extents 27, 48 and 27,
		// and 1079 wide gives 26. x and z both follow the width. Existing pools keep their
		// positions; particles wrap into the new box on their next move and jellyfish are clamped
		// into it.
		Tuning.spreadVector[1] = height / 40;
		Tuning.spreadVector[2] = width / 40;
		// Update viewport and projection
		GLES20.glViewport(0, 0, width, height);

		// For 1080 x 1920 the ratio is 0.5625, so the near plane spans -0.5625 to 0.5625
		// horizontally and -1 to 1 vertically; the vertical field stays fixed and the horizontal
		// one follows the aspect.
		float ratio = (float) width / height;
		Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, SceneLayout.nearPlane, SceneLayout.farPlane);
	}

	// Initialize on first surface creation
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Load only on initial startup
		if (firstSurface) {
			// Order matters: checkGlVersion sets useVbo before any buffer is made, loadPreferences
			// fills Tuning before initGl copies the layer flags from it, and initGl allocates
			// shaderHandles and the matrices that loadProgram and the loaders write into.
			checkGlVersion();
			loadPreferences();
			initGl();
			loadSkyboxShader();
			// Only layers turned on get a shader now; a layer turned on later is loaded by the
			// else branch below.
			if (drawJellyfish) {
				loadJellyfishShader();
			}
			if (drawPlankton) {
				loadPlanktonShader();
			}
			if (drawRays) {
				loadRayShader();
			}
			// Cleared only after all loads, so every later call takes the reconcile path and keeps
			// the GL objects made here.
			firstSurface = false;
		} else {
			// Apply changed settings on later surface creations
			shaderType = Tuning.shaderType;
			// Later surfaces reuse the programs, buffers and textures created on the first
			// surface, which holds only while the GL context survives. Tuning is read as it
			// stands; the engine reloads it through loadPreferences when a setting changes.
			showInPoints = Tuning.showInPoints;

			// A shader is loaded only when its layer turns on. Turning a layer off just stops
			// drawing it.
			if (drawJellyfish != Tuning.showJellyfish) {
				// drawJellyfish still holds the old value here, so the shader loads only on an
				// off-to-on change. Loading also rebuilds that layer's pool from the current
				// count, so the count check below then finds them equal and skips a second
				// rebuild.
				if (!drawJellyfish) {
					loadJellyfishShader();
				}
				drawJellyfish = Tuning.showJellyfish;
			}
			if (drawPlankton != Tuning.showPlankton) {
				if (!drawPlankton) {
					loadPlanktonShader();
				}
				drawPlankton = Tuning.showPlankton;
			}
			if (drawRays != Tuning.showRays) {
				if (!drawRays) {
					loadRayShader();
				}
				drawRays = Tuning.showRays;
			}
			// A count that changed while its layer stayed on, or while it was off, is picked up
			// here by a fresh pool with new random positions.
			if (jellyfishCount != Tuning.jellyfishCount) {
				initJellyfishes();
			}
			if (planktonCount != Tuning.planktonCount) {
				initPlankton();
			}
			if (rayCount != Tuning.rayCount) {
				initRays();
			}
		}
	}

	/* Private methods */

	// Draw skybox background
	private void drawSkybox() {
		// Disable depth writes
		GLES20.glDepthMask(false);

		// Set program
		GLES20.glUseProgram(skyboxProgram);

		// Set uniforms
		GLES20.glUniform4f(shaderHandles[0].fogTopCol, Tuning.fogTopColor[0], Tuning.fogTopColor[1], Tuning.fogTopColor[2], Tuning.fogTopColor[3]);
		GLES20.glUniform4f(shaderHandles[0].fogBottomCol, Tuning.fogBottomColor[0], Tuning.fogBottomColor[1], Tuning.fogBottomColor[2], Tuning.fogBottomColor[3]);
		GLES20.glUniform1f(shaderHandles[0].fogDist, Tuning.fogDistance);
		GLES20.glUniform1f(shaderHandles[0].near, SceneLayout.nearPlane);
		GLES20.glUniform1f(shaderHandles[0].far, SceneLayout.farPlane);

		// Set identity matrix for world, then scale up
		Matrix.setIdentityM(worldMatrix, 0);
		// The skybox mesh is scaled by 100 in world space; with depth writes off it never hides
		// the layers drawn after it.
		Matrix.scaleM(worldMatrix, 0, 100.0f, 100.0f, 100.0f);
		setMatrixUniforms(0);

		// Bind vertex attribute
		if (useVbo) {
			// With VBOs the last glVertexAttribPointer argument is a byte offset into the bound
			// buffer, 0 here; without them it is the client-side buffer, read from its current
			// position, which createSkyboxBuffers left at 0.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, skyboxVbos[0]);
			GLES20.glVertexAttribPointer(shaderHandles[0].vertexPosition, 3, GLES20.GL_FLOAT, false, 0, 0);
			GLES20.glEnableVertexAttribArray(shaderHandles[0].vertexPosition);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, skyboxVbos[1]);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, skyboxIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
		} else {
			GLES20.glVertexAttribPointer(shaderHandles[0].vertexPosition, 3, GLES20.GL_FLOAT, false, 0, skyboxVertexBuffer);
			GLES20.glEnableVertexAttribArray(shaderHandles[0].vertexPosition);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, skyboxIndexCount, GLES20.GL_UNSIGNED_SHORT, skyboxIndexBuffer);
		}

		// Disable attributes
		GLES20.glDisableVertexAttribArray(shaderHandles[0].vertexPosition);

		// Enable depth writes
		GLES20.glDepthMask(true);
	}

	// Draw jellyfish meshes
	private void drawJellyfish() {
		// Disable depth writes
		GLES20.glDepthMask(false);

		// Set program
		GLES20.glUseProgram(jellyfishProgram);

		// Bind textures
		// Texture unit0
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Bind
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, jellyfishColorTexture);
		// Set sampler0
		GLES20.glUniform1i(shaderHandles[1].sampler0, 0);

		// Texture unit1
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		// Bind
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, causticsTexture);
		// Set sampler1
		GLES20.glUniform1i(shaderHandles[1].sampler1, 1);

		// Texture unit2
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		// Bind
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, jellyfishAlphaTexture);
		// Set sampler2
		GLES20.glUniform1i(shaderHandles[1].sampler2, 2);

		// Set uniforms
		// Set light
		setLightUniforms(1);

		// Set identity matrix for world
		Matrix.setIdentityM(worldMatrix, 0);
		// World stays identity for every jellyfish: placement comes from the joint matrices, whose
		// chain starts at the jellyfish position, not from uWorld.
		setMatrixUniforms(1);

		// These uniforms are the same for all jellyfish, so setting them once before the loop
		// covers the whole pool.
		setShaderDebug(shaderType);
		setAlpha(Tuning.jellyfishAlpha);

		// Bind vertex attributes
		if (useVbo) {
			// Every jellyfish attribute, texture coordinates included, is read as 3 floats per
			// vertex, matching how the buffers were filled.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishVbos[0]);
			GLES20.glVertexAttribPointer(shaderHandles[1].vertexPosition, 3, GLES20.GL_FLOAT, false, 0, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishVbos[1]);
			GLES20.glVertexAttribPointer(shaderHandles[1].vertexNormal, 3, GLES20.GL_FLOAT, false, 0, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishVbos[2]);
			GLES20.glVertexAttribPointer(shaderHandles[1].vertexColor, 3, GLES20.GL_FLOAT, false, 0, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishVbos[3]);
			GLES20.glVertexAttribPointer(shaderHandles[1].textureCoord, 3, GLES20.GL_FLOAT, false, 0, 0);
		} else {
			GLES20.glVertexAttribPointer(shaderHandles[1].vertexPosition, 3, GLES20.GL_FLOAT, false, 0, jellyfishPositionBuffer);
			GLES20.glVertexAttribPointer(shaderHandles[1].vertexNormal, 3, GLES20.GL_FLOAT, false, 0, jellyfishNormalBuffer);
			GLES20.glVertexAttribPointer(shaderHandles[1].vertexColor, 3, GLES20.GL_FLOAT, false, 0, jellyfishColorBuffer);
			GLES20.glVertexAttribPointer(shaderHandles[1].textureCoord, 3, GLES20.GL_FLOAT, false, 0, jellyfishTexCoordBuffer);
		}

		// Enable attributes
		GLES20.glEnableVertexAttribArray(shaderHandles[1].vertexPosition);
		GLES20.glEnableVertexAttribArray(shaderHandles[1].vertexNormal);
		GLES20.glEnableVertexAttribArray(shaderHandles[1].vertexColor);
		GLES20.glEnableVertexAttribArray(shaderHandles[1].textureCoord);

		// Draw for each jellyfish
		for (int i = 0; i < jellyfishCount; i++) {
			// Update state
			updateJellyfish(i);

			// Update bob amount
			jellyfishes[i].bobAmount = (float) (0.2 * (Math.sin(jellyfishes[i].bobPhase + Math.PI) + 0.6));

			// bobAmount above uses the phase before this 0.1 step, the same value updateJellyfish
			// just left, while the shader time below gets the stepped phase. Its range is 0.2 *
			// (-1 + 0.6) = -0.08 to 0.2 * (1 + 0.6) = 0.32; at phase 0 it is 0.12.
			jellyfishes[i].bobPhase += 0.1;

			// Set shader time
			setJellyfishTime(jellyfishes[i].bobPhase);

			// Set joint matrices
			setJointUniforms();

			// Draw geometry
			if (!showInPoints) {
				// showInPoints changes only the primitive: with GL_POINTS the 13848 indices draw
				// one point per index, so shared vertices are drawn more than once.
				if (useVbo) {
					// Bind index
					GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, jellyfishVbos[4]);
					GLES20.glDrawElements(GLES20.GL_TRIANGLES, jellyfishIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
				}
				else {
					GLES20.glDrawElements(GLES20.GL_TRIANGLES, jellyfishIndexCount, GLES20.GL_UNSIGNED_SHORT, jellyfishIndexBuffer);
				}
			} else {
				if (useVbo) {
					// Bind index
					GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, jellyfishVbos[4]);
					GLES20.glDrawElements(GLES20.GL_POINTS, jellyfishIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
				} else {
					GLES20.glDrawElements(GLES20.GL_POINTS, jellyfishIndexCount, GLES20.GL_UNSIGNED_SHORT, jellyfishIndexBuffer);
				}
			}
		}

		// Disable attributes
		GLES20.glDisableVertexAttribArray(shaderHandles[1].vertexPosition);
		GLES20.glDisableVertexAttribArray(shaderHandles[1].vertexNormal);
		GLES20.glDisableVertexAttribArray(shaderHandles[1].vertexColor);
		GLES20.glDisableVertexAttribArray(shaderHandles[1].textureCoord);

		// Enable depth writes
		GLES20.glDepthMask(true);
	}

	// Draw plankton particles
	private void drawPlankton() {
		// Set blend
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

		// Set program
		GLES20.glUseProgram(planktonProgram);

		// Texture unit0
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Bind
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planktonTexture);
		// Set sampler0
		GLES20.glUniform1i(shaderHandles[2].sampler0, 0);

		// Texture unit1
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		// Bind
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, causticsTexture);
		// Set sampler1
		GLES20.glUniform1i(shaderHandles[2].sampler1, 1);

		// Set light
		setLightUniforms(2);

		// Update time
		updateTime();

		// Set identity matrix for world
		Matrix.setIdentityM(worldMatrix, 0);

		// At 0.1 degree per frame one full turn of the plankton field takes 3600 frames, after
		// which the angle restarts from 0.
		planktonAngle += 0.1;
		if (planktonAngle > 360.0f) planktonAngle = 0.0f;
		Matrix.rotateM(worldMatrix, 0, planktonAngle, 0.0f, 1.0f, 0.0f);

		// The rotation goes into uWorld, so the whole field turns about y while particle positions
		// stay in unrotated coordinates.
		setMatrixUniforms(2);

		// Reset particle matrix
		Matrix.setIdentityM(rayMatrix, 0);

		// Bind vertex attributes
		if (useVbo) {
			// Bind position
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonVbos[0]);
			GLES20.glVertexAttribPointer(shaderHandles[2].vertexPosition, 3, GLES20.GL_FLOAT, false, 0, 0);
			// Bind normal
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonVbos[1]);
			GLES20.glVertexAttribPointer(shaderHandles[2].vertexNormal, 3, GLES20.GL_FLOAT, false, 0, 0);
			// Bind texture coordinates
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonVbos[2]);
			GLES20.glVertexAttribPointer(shaderHandles[2].textureCoord, 3, GLES20.GL_FLOAT, false, 0, 0);
		} else {
			// Bind position
			GLES20.glVertexAttribPointer(shaderHandles[2].vertexPosition, 3, GLES20.GL_FLOAT, false, 0, planktonPositionBuffer);
			// Bind normal
			GLES20.glVertexAttribPointer(shaderHandles[2].vertexNormal, 3, GLES20.GL_FLOAT, false, 0, planktonNormalBuffer);
			// Bind texture coordinates
			GLES20.glVertexAttribPointer(shaderHandles[2].textureCoord, 3, GLES20.GL_FLOAT, false, 0, planktonTexCoordBuffer);
		}

		// Enable attributes
		GLES20.glEnableVertexAttribArray(shaderHandles[2].vertexPosition);
		GLES20.glEnableVertexAttribArray(shaderHandles[2].vertexNormal);
		GLES20.glEnableVertexAttribArray(shaderHandles[2].textureCoord);

		// Draw for each particle
		for (int i = 0; i < planktonCount; i++) {
			// Each plankton first moves by gravityVector, then sways by sines of its coordinates.
			// Each sway line reads values already changed above: x uses the new x, y uses z, and z
			// uses the y just updated.
			VectorUtils.addInto(planktons[i].position, Tuning.gravityVector, planktons[i].position);
			// With wobbleScale 10, planktonSpeed 0.03 and x at 5, x moves by sin(0.5) * 0.03,
			// about 0.0144.
			planktons[i].position[0] += Math.sin(planktons[i].position[0]	/ Tuning.wobbleScale) * Tuning.planktonSpeed;
			planktons[i].position[1] += Math.sin(planktons[i].position[2]	/ Tuning.wobbleScale + 200) * Tuning.planktonSpeed;
			planktons[i].position[2] += Math.sin(planktons[i].position[1]	/ Tuning.wobbleScale + 500) * Tuning.planktonSpeed;

			// Set particle uniforms
			setParticleUniforms(2, i);

			// Draw geometry
			if (useVbo) {
				// Bind index
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, planktonVbos[3]);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, planktonIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
			} else {
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, planktonIndexCount, GLES20.GL_UNSIGNED_SHORT, planktonIndexBuffer);
			}

			// Check bounds
			if (planktons[i].position[0] > Tuning.spreadVector[0]) {
				// Bounds are checked after the draw, so a particle can be drawn once just outside
				// the box. Crossing a face wraps it by 2 * spread to the opposite side: with
				// spread 27, x = 27.5 becomes -26.5. One wrap per axis per frame suffices while a
				// frame's move stays below the box width.
				planktons[i].position[0] -= 2.0f * Tuning.spreadVector[0];
			}
			if (planktons[i].position[1] > Tuning.spreadVector[1]) {
				planktons[i].position[1] -= 2.0f * Tuning.spreadVector[1];
			}
			if (planktons[i].position[2] > Tuning.spreadVector[2]) {
				planktons[i].position[2] -= 2.0f * Tuning.spreadVector[2];
			}
			if (planktons[i].position[0] < -Tuning.spreadVector[0]) {
				planktons[i].position[0] += 2.0f * Tuning.spreadVector[0];
			}
			if (planktons[i].position[1] < -Tuning.spreadVector[1]) {
				planktons[i].position[1] += 2.0f * Tuning.spreadVector[1];
			}
			if (planktons[i].position[2] < -Tuning.spreadVector[2]) {
				planktons[i].position[2] += 2.0f * Tuning.spreadVector[2];
			}
		}

		// Disable attributes
		GLES20.glDisableVertexAttribArray(shaderHandles[2].vertexPosition);
		GLES20.glDisableVertexAttribArray(shaderHandles[2].vertexNormal);
		GLES20.glDisableVertexAttribArray(shaderHandles[2].textureCoord);

		// Set blend
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	// Draw ray particles, every second one starting at rayPart
	public void drawRays(int rayPart) {
		// Set blend
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

		// Disable depth writes and depth testing
		GLES20.glDepthMask(false);
		// With depth testing off, rays neither hide nor are hidden by other geometry; both depth
		// states and the blend function are restored at the end, which the passes that follow rely
		// on.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		// Set program
		GLES20.glUseProgram(rayProgram);

		// Bind textures
		// Texture unit0
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Bind
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rayTexture);
		// Set sampler0
		GLES20.glUniform1i(shaderHandles[3].sampler0, 0);

		// Set uniforms
		GLES20.glUniform4f(shaderHandles[3].fogTopCol, Tuning.fogTopColor[0], Tuning.fogTopColor[1], Tuning.fogTopColor[2], Tuning.fogTopColor[3]);
		GLES20.glUniform4f(shaderHandles[3].fogBottomCol, Tuning.fogBottomColor[0], Tuning.fogBottomColor[1], Tuning.fogBottomColor[2], Tuning.fogBottomColor[3]);
		GLES20.glUniform1f(shaderHandles[3].fogDist, Tuning.fogDistance);
		GLES20.glUniform1f(shaderHandles[3].near, SceneLayout.nearPlane);
		GLES20.glUniform1f(shaderHandles[3].far, SceneLayout.farPlane);

		// Set identity matrix for world
		Matrix.setIdentityM(worldMatrix, 0);
		setMatrixUniforms(3);

		// Build ray matrix
		Matrix.setIdentityM(rayMatrix, 0);

		// The ray quads are oriented by a basis built from Tuning.lightPosition and the origin,
		// together with translationOffset.
		rayTempMatrix = MatrixUtils.createBasisMatrix(Tuning.lightPosition, VectorUtils.newVector(0.0f, 0.0f, 0.0f), SceneLayout.translationOffset);

		// The basis is multiplied onto an identity, so rayMatrix ends up equal to it; all rays
		// share this one matrix and differ only in uParticlePosition.
		rayMatrix = MatrixUtils.multiplyMatrices(rayTempMatrix, rayMatrix);

		// Scaling by (3, 120, 0) stretches the quad into a strip 40 times taller than wide and
		// flattens any z extent.
		Matrix.scaleM(rayMatrix, 0, 3.0f, 120.0f, 0.0f);

		// Bind vertex attributes
		if (useVbo) {
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonVbos[0]);
			GLES20.glVertexAttribPointer(shaderHandles[3].vertexPosition, 3, GLES20.GL_FLOAT, false, 0, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonVbos[2]);
			GLES20.glVertexAttribPointer(shaderHandles[3].textureCoord, 3, GLES20.GL_FLOAT, false, 0, 0);
		} else {
			GLES20.glVertexAttribPointer(shaderHandles[3].vertexPosition, 3, GLES20.GL_FLOAT, false, 0, planktonPositionBuffer);
			GLES20.glVertexAttribPointer(shaderHandles[3].textureCoord, 3, GLES20.GL_FLOAT, false, 0, planktonTexCoordBuffer);
		}

		// Enable attributes
		GLES20.glEnableVertexAttribArray(shaderHandles[3].vertexPosition);
		GLES20.glEnableVertexAttribArray(shaderHandles[3].textureCoord);

		// Draw for each particle
		int numObjects = rayCount;

		// Starting at rayPart and stepping by 2 covers even indices for 0 and odd ones for 1, so
		// with 20 rays each call moves and draws 10 and every ray moves once per frame.
		for (int i = rayPart; i < numObjects; i += 2) {
			// Update positions
			VectorUtils.addInto(rays[i].position, Tuning.gravityVector, rays[i].position);
			// Ray wobble multiplies the coordinate by wobbleScale, whereas plankton wobble
			// divides by it.
			rays[i].position[0] += Math.sin(0.1 * rays[i].position[2] * Tuning.wobbleScale) * Tuning.raySpeed;
			// z reads the x updated just above, so the two coordinates feed each other within a
			// frame.
			rays[i].position[2] += Math.sin(0.1 * rays[i].position[0] * Tuning.wobbleScale + 500.0) * Tuning.raySpeed;

			// Set particle uniforms
			setParticleUniforms(3, i);

			// Draw geometry
			if (useVbo) {
				// Bind index
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, planktonVbos[3]);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, planktonIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
			}
			else {
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, planktonIndexCount, GLES20.GL_UNSIGNED_SHORT, planktonIndexBuffer);
			}

			// Check bounds
			if (rays[i].position[0] >  3.0f * Tuning.spreadVector[0]) {
				// Rays live in a wider box, three times spread in x and z, and wrap by its full
				// width of 6 * spread: with spread 27, x = 81.5 becomes -80.5.
				rays[i].position[0] -= 6.0f * Tuning.spreadVector[0];
			}
			if (rays[i].position[2] >  3.0f * Tuning.spreadVector[2]) {
				rays[i].position[2] -= 6.0f * Tuning.spreadVector[2];
			}
			if (rays[i].position[0] < -3.0f * Tuning.spreadVector[0]) {
				rays[i].position[0] += 6.0f * Tuning.spreadVector[0];
			}
			if (rays[i].position[2] < -3.0f * Tuning.spreadVector[2]) {
				rays[i].position[2] += 6.0f * Tuning.spreadVector[2];
			}
			// y is forced to 0 after each move, so a ray is drawn at its initRays height plus
			// gravity only on its first frame and in the plane y = 0 from then on.
			rays[i].position[1] = 0.0f;
		}

		// Disable attributes
		GLES20.glDisableVertexAttribArray(shaderHandles[3].vertexPosition);
		GLES20.glDisableVertexAttribArray(shaderHandles[3].textureCoord);

		// Enable depth writes and depth testing
		GLES20.glDepthMask(true);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// Set blend
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	// Set particle uniforms
	private void setParticleUniforms(int type, int i) {
		// type picks both the handle slot and the particle array: 2 reads planktons, 3 reads rays.
		if (type == 2) {
			GLES20.glUniform3f(shaderHandles[type].particlePosition, planktons[i].position[0], planktons[i].position[1], planktons[i].position[2]);
			GLES20.glUniform3f(shaderHandles[type].particleScale, planktons[i].scale[0], planktons[i].scale[1], planktons[i].scale[2]);
			// uPID receives the particle's index.
			GLES20.glUniform1f(shaderHandles[type].pid, planktons[i].index);
			GLES20.glUniform1f(shaderHandles[type].pAlpha, Tuning.planktonAlpha);
		} else if (type == 3) {
			GLES20.glUniform3f(shaderHandles[type].particlePosition, rays[i].position[0], rays[i].position[1], rays[i].position[2]);
			GLES20.glUniform1f(shaderHandles[type].rAlpha, Tuning.rayAlpha);
		}
		// Both particle types get the spread box as uPBbox and rayMatrix as uParticleMatrix, which
		// the caller has set to identity for plankton or to the ray basis.
		GLES20.glUniform3f(shaderHandles[type].pBbox, Tuning.spreadVector[0], Tuning.spreadVector[1], Tuning.spreadVector[2]);
		GLES20.glUniformMatrix4fv(shaderHandles[type].particleMatrix, 1, false, rayMatrix, 0);
	}

	// Set light uniforms
	private void setLightUniforms(int i) {
		// Set near and far
		GLES20.glUniform1f(shaderHandles[i].near, SceneLayout.nearPlane);
		// Uniform writes go to the program in use, so this must follow glUseProgram of the program
		// in slot i; the callers use slots 1 and 2.
		GLES20.glUniform1f(shaderHandles[i].far, SceneLayout.farPlane);

		// Set light position, color, radius, specular power, ambient color, specular color
		GLES20.glUniform3f(shaderHandles[i].lightPos, Tuning.lightPosition[0], Tuning.lightPosition[1], Tuning.lightPosition[2]);
		GLES20.glUniform4f(shaderHandles[i].lightCol, Tuning.lightColor[0], Tuning.lightColor[1], Tuning.lightColor[2], Tuning.lightColor[3]);
		GLES20.glUniform1f(shaderHandles[i].lightRadius, Tuning.lightRadius);
		GLES20.glUniform1f(shaderHandles[i].specPower, Tuning.specularPower);
		GLES20.glUniform4f(shaderHandles[i].ambientCol, Tuning.ambientColor[0], Tuning.ambientColor[1], Tuning.ambientColor[2], Tuning.ambientColor[3]);
		GLES20.glUniform4f(shaderHandles[i].lightSpecCol, Tuning.lightSpecularColor[0], Tuning.lightSpecularColor[1], Tuning.lightSpecularColor[2], Tuning.lightSpecularColor[3]);

		// Set fog and fresnel parameters
		GLES20.glUniform4f(shaderHandles[i].fogTopCol, Tuning.fogTopColor[0], Tuning.fogTopColor[1], Tuning.fogTopColor[2], Tuning.fogTopColor[3]);
		GLES20.glUniform4f(shaderHandles[i].fogBottomCol, Tuning.fogBottomColor[0], Tuning.fogBottomColor[1], Tuning.fogBottomColor[2], Tuning.fogBottomColor[3]);
		GLES20.glUniform1f(shaderHandles[i].fogDist, Tuning.fogDistance);
		GLES20.glUniform4f(shaderHandles[i].fresnelCol, Tuning.fresnelColor[0], Tuning.fresnelColor[1], Tuning.fresnelColor[2], Tuning.fresnelColor[3]);
		GLES20.glUniform1f(shaderHandles[i].fresnelPower, Tuning.fresnelPower);
	}

	// Set transformation matrix uniforms
	private void setMatrixUniforms(int i) {
		// World-view-projection matrix
		Matrix.multiplyMM(viewProjMatrix, 0, viewMatrix, 0, worldMatrix, 0);
		// The result is projection * view * world; view * world is held in viewProjMatrix, as
		// multiplyMM's result must not overlap an operand.
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewProjMatrix, 0);

		// View inverse
		Matrix.setIdentityM(viewInverseMatrix, 0);
		MatrixUtils.copyFloats(viewProjMatrix, viewMatrix, 16);
		MatrixUtils.invertViewMatrix(viewMatrix, viewInverseMatrix);
		MatrixUtils.copyFloats(viewMatrix, viewProjMatrix, 16);

		// Transpose of the view inverse
		MatrixUtils.transposeMatrix(viewInverseMatrix, normalMatrix);

		// Copy the matrices to the shader
		GLES20.glUniformMatrix4fv(shaderHandles[i].world, 1, false, worldMatrix, 0);
		// The arrays are sent untransposed because android.opengl.Matrix stores them column-major,
		// the layout GLSL expects; the caller must have made slot i's program current.
		GLES20.glUniformMatrix4fv(shaderHandles[i].worldViewProj, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(shaderHandles[i].viewInv, 1, false, viewInverseMatrix, 0);
	}

	// Set skeleton matrix uniforms
	private void setJointUniforms() {
		// Copy the matrices to the shader
		GLES20.glUniformMatrix4fv(shaderHandles[1].joint0, 1, false, jointMatrix0, 0);
		// Uploaded per jellyfish inside the draw loop, because updateJellyfish refills these four
		// arrays for each one.
		GLES20.glUniformMatrix4fv(shaderHandles[1].joint1, 1, false, jointMatrix1, 0);
		GLES20.glUniformMatrix4fv(shaderHandles[1].joint2, 1, false, jointMatrix2, 0);
		GLES20.glUniformMatrix4fv(shaderHandles[1].joint3, 1, false, jointMatrix3, 0);

		// Compute joint inverse transposes
		MatrixUtils.invertViewMatrix(jointMatrix0, jointInvTranspose0);
		MatrixUtils.invertViewMatrix(jointMatrix1, jointInvTranspose1);
		MatrixUtils.invertViewMatrix(jointMatrix2, jointInvTranspose2);
		MatrixUtils.invertViewMatrix(jointMatrix3, jointInvTranspose3);
		// Transposing after the inversion gives each joint's inverse transpose, the usual matrix
		// for carrying normals through a transform that may scale; every joint matrix here
		// includes a uniform scale by the jellyfish size.
		MatrixUtils.transposeMatrix(jointInvTranspose0, jointInvTranspose0);
		MatrixUtils.transposeMatrix(jointInvTranspose1, jointInvTranspose1);
		MatrixUtils.transposeMatrix(jointInvTranspose2, jointInvTranspose2);
		MatrixUtils.transposeMatrix(jointInvTranspose3, jointInvTranspose3);

		// Copy the inverse transpose matrices to shader
		GLES20.glUniformMatrix4fv(shaderHandles[1].joint0InvTranspose, 1, false, jointInvTranspose0, 0);
		GLES20.glUniformMatrix4fv(shaderHandles[1].joint1InvTranspose, 1, false, jointInvTranspose1, 0);
		GLES20.glUniformMatrix4fv(shaderHandles[1].joint2InvTranspose, 1, false, jointInvTranspose2, 0);
		GLES20.glUniformMatrix4fv(shaderHandles[1].joint3InvTranspose, 1, false, jointInvTranspose3, 0);
	}

	// Update shader time
	private void updateTime() {
		// Update time
		clockMillis = new Date().getTime();
		// Keeping only the last 100000000 ms before dividing bounds the value to 0 through 99999
		// seconds, which a float holds exactly. For 250000123 ms the remainder is 50000123 and the
		// result 50000. It is called from drawPlankton after planktonProgram is made current, so
		// it writes that program's uCurrentTime.
		timeMillis = ((clockMillis % 100000000L)) / 1000L;

		// Set over-all shader time
		GLES20.glUniform1f(shaderHandles[2].currentTime, timeMillis);
	}

	// Set jellyfish shader time
	private void setJellyfishTime(float time) {
		// Set jellyfish time
		GLES20.glUniform1f(shaderHandles[1].currentJellyfishTime, time);
	}

	// Set shader debug mode
	private void setShaderDebug(float debugType) {
		// Set shader debug
		GLES20.glUniform1f(shaderHandles[1].shaderDebug, debugType);
	}

	// Set alpha uniform
	private void setAlpha(float alpha) {
		// Set alpha
		GLES20.glUniform1f(shaderHandles[1].alpha, alpha);
	}

	// Update jellyfish dynamics
	private void updateJellyfish(int i) {
		
		// Update jellyfish bobPhase
		if (jellyfishes[i].activeFlag == 1.0f) { 
			// Smaller jellyfish advance their phase faster. With the default speed of 0.025 and a
			// scale of 1, the step is 0.07 + 0.125 / 2 = 0.1325. The 0.1 added in drawJellyfish
			// brings it to 0.2325 per frame.
			jellyfishes[i].bobPhase += 0.07 + 5.0f * Tuning.jellyfishSpeed / (jellyfishes[i].scale[0] + 1.0f);
		}
		
		// Update position
		if (jellyfishes[i].activeFlag == 1.0f) {
			// Integer division makes timeDrift step by 1 every 10 seconds, so the drift pattern
			// shifts in jumps at those steps.
			long timeDrift = ((new Date().getTime()) / 10000L);
			
			// Larger jellyfish drift farther. driftFrequency is the frequency of the drift
			// sines, and the index offsets each jellyfish's phase.
			float posDrift =  Tuning.jellyfishSpeed * jellyfishes[i].scale[0];
			
			// posDrift caps the move on each axis: speed 0.025 and scale 1.5 give at most 0.0375
			// per frame. x reads z, y reads the new x and z reads the new y, and index spreads the
			// jellyfish phases apart.
			jellyfishes[i].position[0] -= posDrift * Math.sin(
				(jellyfishes[i].position[2] + jellyfishes[i].index + timeDrift) * Tuning.driftFrequency
				); 				
			jellyfishes[i].position[1] -= posDrift * Math.sin(
				(jellyfishes[i].position[0] + jellyfishes[i].index + timeDrift) * Tuning.driftFrequency
				); 			
			jellyfishes[i].position[2] -= Math.sin(
				(timeDrift + (jellyfishes[i].position[1] + jellyfishes[i].index)) * Tuning.driftFrequency
			) * posDrift; 
		}

		// Check bounds
		if (jellyfishes[i].activeFlag == 1.0f) { 
			// Unlike particles, jellyfish are clamped to the box faces, not wrapped, so one that
			// drifts out stops at the face.
			if (jellyfishes[i].position[0] > Tuning.spreadVector[0]) {
				jellyfishes[i].position[0] = Tuning.spreadVector[0];
			}
			if (jellyfishes[i].position[1] > Tuning.spreadVector[1]) {
				jellyfishes[i].position[1] = Tuning.spreadVector[1];
			}
			if (jellyfishes[i].position[2] > Tuning.spreadVector[2]) {
				jellyfishes[i].position[2] = Tuning.spreadVector[2];
			}
			if (jellyfishes[i].position[0] < -Tuning.spreadVector[0]) {
				jellyfishes[i].position[0] = -Tuning.spreadVector[0];
			}
			if (jellyfishes[i].position[1] < -Tuning.spreadVector[1]) {
				jellyfishes[i].position[1] = -Tuning.spreadVector[1];
			}
			if (jellyfishes[i].position[2] < -Tuning.spreadVector[2]) {
				jellyfishes[i].position[2] = -Tuning.spreadVector[2];
			}
		}

		// Check inter-jellyfish proximity
		if (jellyfishes[i].activeFlag == 1.0f) {
			// Each pair is visited from both sides: this loop moves only jellyfish i, and j gets
			// its own push when its update runs, reading i's already moved position if j comes
			// later.
			for (int j = 0; j < jellyfishCount; j++) {
				if (i != j) {
					// The allowed gap between two jellyfish is 4 plus three times each one's size.
					float sepA = 3.0f * jellyfishes[i].scale[0];
					float sepB = 3.0f * jellyfishes[j].scale[0];

					// Find difference
					tempVecA = VectorUtils.subtract(jellyfishes[i].position, jellyfishes[j].position);

					// Compute length
					float len = VectorUtils.length(tempVecA);

					// Result is not used
					VectorUtils.zero();

					// Normalize vector
					float[] direction = VectorUtils.normalize(tempVecA);

					// Keep separation
					if (len < 4.0f + sepA + sepB) {
						// The push grows with the cube of the overlap: for two jellyfish of scale
						// 1, sepA = sepB = 3 and the threshold is 10; at distance 8 the overlap is
						// 3 + (4 - 8) + 3 = 2, and i moves 0.25 * 2^3 = 2 units along the
						// direction from j to i. The if already guarantees a positive overlap, so
						// max never clips.
						tempVecC = VectorUtils.scale(direction, (float)(0.25 *  Math.pow(Math.max(0.0f,
						sepA + (4.0f - len) + sepB), 3) ) );
						VectorUtils.addInto(jellyfishes[i].position, tempVecC, jellyfishes[i].position);
					}
				}
			}
		}
		
		// Apply dampening to jellyfish
		if (jellyfishes[i].activeFlag == 1.0f) {
			// Multiplying by slightly under 1 each frame pulls positions toward the origin, faster
			// in y: after 1000 frames y keeps about 0.37 of its value and x and z about 0.90.
			jellyfishes[i].position[0] *= 0.9999;
			jellyfishes[i].position[1] *= 0.999;
			jellyfishes[i].position[2] *= 0.9999;	
		}
		
		// Update joint 0 position
		// Update segment 0 length
		jellyfishes[i].segments[0].length = (float) (1.295 * jellyfishes[i].scale[0] * (2.0f - jellyfishes[i].bobAmount));
		
		// Update joint0 transform
		updateJointTransform(i, 0, jellyfishes[i].position);
		
		// Segment 0 hangs from the jellyfish position with rest length 1.295 * scale * (2 -
		// bobAmount), which for scale 1 runs from 2.694 at bobAmount -0.08 to 2.176 at 0.32;
		// bobAmount here is the previous frame's value, or 1.0 on the first frame. Drag is set
		// after updateJointTransform, so it acts from the next frame; the first frame uses
		// Segment's default -0.01.
		if (jellyfishes[i].activeFlag == 1.0f) {
			jellyfishes[i].segments[0].drag = -0.02f;
		} else {
			jellyfishes[i].segments[0].drag = -0.04f;
		}
		
		// Rebuilt from identity each frame, so nothing accumulates in the joint matrix between
		// frames.
		Matrix.setIdentityM(jointMatrix0, 0);
		// A joint matrix is translate(chain point) * basis transform * uniform scale. The
		// segment's point is the chain point it hangs from.
		Matrix.translateM(jointMatrix0, 0, jellyfishes[i].segments[0].point[0], jellyfishes[i].segments[0].point[1], jellyfishes[i].segments[0].point[2]);
		
		// Track motion
		jointMatrix0 = MatrixUtils.multiplyMatrices(jointMatrix0, jellyfishes[i].segments[0].transform);
		
		// Apply scale
		Matrix.scaleM(jointMatrix0, 0, jellyfishes[i].scale[0], jellyfishes[i].scale[0], jellyfishes[i].scale[0]);
		
		// Update joints 1-3
		for (int j = 1; j <= 3; j++) {
			
			// Update segment length
			jellyfishes[i].segments[j].length = (float) (2.95 * jellyfishes[i].scale[0]);
			
			// Update joint transforms
			updateJointTransform(i, j, jellyfishes[i].segments[j - 1].point);
			
			// Segments 1 to 3 each hang from the previous segment's point, already moved earlier
			// in this loop, with rest length 2.95 * scale, for example 4.425 at scale 1.5. As with
			// segment 0, the drag set here acts from the next frame.
			if (jellyfishes[i].activeFlag == 1.0f) {
				jellyfishes[i].segments[j].drag = -0.01f; 
			} else {
				jellyfishes[i].segments[j].drag = -0.045f;
			}
			
			// Compute joint transform
			if (j == 1) {
				
				// Joints 1 to 3 end with a translation of 3 * j along local y; since translateM
				// post-multiplies, that offset passes through the scale and the segment transform,
				// so joint 2 of a scale 1.2 jellyfish is pushed 7.2 units along its transformed y
				// axis.
				Matrix.setIdentityM(jointMatrix1, 0);
				Matrix.translateM(jointMatrix1, 0, jellyfishes[i].segments[j].point[0], jellyfishes[i].segments[j].point[1], jellyfishes[i].segments[j].point[2]);
				
				// Track motion
				jointMatrix1 = MatrixUtils.multiplyMatrices(jointMatrix1, jellyfishes[i].segments[j].transform);
				
				// Apply scale
				Matrix.scaleM(jointMatrix1, 0, jellyfishes[i].scale[0], jellyfishes[i].scale[0], jellyfishes[i].scale[0]);
				
				// Push joint farther along
				Matrix.translateM(jointMatrix1, 0, 0.0f, 3 * j, 0.0f);
				
			}
			
			if (j == 2) {
				
				Matrix.setIdentityM(jointMatrix2, 0);
				Matrix.translateM(jointMatrix2, 0, jellyfishes[i].segments[j].point[0], jellyfishes[i].segments[j].point[1], jellyfishes[i].segments[j].point[2]);
				
				// Track motion
				jointMatrix2 = MatrixUtils.multiplyMatrices(jointMatrix2, jellyfishes[i].segments[j].transform);
				
				// Apply scale
				Matrix.scaleM(jointMatrix2, 0, jellyfishes[i].scale[0], jellyfishes[i].scale[0], jellyfishes[i].scale[0]);
				
				// Push joint farther along
				Matrix.translateM(jointMatrix2, 0, 0.0f, 3 * j, 0.0f);
				
			}
			
			if (j == 3) {
				
				Matrix.setIdentityM(jointMatrix3, 0);
				Matrix.translateM(jointMatrix3, 0, jellyfishes[i].segments[j].point[0], jellyfishes[i].segments[j].point[1], jellyfishes[i].segments[j].point[2]);
				
				// Track motion
				jointMatrix3 = MatrixUtils.multiplyMatrices(jointMatrix3, jellyfishes[i].segments[j].transform);
				
				// Apply scale
				Matrix.scaleM(jointMatrix3, 0, jellyfishes[i].scale[0], jellyfishes[i].scale[0], jellyfishes[i].scale[0]);
				
				// Push joint farther along
				Matrix.translateM(jointMatrix3, 0, 0.0f, 3 * j, 0.0f);
				
			}
			
		}

		// Recomputed from the phase stepped at the top of this method; drawJellyfish computes the
		// same value from the same phase right after this returns.
		jellyfishes[i].bobAmount = (float) ((float) (Math.sin(jellyfishes[i].bobPhase + Math.PI) + 0.6) * 0.2);
		
	}
	
	// Update joint transform
	private void updateJointTransform(int i, int j, float[] prevSeg) {

		// Calculate joint position
		VectorUtils.subtractInto(prevSeg, jellyfishes[i].segments[j].point, tempVecA);
		// tempVecA is the vector from the point to prevSeg and tempVecB its unit direction times
		// the rest length; their difference left in tempVecA is the stretch beyond rest length,
		// pointing away from prevSeg when the segment is compressed.
		VectorUtils.normalizeInto(tempVecA, tempVecB);
		VectorUtils.scaleInto(tempVecB, jellyfishes[i].segments[j].length, tempVecB);
		VectorUtils.subtractInto(tempVecA, tempVecB, tempVecA);
		// Stretch times stiffness, plus drag in y, is multiplied by 11 (itself plus ten times
		// itself) and then by mass. With stiffness 0.2 and mass 0.1 the point covers 0.22 of its
		// stretch per frame: prevSeg at (0, 10, 0), the point at the origin and length 2.4346 give
		// a stretch of 7.5654, and with drag -0.02 the point rises 1.6424.
		VectorUtils.scaleInto(tempVecA, jellyfishes[i].segments[j].stiffness, tempVecC);
		tempVecC[1] += jellyfishes[i].segments[j].drag;
		VectorUtils.scaleInto(tempVecC, 10.0f, tempVecD);
		VectorUtils.addInto(tempVecC, tempVecD, jellyfishes[i].segments[j].step);
		VectorUtils.scaleInto(jellyfishes[i].segments[j].step, jellyfishes[i].segments[j].mass, jellyfishes[i].segments[j].step);
		VectorUtils.addInto(jellyfishes[i].segments[j].point, jellyfishes[i].segments[j].step, jellyfishes[i].segments[j].point);		
		// The sway after the spring step is scaled by planktonSpeed, not jellyfishSpeed, so the
		// plankton speed setting also moves the skeleton points; each axis reads its own
		// coordinate with a fixed phase of 1, 2 or 5.
		jellyfishes[i].segments[j].point[0] += (float) Math.sin(jellyfishes[i].segments[j].point[0] / Tuning.wobbleScale + 1.0f) * Tuning.planktonSpeed * 0.2;
		jellyfishes[i].segments[j].point[1] += (float) Math.sin(jellyfishes[i].segments[j].point[1] / Tuning.wobbleScale + 2.0f) * Tuning.planktonSpeed * 0.2;
		jellyfishes[i].segments[j].point[2] += (float) Math.sin(jellyfishes[i].segments[j].point[2] / Tuning.wobbleScale + 5.0f) * Tuning.planktonSpeed * 0.2;
		
		// Calculate joint transform
		Matrix.setIdentityM(jellyfishes[i].segments[j].transform, 0);
		// Rebuilt on every call by MatrixUtils.createBasisMatrix from the new point, the chain
		// point above it and translationOffset, so it reflects only this frame's positions.
		jellyfishes[i].segments[j].transform = MatrixUtils.createBasisMatrix(jellyfishes[i].segments[j].point, prevSeg, SceneLayout.translationOffset);
		
	}

	// Load skybox shader program
	private void loadSkyboxShader() {
		// Create program
		skyboxProgram = loadProgram("skybox");

		// Create buffers
		createSkyboxBuffers();
	}

	// Load jellyfish shader program
	private void loadJellyfishShader() {
		// Create program
		jellyfishProgram = loadProgram("jellyfish");

		// Create buffers
		createJellyfishBuffers();

		// Load textures
		jellyfishColorTexture = loadTexture(R.drawable.jellyfishcolor);
		causticsTexture = loadTexture(R.drawable.caustics00);
		jellyfishAlphaTexture = loadTexture(R.drawable.jellyfishalpha);

		// Initialize jellyfishes
		initJellyfishes();
		// Loading the jellyfish layer always rebuilds the pool, so turning the layer back on
		// restarts every jellyfish at a new random place; these copies give the freshly loaded
		// layer the current settings.
		shaderType = Tuning.shaderType;
		showInPoints = Tuning.showInPoints;
	}

	// Load plankton shader program
	private void loadPlanktonShader() {
		// Create program
		planktonProgram = loadProgram("plankton");

		// Load textures
		planktonTexture = loadTexture(R.drawable.plankton);
		// The jellyfish loader also loads the caustics image into causticsTexture, so both passes
		// bind the handle from whichever load ran last.
		causticsTexture = loadTexture(R.drawable.caustics00);

		// Create shared particle buffers once
		if (!planktonBuffersReady) {
			createPlanktonBuffers();
		}
		// Initialize plankton
		initPlankton();
	}

	// Load ray shader program
	private void loadRayShader() {
		// Create program
		rayProgram = loadProgram("ray");

		// Load texture
		rayTexture = loadTexture(R.drawable.blob);

		// Create shared particle buffers once
		if (!planktonBuffersReady) {
			// Rays draw the plankton quad, so whichever of the two layers loads first creates the
			// shared buffers and the other reuses them.
			createPlanktonBuffers();
		}
		// Initialize rays
		initRays();
	}

	// Create skybox buffers
	private void createSkyboxBuffers() {

		// Create vertex positions buffer
		skyboxVertexBuffer = ByteBuffer.allocateDirect(skyboxVertexCount * 4)
			.order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		// The direct buffer is sized in bytes, 4 per float, in native byte order as GL expects for
		// client data; position(0) rewinds it so GL reads from the start. If readFloatAsset
		// returned null, put throws a NullPointerException.
		skyboxVertexBuffer
			.put(readFloatAsset("skyboxVertexPositions"))
			.position(0);

		// Create indices buffer
		skyboxIndexBuffer = ByteBuffer.allocateDirect(skyboxIndexCount * 2)
			.order(ByteOrder.nativeOrder())
			.asShortBuffer();
		skyboxIndexBuffer
			.put(readShortAsset("skyboxIndices"))
			.position(0);

		// The client-side buffers are filled either way; with VBOs their contents are copied to GL
		// once here and draws then use byte offsets.
		if (useVbo) {
			// Create skybox VBOs
			skyboxVbos = new int[2];
			// Position
			GLES20.glGenBuffers(1, skyboxVbos, 0);
			// Index
			GLES20.glGenBuffers(1, skyboxVbos, 1);

			// Bind VBO data
			// Position
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, skyboxVbos[0]);
			// glBufferData takes sizes in bytes, 4 per float and 2 per index; GL_STATIC_DRAW suits
			// data that is uploaded once and only read afterwards.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, skyboxVertexCount * 4, skyboxVertexBuffer, GLES20.GL_STATIC_DRAW);
			// Index
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, skyboxVbos[1]);
			GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, skyboxIndexCount * 2, skyboxIndexBuffer, GLES20.GL_STATIC_DRAW);
		}
	}

	// Create jellyfish buffers
	private void createJellyfishBuffers() {

		// Create vertex positions buffer
		jellyfishPositionBuffer = ByteBuffer.allocateDirect(jellyfishPositionCount * 4)
			.order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		jellyfishPositionBuffer
			.put(readFloatAsset("jellyfishVertexPositions"))
			.position(0);

		// Create vertex normals buffer
		jellyfishNormalBuffer = ByteBuffer.allocateDirect(jellyfishNormalCount * 4)
			.order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		jellyfishNormalBuffer
			.put(readFloatAsset("jellyfishVertexNormals"))
			.position(0);

		// Create vertex colors buffer
		jellyfishColorBuffer = ByteBuffer.allocateDirect(jellyfishColorCount * 4)
			.order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		jellyfishColorBuffer
			.put(readFloatAsset("jellyfishVertexColors"))
			.position(0);

		// Create texture coordinates buffer
		jellyfishTexCoordBuffer = ByteBuffer.allocateDirect(jellyfishTexCoordCount * 4)
			.order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		jellyfishTexCoordBuffer
			.put(readFloatAsset("jellyfishVertexTextureCoords"))
			.position(0);

		// Create indices buffer
		jellyfishIndexBuffer = ByteBuffer.allocateDirect(jellyfishIndexCount * 2)
			.order(ByteOrder.nativeOrder())
			.asShortBuffer();
		jellyfishIndexBuffer
			.put(readShortAsset("jellyfishIndices"))
			.position(0);

		if (useVbo) {
			// Create jellyfish VBOs
			jellyfishVbos = new int[5];
			// Position
			GLES20.glGenBuffers(1, jellyfishVbos, 0);
			// Normal
			GLES20.glGenBuffers(1, jellyfishVbos, 1);
			// Color
			GLES20.glGenBuffers(1, jellyfishVbos, 2);
			// Texture coordinates
			GLES20.glGenBuffers(1, jellyfishVbos, 3);
			// Index
			GLES20.glGenBuffers(1, jellyfishVbos, 4);

			// Bind VBO data
			// Position
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishVbos[0]);
			// Slot order 0 position, 1 normal, 2 color, 3 texture coordinates, 4 index must match
			// the binds in drawJellyfish.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, jellyfishPositionCount * 4, jellyfishPositionBuffer, GLES20.GL_STATIC_DRAW);
			// Normal
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishVbos[1]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, jellyfishNormalCount * 4, jellyfishNormalBuffer, GLES20.GL_STATIC_DRAW);
			// Color
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishVbos[2]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, jellyfishColorCount * 4, jellyfishColorBuffer, GLES20.GL_STATIC_DRAW);
			// Texture coordinates
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishVbos[3]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, jellyfishTexCoordCount * 4, jellyfishTexCoordBuffer, GLES20.GL_STATIC_DRAW);
			// Index
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, jellyfishVbos[4]);
			GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, jellyfishIndexCount * 2, jellyfishIndexBuffer, GLES20.GL_STATIC_DRAW);
		}

	}

	// Create plankton buffers
	private void createPlanktonBuffers() {

		// Create vertex positions buffer
		planktonPositionBuffer = ByteBuffer.allocateDirect(planktonPositionCount * 4)
			.order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		// The quad comes from MeshData arrays in code instead of assets; their lengths must fit
		// the 12-float and 6-index buffers.
		planktonPositionBuffer
			.put(MeshData.positions)
			.position(0);

		// Create vertex normals buffer
		planktonNormalBuffer = ByteBuffer.allocateDirect(planktonNormalCount * 4)
			.order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		planktonNormalBuffer
			.put(MeshData.normals)
			.position(0);

		// Create texture coordinates buffer
		planktonTexCoordBuffer = ByteBuffer.allocateDirect(planktonTexCoordCount * 4)
			.order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		planktonTexCoordBuffer
			.put(MeshData.texCoords)
			.position(0);

		// Create indices buffer
		planktonIndexBuffer = ByteBuffer.allocateDirect(planktonIndexCount * 2)
			.order(ByteOrder.nativeOrder())
			.asShortBuffer();
		planktonIndexBuffer
			.put(MeshData.indices)
			.position(0);

		if (useVbo) {
			// Create plankton VBOs
			planktonVbos = new int[4];
			// Position
			GLES20.glGenBuffers(1, planktonVbos, 0);
			// Normal
			GLES20.glGenBuffers(1, planktonVbos, 1);
			// Texture coordinate
			GLES20.glGenBuffers(1, planktonVbos, 2);
			// Index
			GLES20.glGenBuffers(1, planktonVbos, 3);

			// Bind VBO data
			// Position
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonVbos[0]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, planktonPositionCount * 4, planktonPositionBuffer, GLES20.GL_STATIC_DRAW);
			// Normal
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonVbos[1]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, planktonNormalCount * 4, planktonNormalBuffer, GLES20.GL_STATIC_DRAW);
			// Texture coordinate
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonVbos[2]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, planktonTexCoordCount * 4, planktonTexCoordBuffer, GLES20.GL_STATIC_DRAW);
			// Index
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, planktonVbos[3]);
			GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, planktonIndexCount * 2, planktonIndexBuffer, GLES20.GL_STATIC_DRAW);
		}
		// Set even when useVbo is false, so the client-side quad buffers are also created only
		// once.
		planktonBuffersReady = true;
	}

	// Initialize jellyfishes
	private void initJellyfishes() {
		// Initialize jellyfish pool
		jellyfishCount = Tuning.jellyfishCount;
		// Replaces the whole pool, dropping the old jellyfish and skeletons. Positions use
		// spreadVector as it stands; on the first surface GLSurfaceView calls onSurfaceCreated
		// before onSurfaceChanged, so the box is then whatever Tuning started with.
		jellyfishes = new Jellyfish[jellyfishCount];

		for (int i = 0; i < jellyfishCount; i++)
		{
			jellyfishes[i] = new Jellyfish();
			jellyfishes[i].position = VectorUtils.newVector(
				(float)Math.random() * 2.0f * Tuning.spreadVector[0] - Tuning.spreadVector[0],
				(float)Math.random() * 2.0f * Tuning.spreadVector[1] - Tuning.spreadVector[1],
				(float)Math.random() * 2.0f * Tuning.spreadVector[2] - Tuning.spreadVector[2]);
			// Sizes fall in [jellyfishMinSize, jellyfishMinSize + jellyfishSizeRange).
			float rsize = (float)Math.random() * Tuning.jellyfishSizeRange + Tuning.jellyfishMinSize;
			jellyfishes[i].scale = VectorUtils.newVector(rsize, rsize, rsize);
			jellyfishes[i].index = i;
			// Phases 0, 2, 4 and so on keep the jellyfish out of step with each other.
			jellyfishes[i].bobPhase = i * 2;
			// Every new jellyfish is active, so updateJellyfish takes its active branches for all
			// of them.
			jellyfishes[i].activeFlag = 1.0f;
			jellyfishes[i].bobAmount = 1.0f;
		}

		// Create the four skeleton segments of each jellyfish
		for (int i = 0; i < jellyfishCount; i++) {
			// The skeleton starts straight down: segment 0 sits 6 below the position and segment j
			// at 6 + 3 * j * scale below it; for y = 10 and scale 1.5 the points are at 4, -0.5,
			// -5 and -9.5.
			for (int j = 0; j <= 3; j++) {
				// Start the segment below the jellyfish position
				jellyfishes[i].segments[j] = new Segment();
				for (int k = 0; k < 3; k++) {
					jellyfishes[i].segments[j].point[k] = jellyfishes[i].position[k];
				}
				if (j == 0) {
					jellyfishes[i].segments[0].point[1] -= 6.0f;
				} else {
					jellyfishes[i].segments[j].point[1] = jellyfishes[i].segments[j].point[1] - 6.0f - j * 3 * jellyfishes[i].scale[0];
				}
			}
		}

	}

	// Initialize plankton
	private void initPlankton() {
		// Initialize plankton pool
		planktonCount = Tuning.planktonCount;
		// Replaces the pool; positions are uniform in [-spread, spread) on each axis, and index is
		// later sent to the shader as uPID.
		planktons = new Jellyfish[planktonCount];

		for (int i = 0; i < planktonCount; i++)
		{
			planktons[i] = new Jellyfish();
			planktons[i].position = VectorUtils.newVector(
				(float)Math.random() * 2.0f * Tuning.spreadVector[0] - Tuning.spreadVector[0],
				(float)Math.random() * 2.0f * Tuning.spreadVector[1] - Tuning.spreadVector[1],
				(float)Math.random() * 2.0f * Tuning.spreadVector[2] - Tuning.spreadVector[2]);

			// Each axis is scaled independently within [planktonMinSize, planktonMinSize + planktonSizeRange).
			planktons[i].scale = VectorUtils.newVector(
				(float)Math.random() * Tuning.planktonSizeRange + Tuning.planktonMinSize,
				(float)Math.random() * Tuning.planktonSizeRange + Tuning.planktonMinSize,
				(float)Math.random() * Tuning.planktonSizeRange + Tuning.planktonMinSize);
			planktons[i].index = i;
		}
	}

	// Initialize rays
	private void initRays() {
		// Initialize particle pool
		rayCount = Tuning.rayCount;
		// Replaces the pool; rays start in the wider box [-3 * spread, 3 * spread) in x and z, -81
		// to 81 for spread 27, at height spread[1].
		rays = new Jellyfish[rayCount];

		for (int i = 0; i < rayCount; i++)
		{
			rays[i] = new Jellyfish();
			rays[i].position = VectorUtils.newVector(
				(float)Math.random() * 6.0f * Tuning.spreadVector[0] - 3.0f * Tuning.spreadVector[0],
				Tuning.spreadVector[1], 
				(float)Math.random() * 6.0f * Tuning.spreadVector[2] - 3.0f * Tuning.spreadVector[2]);
			rays[i].scale = VectorUtils.newVector(5.0f, 5.0f, 5.0f);

			rays[i].index = i;
			
		}
	}

	// Enable VBOs on API level 9 and later
	private void checkGlVersion() {
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			// While this stays false every buffer and draw path uses client-side arrays; the
			// choice is made once, on the first surface.
			useVbo = true;
		}
	}

	// Initialize GL
	private void initGl() {
		// Set clear color to black
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		// A clear depth of 1.0 with GL_LEQUAL lets fragments at the far plane pass and lets later
		// fragments at equal depth replace earlier ones.
		GLES20.glClearDepthf(1.0f);

		// Enable and set blend
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Blending starts as standard alpha blending; the plankton and ray passes switch to
		// additive and set it back when they finish.
		GLES20.glEnable(GLES20.GL_BLEND);

		// Enable and set depth
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		
		// Initialize shader handles and matrices
		shaderHandles = new ShaderHandles[4];
		// Four slots, each null until loadProgram fills it.
		mvpMatrix = new float[16];
		worldMatrix = new float[16];
		viewMatrix = new float[16];
		projectionMatrix = new float[16];
		viewInverseMatrix = new float[16];
		normalMatrix = new float[16];
		viewProjMatrix = new float[16];
		rayMatrix = new float[16];
		rayTempMatrix = new float[16];

		// Set matrices to identity matrix
		Matrix.setIdentityM(mvpMatrix, 0);
		Matrix.setIdentityM(worldMatrix, 0);
		Matrix.setIdentityM(viewMatrix, 0);
		Matrix.setIdentityM(projectionMatrix, 0);
		Matrix.setIdentityM(viewInverseMatrix, 0);
		Matrix.setIdentityM(normalMatrix, 0);
		Matrix.setIdentityM(rayMatrix, 0);
		Matrix.setIdentityM(rayTempMatrix, 0);

		// Initialize matrix arrays
		jointMatrix0 = new float[16];
		jointMatrix1 = new float[16];
		jointMatrix2 = new float[16];
		jointMatrix3 = new float[16];
		jointInvTranspose0 = new float[16];
		jointInvTranspose1 = new float[16];
		jointInvTranspose2 = new float[16];
		jointInvTranspose3 = new float[16];

		// Set toggle flags
		drawJellyfish = Tuning.showJellyfish;
		// Copied after loadPreferences has run, so the first surface loads exactly the layers the
		// settings turn on.
		drawPlankton = Tuning.showPlankton;
		drawRays = Tuning.showRays;
		showInPoints = Tuning.showInPoints;
	}

	// Load preferences
	static void loadPreferences() {
		// Load preference object
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		// Get jellyfish params
		Tuning.showJellyfish = prefs.getBoolean("jellyfishCheckBox", true);
		// Each key falls back to its default when missing: by default 3 jellyfish are shown while
		// plankton (30) and rays (20) are off. appContext must already be set by a constructor
		// before this static method runs.
		Tuning.jellyfishCount = prefs.getInt("jellyfishNumber", 3);
		// The stored speeds are divided down: the default 5 gives a jellyfishSpeed of 0.025, planktonSpeed
		// 3 gives 0.03 and raySpeed 2 gives 0.05.
		Tuning.jellyfishSpeed = prefs.getInt("jellyfishSpeed", 5) / 200.0f;
		Tuning.shaderType = prefs.getInt("shaderTypeList", 1);
		Tuning.showInPoints = prefs.getBoolean("showInPointsCheckBox", false);

		// Get plankton params
		Tuning.showPlankton = prefs.getBoolean("planktonCheckBox", false);
		Tuning.planktonCount = prefs.getInt("planktonNumber", 30);
		Tuning.planktonSpeed = prefs.getInt("planktonSpeed", 3) / 100.0f;

		// Get ray params
		Tuning.showRays = prefs.getBoolean("rayCheckBox", false);
		Tuning.rayCount = prefs.getInt("rayNumber", 20);
		Tuning.raySpeed = prefs.getInt("raySpeed", 2) / 40.0f;
	}

	// Helper to assist with loading float assets
	private float[] readFloatAsset(String filename)
	{
		// Output
		float[] output;

		// Load data
		try {
			// The asset must hold a big-endian int count followed by that many big-endian floats,
			// the layout DataInputStream reads. Any failure, including a truncated file, prints
			// the stack trace and returns null.
			InputStream in = appContext.getAssets().open(filename);
			DataInputStream reader = new DataInputStream(in);

			// Get count
			int count = reader.readInt();

			// Allocate array
			output = new float[count];

			// Load values
			for (int i = 0; i < count; i++)
			{
				output[i] = reader.readFloat();
			}

			reader.close();
			in.close();
		} catch (Exception ex) {
			// Print error if load fails
			ex.printStackTrace();
			output = null;
		}

		return output;
	}

	// Helper to assist with loading short assets
	private short[] readShortAsset(String filename)
	{
		// Output
		short[] output;

		// Load data
		try {
			InputStream in = appContext.getAssets().open(filename);
			DataInputStream reader = new DataInputStream(in);

			// Get count
			int count = reader.readInt();

			// Allocate array
			output = new short[count];

			// Load values
			for (int i = 0; i < count; i++)
			{
				// Same layout with 2-byte shorts; indices above 32767 are stored as negative
				// shorts, and GL reading the same bits as GL_UNSIGNED_SHORT still gets the
				// intended index.
				output[i] = reader.readShort();
			}

			reader.close();
			in.close();
		} catch (Exception ex) {
			// Print error if load fails
			ex.printStackTrace();
			output = null;
		}

		return output;
	}

	// Load GLSL shader program
	private int loadProgram(String type) {

		// Create program and shaders
		int program = ShaderLoader.createProgram(type);

		// Load variables
		if (type == "skybox") {
			// Callers pass these exact literals; == compares references, and identical literals
			// share one interned instance, so each call selects its branch.
			shaderHandles[0] = new ShaderHandles();
			// Attributes
			shaderHandles[0].vertexPosition = GLES20.glGetAttribLocation(program, "aVertexPosition");

			// Uniforms
			shaderHandles[0].world = GLES20.glGetUniformLocation(program, "uWorld");
			shaderHandles[0].worldViewProj = GLES20.glGetUniformLocation(program, "uWorldViewProj");
			shaderHandles[0].viewInv = GLES20.glGetUniformLocation(program, "uViewInv");

			// Distance
			shaderHandles[0].near = GLES20.glGetUniformLocation(program, "uNear");
			shaderHandles[0].far = GLES20.glGetUniformLocation(program, "uFar");

			// Fog
			shaderHandles[0].fogDist = GLES20.glGetUniformLocation(program, "uFogDist");
			shaderHandles[0].fogTopCol = GLES20.glGetUniformLocation(program, "uFogTopCol");
			shaderHandles[0].fogBottomCol = GLES20.glGetUniformLocation(program, "uFogBottomCol");
		} else if (type == "jellyfish") {
			// glGetUniformLocation returns -1 for a name the program lacks, and GL ignores uniform
			// writes to -1, so a name missing from the shader just skips that setting.
			shaderHandles[1] = new ShaderHandles();
			// Attributes
			shaderHandles[1].vertexPosition = GLES20.glGetAttribLocation(program, "aVertexPosition");
			shaderHandles[1].vertexNormal = GLES20.glGetAttribLocation(program, "aVertexNormal");
			shaderHandles[1].vertexColor = GLES20.glGetAttribLocation(program, "aVertexColor");
			shaderHandles[1].textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");

			// Basics
			shaderHandles[1].world = GLES20.glGetUniformLocation(program, "uWorld");
			shaderHandles[1].worldViewProj = GLES20.glGetUniformLocation(program, "uWorldViewProj");
			shaderHandles[1].viewInv = GLES20.glGetUniformLocation(program, "uViewInv");
			// Samplers
			shaderHandles[1].sampler0 = GLES20.glGetUniformLocation(program, "uSampler0");
			shaderHandles[1].sampler1 = GLES20.glGetUniformLocation(program, "uSampler1");
			shaderHandles[1].sampler2 = GLES20.glGetUniformLocation(program, "uSampler2");
			// Joint matrices
			shaderHandles[1].joint0 = GLES20.glGetUniformLocation(program, "uJoint0");
			shaderHandles[1].joint1 = GLES20.glGetUniformLocation(program, "uJoint1");
			shaderHandles[1].joint2 = GLES20.glGetUniformLocation(program, "uJoint2");
			shaderHandles[1].joint3 = GLES20.glGetUniformLocation(program, "uJoint3");
			// Joint inverse transpose matrices
			shaderHandles[1].joint0InvTranspose = GLES20.glGetUniformLocation(program, "uJoint0InvTranspose");
			shaderHandles[1].joint1InvTranspose = GLES20.glGetUniformLocation(program, "uJoint1InvTranspose");
			shaderHandles[1].joint2InvTranspose = GLES20.glGetUniformLocation(program, "uJoint2InvTranspose");
			shaderHandles[1].joint3InvTranspose = GLES20.glGetUniformLocation(program, "uJoint3InvTranspose");
			shaderHandles[1].currentTime = GLES20.glGetUniformLocation(program, "uCurrentTime");
			// Time
			shaderHandles[1].currentJellyfishTime = GLES20.glGetUniformLocation(program, "uCurrentJellyfishTime");
			// Debug
			shaderHandles[1].shaderDebug = GLES20.glGetUniformLocation(program, "uShaderDebug");
			shaderHandles[1].alpha = GLES20.glGetUniformLocation(program, "uAlpha");

			// Lights
			// Distance
			shaderHandles[1].near = GLES20.glGetUniformLocation(program, "uNear");
			shaderHandles[1].far = GLES20.glGetUniformLocation(program, "uFar");
			shaderHandles[1].lightPos = GLES20.glGetUniformLocation(program, "uLightPos");
			shaderHandles[1].lightCol = GLES20.glGetUniformLocation(program, "uLightCol");
			shaderHandles[1].lightSpecCol = GLES20.glGetUniformLocation(program, "uLightSpecCol");
			shaderHandles[1].lightRadius = GLES20.glGetUniformLocation(program, "uLightRadius");
			shaderHandles[1].specPower = GLES20.glGetUniformLocation(program, "uSpecPower");
			shaderHandles[1].ambientCol = GLES20.glGetUniformLocation(program, "uAmbientCol");

			// Fog
			shaderHandles[1].fogDist = GLES20.glGetUniformLocation(program, "uFogDist");
			shaderHandles[1].fogTopCol = GLES20.glGetUniformLocation(program, "uFogTopCol");
			shaderHandles[1].fogBottomCol = GLES20.glGetUniformLocation(program, "uFogBottomCol");

			// Fresnel
			shaderHandles[1].fresnelCol = GLES20.glGetUniformLocation(program, "uFresnelCol");
			shaderHandles[1].fresnelPower = GLES20.glGetUniformLocation(program, "uFresnelPower");
		} else if (type == "plankton") {
			shaderHandles[2] = new ShaderHandles();
			// Attributes
			shaderHandles[2].vertexPosition = GLES20.glGetAttribLocation(program, "aVertexPosition");
			shaderHandles[2].vertexNormal = GLES20.glGetAttribLocation(program, "aVertexNormal");
			shaderHandles[2].textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");

			// Basics
			shaderHandles[2].world = GLES20.glGetUniformLocation(program, "uWorld");
			shaderHandles[2].worldViewProj = GLES20.glGetUniformLocation(program, "uWorldViewProj");
			shaderHandles[2].viewInv = GLES20.glGetUniformLocation(program, "uViewInv");
			shaderHandles[2].sampler0 = GLES20.glGetUniformLocation(program, "uSampler0");
			shaderHandles[2].sampler1 = GLES20.glGetUniformLocation(program, "uSampler1");
			shaderHandles[2].currentTime = GLES20.glGetUniformLocation(program, "uCurrentTime");

			// Lights
			// Distance
			shaderHandles[2].near = GLES20.glGetUniformLocation(program, "uNear");
			shaderHandles[2].far = GLES20.glGetUniformLocation(program, "uFar");
			shaderHandles[2].ambientCol = GLES20.glGetUniformLocation(program, "uAmbientCol");
			shaderHandles[2].lightSpecCol = GLES20.glGetUniformLocation(program, "uLightSpecCol");
			shaderHandles[2].lightPos = GLES20.glGetUniformLocation(program, "uLightPos");
			shaderHandles[2].lightCol = GLES20.glGetUniformLocation(program, "uLightCol");
			shaderHandles[2].lightRadius = GLES20.glGetUniformLocation(program, "uLightRadius");
			shaderHandles[2].specPower = GLES20.glGetUniformLocation(program, "uSpecPower");

			// Fog
			shaderHandles[2].fogDist = GLES20.glGetUniformLocation(program, "uFogDist");
			shaderHandles[2].fogTopCol = GLES20.glGetUniformLocation(program, "uFogTopCol");
			shaderHandles[2].fogBottomCol = GLES20.glGetUniformLocation(program, "uFogBottomCol");
			shaderHandles[2].fresnelCol = GLES20.glGetUniformLocation(program, "uFresnelCol");
			shaderHandles[2].fresnelPower = GLES20.glGetUniformLocation(program, "uFresnelPower");

			// Particle variables
			shaderHandles[2].particlePosition = GLES20.glGetUniformLocation(program, "uParticlePosition");
			shaderHandles[2].particleScale = GLES20.glGetUniformLocation(program, "uParticleScale");
			shaderHandles[2].particleMatrix = GLES20.glGetUniformLocation(program, "uParticleMatrix");
			shaderHandles[2].pBbox = GLES20.glGetUniformLocation(program, "uPBbox");
			shaderHandles[2].pid = GLES20.glGetUniformLocation(program, "uPID");
			shaderHandles[2].pAlpha = GLES20.glGetUniformLocation(program, "uPAlpha");
		} else if (type == "ray") {
			shaderHandles[3] = new ShaderHandles();
			// Attributes
			shaderHandles[3].vertexPosition = GLES20.glGetAttribLocation(program, "aVertexPosition");
			shaderHandles[3].textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");

			// Basics
			shaderHandles[3].world = GLES20.glGetUniformLocation(program, "uWorld");
			shaderHandles[3].worldViewProj = GLES20.glGetUniformLocation(program, "uWorldViewProj");
			shaderHandles[3].viewInv = GLES20.glGetUniformLocation(program, "uViewInv");
			shaderHandles[3].sampler0 = GLES20.glGetUniformLocation(program, "uSampler0");

			// Distance
			shaderHandles[3].near = GLES20.glGetUniformLocation(program, "uNear");
			shaderHandles[3].far = GLES20.glGetUniformLocation(program, "uFar");

			// Fog
			shaderHandles[3].fogDist = GLES20.glGetUniformLocation(program, "uFogDist");
			shaderHandles[3].fogTopCol = GLES20.glGetUniformLocation(program, "uFogTopCol");
			shaderHandles[3].fogBottomCol = GLES20.glGetUniformLocation(program, "uFogBottomCol");

			// Particle variables
			shaderHandles[3].particlePosition = GLES20.glGetUniformLocation(program, "uParticlePosition");
			shaderHandles[3].particleMatrix = GLES20.glGetUniformLocation(program, "uParticleMatrix");
			shaderHandles[3].pBbox = GLES20.glGetUniformLocation(program, "uPBbox");
			shaderHandles[3].rAlpha = GLES20.glGetUniformLocation(program, "uRAlpha");
		}
		return program;
	}

	// Load texture
	private int loadTexture(int resource) {
		// Flip function
		android.graphics.Matrix flip = new android.graphics.Matrix();
		// Mirrored vertically before upload: texImage2D sends the bitmap's top row first and GL
		// places the first row at t = 0, so the flip puts the image's bottom row at t = 0.
		flip.postScale(1f, -1f);

		// Load and decode texture
		InputStream stream = appContext.getResources().openRawResource(resource);
		// decodeStream returns null for data it cannot decode, in which case getWidth below
		// throws.
		Bitmap originalTexture = BitmapFactory.decodeStream(stream);
		try {
			// A failure to close is ignored; the bitmap is already decoded by then.
			stream.close();
		} catch (IOException e) {
		}

		// Flip
		Bitmap flippedTexture = 
		Bitmap.createBitmap(originalTexture, 0, 0, originalTexture.getWidth(), originalTexture.getHeight(), flip, false);
		// Each bitmap is recycled once no longer needed: the original after the flipped copy
		// exists, and the copy after texImage2D has given GL its own copy of the pixels.
		originalTexture.recycle();

		// Generate OpenGL texture
		int[] textureHandle = new int[1];
		// The new texture stays bound to GL_TEXTURE_2D on the active unit after this returns.
		GLES20.glGenTextures(1, textureHandle, 0);

		// Bind to that texture, and load the texture into OpenGL
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, flippedTexture, 0);

		// Destroy bitmap
		flippedTexture.recycle();

		// Set filtering and generate mipmaps
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// The minification filter samples mipmaps, so glGenerateMipmap must run for the texture to
		// be complete; magnification filters linearly.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

		// Return the texture handle
		return textureHandle[0];
	}

	/* Enclosed classes */

	// Skeleton segment
	private class Segment {
		/**
		 * step is the move applied by the last updateJointTransform; point is the segment's
		 * current chain point.
		 */
		float[] step;
		float[] point;
		float drag;
		float length;
		/**
		 * stiffness 0.2 and mass 0.1 are never changed after construction, so every segment covers
		 * 0.22 of its stretch per frame.
		 */
		float stiffness;
		float mass;
		/**
		 * All zeros until the first updateJointTransform replaces it with a basis matrix.
		 */
		float[] transform;
		
		// Default constructor
		public Segment() {
			// Set default values
			step = VectorUtils.newVector(0.0f, 0.0f, 0.0f);
			point = VectorUtils.newVector(0.0f, 0.0f, 0.0f);
			drag = -0.01f;
			length = 2.0f;
			stiffness = 0.2f;
			mass = 0.1f;
			transform = new float[16];
		}
	}

	// Jellyfish or particle state with skeleton segments
	private class Jellyfish {
		/**
		 * Used for jellyfish, plankton and rays alike; only initJellyfishes fills segments, so for
		 * particles the four entries stay null.
		 */
		float[] position;
		float[] scale;
		/**
		 * Stored as a float and used directly in the drift sines and as the uPID uniform.
		 */
		float index;
		float bobPhase;
		/**
		 * 0 here; updateJellyfish runs its movement branches only when it equals 1.0, which
		 * initJellyfishes sets.
		 */
		float activeFlag;
		float bobAmount;
		Segment[] segments;
		
		// Default constructor
		public Jellyfish() {
			// Set default values
			position = VectorUtils.zero();
			scale = VectorUtils.zero();
			index = 0;
			bobPhase = 0;
			activeFlag = 0;
			bobAmount = 1.0f;
			segments = new Segment[4];
		}
	}

}
