package net.belrolix.lib;

/**
 * 4x4 float matrix, column-major: m[col*4 + row]. Starts as the identity.
 */
public class Matrix {
	public float[] m = new float[16];

	public Matrix() {
		m[0] = m[5] = m[10] = m[15] = 1.0f;
	}
}
