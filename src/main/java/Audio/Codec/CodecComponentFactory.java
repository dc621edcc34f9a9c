package Audio.Codec;

import java.util.ArrayList;

/**
 * Static registry that maps component names to implementation classes and roles.
 */
public class CodecComponentFactory
{
    /**
     * The class name for use in log messages.
     */
    public static final String TAG = "Audio.Codec.CodecComponentFactory";

    /**
     * Make the Codec.
     *
     * @param Name
     *    Component name.
     *
     * @return
     *    A new instance of the component, or null if it is unknown or cannot be created.
     */
    static public CodecComponent makeComponentInstance(String Name)
    {
        // Name must not be null, since Name.equals would throw. Only the first entry with a
        // matching name is ever instantiated.
        for (int I = 0; I < Components.length; I += 1)
        {
            if (Name.equals(Components[I].Name))
            {
                try
                {
                    // getConstructor needs a public no-argument constructor on the registered
                    // class.
                    CodecComponent Instance = (CodecComponent)(Components[I].ComponentClass.getConstructor().newInstance());

                    return Instance;
                }
                catch (Exception E)
                {
                    // Any reflection failure gives null instead of an exception. Later entries
                    // with the same name are not tried.
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Destroy the codec.
     *
     * @param CodecComponent
     *    Instance of component.
     */
    static public void destroyComponentInstance(CodecComponent CodecComponent)
    {

    }

    /**
     * Get the name of the component at the given index, or null past the end.
     */
    static public String enumerateComponents(int Index)
    {
        // Only the upper bound is checked, so Index must not be negative.
        if (Index >= Components.length)
        {
            return null;
        }
        else
        {
            return Components[Index].Name;
        }
    }

    /**
     * Get role of requested codec.
     */
    static public String getRoleOfComponent(String Name)
    {
        // Returns the first matching role. Every entry shares one name, so that name always yields
        // "audio_decoder.wav".
        for (int I = 0;I < Components.length; I+= 1)
        {
            if (Name.equals(Components[I].Name))
            {
                return Components[I].Role;
            }
        }

        return null;
    }

    /**
     * Get all roles of the requested component.
     */
    static public ArrayList<String> getRolesOfComponent(String Name)
    {
        // Roles come back in table order. An unknown name gives an empty list, never null.
        ArrayList<String> Roles = new ArrayList<String> ();

        for (int I = 0; I < Components.length; I += 1)
        {
            if (Name.equals(Components[I].Name))
            {
                Roles.add(Components[I].Role);
            }
        }

        return Roles;
    }

    static private class Component
    {
        String Name;
        Class<?> ComponentClass;
        String Role;

        Component(String Name, Class<?> ComponentClass, String Role)
        {
            this.Name = Name;
            this.ComponentClass = ComponentClass;
            this.Role = Role;
        }
    }

    /**
     * Each entry contributes one role. Order matters because lookups by name take the first match.
     */
    static private Component[] Components = new Component[] {
            new Component("Audio.RIFF.WAVE.Decoder", CodecComponent.class, "audio_decoder.wav"),
            new Component("Audio.RIFF.WAVE.Decoder", CodecComponent.class, "audio_decoder.aiff"),
            new Component("Audio.RIFF.WAVE.Decoder", CodecComponent.class, "audio_decoder.dsf"),
            new Component("Audio.RIFF.WAVE.Decoder", CodecComponent.class, "audio_decoder.dsdiff"),
            new Component("Audio.RIFF.WAVE.Decoder", CodecComponent.class, "audio_decoder.alac"),
            new Component("Audio.RIFF.WAVE.Decoder", CodecComponent.class, "audio_decoder.flac"),
            new Component("Audio.RIFF.WAVE.Decoder", CodecComponent.class, "audio_decoder.g711alaw"),
            new Component("Audio.RIFF.WAVE.Decoder", CodecComponent.class, "audio_decoder.g711mlaw"),
    };
}
