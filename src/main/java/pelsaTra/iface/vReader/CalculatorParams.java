/*
 * Holds a fixed number of calculator arguments as Objects, either set slot by slot or decoded from
 * an encoded operand list in which each operand is evaluated through the owner's jump table
 * according to its opcode class.
 */
package pelsaTra.iface.vReader;

/*!
 * \brief Parameter collection
 */
public class CalculatorParams 
{
	private Object [] params_;
	
	public CalculatorParams(int numParams)
	{
		params_ = new Object[numParams];
	}
	
	public void setParam(int idx, Object param)
	{
		params_[idx] = param;
	}
	
	public Object paramAtIndex(int idx)
	{
		return params_[idx];
	}
	
	/**
	 * The first operand starts eight bytes past startpos. Each operand has its opcode at its first
	 * byte and its total length as a little-endian 16-bit value at offsets 2 and 3.
	 */
	public CalculatorParams(CalculatorEngine.CalculatorFunctions owner, int numParams, byte[] params, int startpos)
	{
		params_ = new Object[numParams];
		int len = startpos + 8;
		for(int idx = 0; idx < numParams; idx++)
		{
			int opcode = params[len] & 0xff;
			CalculatorEngine.CalculatorFunctions.CalculatorOpcodeClass oc = CalculatorEngine.CalculatorFunctions.opcodeToClass(opcode);
			if(oc == CalculatorEngine.CalculatorFunctions.CalculatorOpcodeClass.OpcodeClassNumeric)
			{
				Double param = (Double)owner.jumpTable(opcode, params, len);
				params_[idx] = param;
			}
			else if(oc == CalculatorEngine.CalculatorFunctions.CalculatorOpcodeClass.OpcodeClassBoolean)
			{
				Boolean param = (Boolean)owner.jumpTable(opcode, params, len);
				params_[idx] = param;
			}
			else if(oc == CalculatorEngine.CalculatorFunctions.CalculatorOpcodeClass.OpcodeClassString)
			{
				String param = (String)owner.jumpTable(opcode, params, len);
				params_[idx] = param;
			}
			
			// Example: 0x10 at len+2 and 0x00 at len+3 give a step of 16. Operands of any other
			// class leave their slot null.
			len += ((int)params[len+3] & 0xff) << 8 | ((int)params[len+2] & 0xff);
		}
	}
}
