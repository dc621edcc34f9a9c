/*
 * Holds the alternate-setting descriptors of one USB interface in a list handed in at
 * construction, alongside a separately supplied count. Release tears the entries down and empties
 * that same list, so later lookups on this object find nothing.
 */
package USB;

import java.util.List;

/**
 * This class represents a device interface.
 *
 */
public class Interface {
    private List<InterfaceDescriptor> AllInterfaceDescriptorSettings;
    /**
     * Stored as given and never compared with the list size, so the count and the list can
     * disagree.
     */
    public int NumAltsetting;

    public Interface(List<InterfaceDescriptor> AllInterfaceDescriptorSettings, int NumAltsetting) 
	{
        this.AllInterfaceDescriptorSettings = AllInterfaceDescriptorSettings;
        this.NumAltsetting = NumAltsetting;
    }

    public void Release() 
	{
        // Any exception ends the loop silently, leaving later descriptors unreleased and the list
        // not cleared.
        try 
		{
            if (AllInterfaceDescriptorSettings != null) 
			{
                for (int Counter = 0; Counter < AllInterfaceDescriptorSettings.size(); Counter++) 
				{
                    InterfaceDescriptor InterfaceDescriptor = AllInterfaceDescriptorSettings.get(Counter);
                    if (InterfaceDescriptor != null) 
					{
                        InterfaceDescriptor.Release();
                    }
                }
                // The constructor keeps the caller's list reference, so clearing here also empties
                // the list that GetAlternateSettings returns.
                AllInterfaceDescriptorSettings.clear();
            }
        } 
		catch (Exception Ignore) 
		{

        }
    }

    public List<InterfaceDescriptor> GetAlternateSettings() 
	{
        return AllInterfaceDescriptorSettings;
    }

    public int GetNumberOfAlternateSettings() 
	{
        return NumAltsetting;
    }

    /**
     * Matches on each entry's AlternateSetting, not on list position. The first match wins, and no
     * match gives null.
     */
    public InterfaceDescriptor GetAlternateSetting(int AlternateSetting) 
	{
        if (AllInterfaceDescriptorSettings == null) 
		{
            return null;
        }

        int Size = AllInterfaceDescriptorSettings.size();
        for (int Counter = 0; Counter < Size; Counter++) 
		{
            // Unlike Release, this loop does not skip null entries; reaching one throws
            // NullPointerException.
            if (AllInterfaceDescriptorSettings.get(Counter).AlternateSetting == AlternateSetting) 
			{
                return AllInterfaceDescriptorSettings.get(Counter);
            }
        }
        return null;
    }
}
