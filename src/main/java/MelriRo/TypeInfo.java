package MelriRo;

/**
 * Size of a type: length in characters or bytes, precision (the column size), scale and radix.
 */
public class TypeInfo {

	public int length;
	public int precision;
	public int scale;
	public int radix;

	public TypeInfo(int length, int precision, int scale, int radix) {
		this.length = length;
		this.precision = precision;
		this.scale = scale;
		this.radix = radix;
	}
}
