/*
 * Carries out remote procedure calls for one target id. performRPC dispatches on the action code,
 * and action 0x01 hands the payload to overrideComponentFlag. That method decodes a
 * space-separated text command and sets or clears one flag on a component, which it finds through
 * TargetFactory's component factory.
 */
package zalnorix.bll.netUpdate;

import java.io.UnsupportedEncodingException;

import zalnorix.bll.lancher.Component;
import zalnorix.bll.target.TargetFactory;

public class RPCHandler implements RPCTarget {
    String ZALNORIX_TARGET = "00000000-0000-0000-0000-000000000000";
	String targetID;

    public RPCHandler(String targetID)
    {
        this.targetID = targetID;
    }

	/**
	 * Expects UTF-8 text of three space-separated tokens: component UID, flag code, and "1" to set
	 * or anything else to clear. For example, "abc 4 1" sets ComponentFlagHidden on component abc.
	 * Returns 1 only if the component was found. With fewer than three tokens, or a non-numeric
	 * code, an exception propagates to the caller.
	 */
	Integer overrideComponentFlag(byte[] data)
	{
		Integer result = 0;
        String[] params;
        try {
            params = new String(data, "UTF-8").split(" ");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return  result;
        }
        String componentId = params[0];
        Component.ComponentFlag attribute = Component.ComponentFlag.ComponentFlagSearchable;
        // Codes 1, 2, 4 and 8 each pick one flag; any other number keeps the Searchable default.
        switch (Integer.valueOf(params[1]))
        {
            case 1:
                attribute = Component.ComponentFlag.ComponentFlagLocked;
                break;
            case 2:
                attribute = Component.ComponentFlag.ComponentFlagSystem;
                break;
            case 4:
                attribute = Component.ComponentFlag.ComponentFlagHidden;
                break;
            case 8:
                attribute = Component.ComponentFlag.ComponentFlagSearchable;
                break;
        }
        boolean override = params[2].equals("1");
        Component component = TargetFactory.getInstance().getComponentFactory().getComponetByUID(componentId);
        if(component != null)
        {
            TargetFactory.getInstance().getComponentFactory().setComponentFlag(component, attribute, override);
            result = 1;

        }
		return result;
	}

	@Override
	public int performRPC(int actionCode, byte[] data, byte[] resultData, Exception error)
	{
		Integer result = 0;
		// Only the ZALNORIX_TARGET id is handled. Other targets and unknown action codes
		// return 0.
		if(targetID.equals(ZALNORIX_TARGET))
		{
			//general (zalnoRix) stuff
			switch (actionCode)
			{
			case 0x01:
				//record catalog entry override
				result = overrideComponentFlag(data);
				break;
			}
		}
		return result;
	}

}
