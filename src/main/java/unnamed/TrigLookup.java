package unnamed;

/**
 * Lookup tables for sine and cosine of angles in degrees.
 * 
 */
public final class TrigLookup {
	
	private static final float[] sinTable = new float[4096];
	private static final float[] cosTable = new float[4096];
	 
	static {
		for(int i = 0; i < 4096; i++) {
			sinTable[i] = (float)Math.sin((float)(i + 0.5f) / 4096f * (float)Math.PI * 2f);
			cosTable[i] = (float)Math.cos((float)(i + 0.5f) / 4096f * (float)Math.PI * 2f);
		}
		for(int j = 0; j < 360; j+=90) {
			sinTable[(int)(j * 11.377778f) & 4095]= (float)Math.sin((double)j * Math.PI / 180.0);
			cosTable[(int)(j * 11.377778f) & 4095]= (float)Math.cos((double)j * Math.PI / 180.0);
		}
	}
	 
	public static final float sin(float i) {
		return sinTable[(int)(i * 11.377778f) & 4095];
	}
	 
	public static final float cos(float i) {
		return cosTable[(int)(i * 11.377778f) & 4095];
	}
	
	/**
	 * Constrains angle (degrees) to within -180 to 180
	 */
	
	public static double wrapAngle(double i) {
		// to radians
		double r1 = Math.toRadians(i);
		// get cosine and sine
		double cos = Math.cos(r1);
		double sin = Math.sin(r1);
		// get it back out using inverse tangent
		double wrapped = Math.atan2(sin, cos);
		// to degrees, as atan2 returns radians by default
		return Math.toDegrees(wrapped);
	}
}
