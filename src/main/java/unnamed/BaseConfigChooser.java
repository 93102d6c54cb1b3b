/*
 * Picks an EGL framebuffer configuration for OpenGL ES 2 rendering. The constructor rewrites the
 * caller's attribute list so that it also requires the ES2 renderable type. chooseConfig asks EGL
 * for every config that matches this list and passes them to the subclass's selectConfig. It
 * throws when EGL finds none or when selectConfig returns null. ComponentSizeChooser selects by
 * how close the channel sizes are, and SimpleConfigChooser aims that at a 5-6-5 color target.
 */
package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseConfigChooser implements EglConfigChooser {

	/**
	 * Always ends with EGL_NONE after expandSpec.
	 */
	protected int[] configSpec;

	public BaseConfigChooser(int[] configSpec) {
		this.configSpec = expandSpec(configSpec);
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// The first call passes a null array and only counts the matches into num_config; the
		// second call fills an array of that size.
		egl.eglChooseConfig(display, configSpec, null, 0, num_config);

		int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);

		EGLConfig config = selectConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No config chosen");
		}

		return config;
	}

	abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);

	/**
	 * The input must end with EGL_NONE. That last slot is overwritten with the renderable-type
	 * key, followed by its value and a new terminator. Example: a 13-int spec (six pairs plus
	 * EGL_NONE) becomes 15 ints.
	 */
	private int[] expandSpec(int[] configSpec) {
		final int elementToAdd = 2;
		int[] newConfigSpec = new int[configSpec.length + elementToAdd];
		int len = configSpec.length;
		System.arraycopy(configSpec, 0, newConfigSpec, 0, len - 1);
		newConfigSpec[len - 1] = EGL10.EGL_RENDERABLE_TYPE;
		newConfigSpec[len] = 4; /* EGL_OPENGL_ES2_BIT */
		newConfigSpec[len + 1] = EGL10.EGL_NONE;
		return newConfigSpec;
	}

	public static class SimpleConfigChooser extends ComponentSizeChooser {
		public SimpleConfigChooser(boolean withDepthBuffer) {
			// Asks EGL for at least 4 bits per color channel so the match list is broad, then sets
			// the targets to 5/6/5 so that selectConfig prefers the config closest to them.
			super(4, 4, 4, 0, withDepthBuffer ? 16 : 0, 0);
			redSize = 5;
			greenSize = 6;
			blueSize = 5;
		}
	}

	public static class ComponentSizeChooser extends BaseConfigChooser {
		protected int redSize;
		protected int greenSize;
		protected int blueSize;
		protected int alphaSize;
		protected int depthSize;
		protected int stencilSize;
		private int[] attribValue = new int[1];

		public ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
			super(new int[] { 
					EGL10.EGL_RED_SIZE, redSize, 
					EGL10.EGL_GREEN_SIZE, greenSize, 
					EGL10.EGL_BLUE_SIZE, blueSize, 
					EGL10.EGL_ALPHA_SIZE, alphaSize, 
					EGL10.EGL_DEPTH_SIZE, depthSize, 
					EGL10.EGL_STENCIL_SIZE, stencilSize, 
					EGL10.EGL_NONE });

			this.redSize = redSize;
			this.greenSize = greenSize;
			this.blueSize = blueSize;
			this.alphaSize = alphaSize;
			this.depthSize = depthSize;
			this.stencilSize = stencilSize;
		}

		@Override
		public EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
			EGLConfig closestConfig = null;
			// Starting at 1000 means the first config that passes the depth and stencil test is
			// taken; on ties the earlier config is kept.
			int closestDistance = 1000;
			for (EGLConfig config : configs) {
				int evaluateDepth = getAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
				int evaluateStencil = getAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
				// Depth and stencil are hard minimums; only color and alpha sizes count toward
				// distance. Example: with targets 5/6/5/0, an 8/8/8/8 config scores 3+2+3+8 = 16
				// and a 5/6/5/0 config scores 0.
				if ((evaluateDepth >= depthSize) && (evaluateStencil >= stencilSize)) {
					int evaluateRed = getAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
					int evaluateGreen = getAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
					int evaluateBlue = getAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
					int evaluateAlpha = getAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
					int distance = Math.abs(evaluateRed - redSize) + 
								   Math.abs(evaluateGreen - greenSize) + 
								   Math.abs(evaluateBlue - blueSize) + 
								   Math.abs(evaluateAlpha - alphaSize);
					if (distance < closestDistance) {
						closestDistance = distance;
						closestConfig = config;
					}
				}
			}
			return closestConfig;
		}

		/**
		 * Reuses the one-element attribValue buffer and returns defaultValue when the query fails;
		 * with 0 as default, a failed depth or stencil query passes only when the requested size
		 * is 0.
		 */
		private int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

			if (egl.eglGetConfigAttrib(display, config, attribute, attribValue)) {
				return attribValue[0];
			}
			return defaultValue;
		}
	}

}
