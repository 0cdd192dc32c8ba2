package sybeVo;

public class CalculatorString
{
	/**
	 * Zero after construction; only the native methods can change it after that.
	 */
	public long native_this;

	public CalculatorString()
	{
		native_this = 0;
	}

	/**
	 * Set the CalculatorString data.
	 *
	 * @param Size: The byte size of the data.
	 * @param Data: The bytes of the data.
	 */
	public native void CreateCalculatorString(int Size, byte [] Data);

	/**
	 * Unlike CreateCalculatorString, this takes no size and no bytes.
	 */
	public native void CreateCalculatorStringSimple();

	/**
	 * Release the resource of the CalculatorString.
	 */
	public native void DestroyCalculatroString();

	/**
	 * Get the CalculatorString data.
	 */
	public native byte [] Data();

	/**
	 * Get the byte length of the CalculatorString data.
	 */
	public native int Length();

	/**
	 * Check if the two CalculatorString' data equal to the Other one.
	 */
	public  native int IsEqual (long native_this);
}
