/*
 * Unit rotation quaternion built from an axis and an angle, and turned into a 4x4 rotation matrix.
 */
package net.belrolix.lib;

public class Quaternion {
	
	public float x;
	public float y;
	public float z;
	public float w;
	
	/**
	 * The angle is in radians, and the axis is normalized first so its length does not matter.
	 * Example: angle π about (0, 0, 2) gives x = y = 0, z = 1, w = 0.
	 */
	public void axisRotate(float angle, float vx, float vy, float vz)
	{
		Vector3D cpaxis = new Vector3D(vx, vy, vz);
		float hangle = angle * 0.5f;
		float s = (float)Math.sin(hangle);
		float c = (float)Math.cos(hangle);
		
		cpaxis.normalize(); 		
		x = cpaxis.x * s;
		y = cpaxis.y * s;
		z = cpaxis.z * s;
		
		w = c;
	}
	
	public Matrix getMatrix()
	{
		Matrix mt = new Matrix();
		float[] m = mt.m;
		
		float cx = x;
		float cy = y;
		float cz = z;
		float cw = w;
		
		float xx = cx * cx;
		float yy = cy * cy;
		float zz = cz * cz;
		float xy = cx * cy;
		float xz = cx * cz;
		float yz = cy * cz;
		float wx = cw * cx;
		float wy = cw * cy;
		float wz = cw * cz;
		
		// Indices follow column-major order, so m[4] is row 0, column 1, and the translation
		// entries m[12..14] are zero.
		m[0] = 1.0f - 2.0f * (yy + zz);
		m[4] = 2.0f * (xy - wz);
		m[8] = 2.0f * (wy + xz);
		m[12] = 0.0f;
		
		m[1] = 2.0f * (xy + wz);
		m[5] = 1.0f - 2.0f * (xx + zz);
		m[9] = 2.0f * (yz - wx);
		m[13] = 0.0f;
		
		m[2] = 2.0f * (xz - wy);
		m[6] = 2.0f * (yz + wx);
		m[10] = 1.0f - 2.0f * (xx + yy);
		m[14] = 0.0f;
		
		m[3] = 0.0f;
		m[7] = 0.0f;
		m[11] = 0.0f;
		m[15] = 1.0f;
		
		return mt;
	}
}
