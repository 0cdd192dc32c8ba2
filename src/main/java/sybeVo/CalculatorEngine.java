/*
 * One native method; calling it needs a loaded library providing it.
 */
package sybeVo;

public class CalculatorEngine
{
        public native long RunProgram(int CalculatorProgramID, long CalculatorParams);
}
