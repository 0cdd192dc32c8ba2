/*
 * native_this starts at zero, and every other member is a native method; calling any of them
 * throws UnsatisfiedLinkError unless a loaded library provides it.
 */
package sybeVo;

public class CalculatorParams
{
	public long native_this;

	public CalculatorParams ()
	{
		native_this = 0;
	}

	public native void CreateCalculatorParams(int Size);

	public native void CreateCalculatorParamsSimple();

	public native void DestroyCalculatorParams();

	public native void SetDouble( int ParamID, double param );

	public native void SetBool( int ParamID, boolean param);

	public native void SetCalculatorString( int  ParamID, long  param );
}
